/*
 * Wraps one platform version check so that callers can branch on newer APIs.
 */
package platform;

import android.os.Build;

public final class SdkCheck {

    private SdkCheck() {
    }

    /** True on Android 8.0 (API 26) and later. */
    public static boolean atLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}

/*
 * Computes an adaptive banner size from the activity's current display metrics.
 */
package app.collections;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;

/**
 * Banner size for an activity: the full screen width in dp at the standard banner height of 50 dp.
 */
public final class AdSizeProvider {
    private AdSizeProvider() {
    }

    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Dividing pixels by density gives dp, truncated to a whole number: 1080 px at density
        // 2.75 gives 392.
        return new AdSize((int) (metrics.widthPixels / metrics.density), 50);
    }
}

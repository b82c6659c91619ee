/*
 * Checks the path from a permission notification to the runtime request. The notifier posts a
 * notification under the given code, its content intent starts the request activity, and that
 * activity asks for the same permissions with the same code. Ticking the don't-show-again box
 * before Allow stores a flag in the default preferences, and a granted result closes the screen.
 */
package weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.control.PermissionHelper$PermissionRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A permission notification opens the request screen, which asks for its permissions. */
@RunWith(RobolectricTestRunner.class)
public class PermissionNotifierTest {

    @Test
    public void notificationOpensTheRequestScreen() {
        Context context = RuntimeEnvironment.getApplication();
        String[] permissions = {"android.permission.READ_CALENDAR"};
        // 14 is both the notification id and the request code checked below.
        PermissionNotifier.showPermissionNotification(context, permissions, 14, "Calendars", "Allow calendar access");

        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(14);
        PermissionHelper$PermissionRequestActivity activity = Robolectric.buildActivity(
                PermissionHelper$PermissionRequestActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        activity.dontShowAgainCheckBox.setChecked(true);
        activity.findViewById(R.id.permission_allow).performClick();

        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(14, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("location_notice_dontshowagain", false));
        // The result goes back to the app through the notification's receiver.
        activity.onRequestPermissionsResult(14, permissions, new int[] {0});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

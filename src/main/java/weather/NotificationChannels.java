/*
 * Creates the three notification channels the app posts to, and builders tied to them. A builder's
 * channel id must match one created here, "CHANNEL_ADV", "CHANNEL_ADV_ALERT" or
 * "channel_permission", for its notifications to show.
 */
package weather;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/* Static helpers that create notification channels and builders. */
public abstract class NotificationChannels {

    public static Notification.Builder newAdvBuilder(Context context) {
        return new Notification.Builder(context, "CHANNEL_ADV");
    }


    public static NotificationChannel createPermissionChannel(CharSequence charSequence) {
        // Importance 3 is IMPORTANCE_DEFAULT, shared by the permission and general channels.
        return new NotificationChannel("channel_permission", charSequence, 3);
    }

    public static NotificationChannel createAdvChannel(String str) {
        return new NotificationChannel("CHANNEL_ADV", str, 3);
    }

    public static void doNothing() {
    }

    public static void disableLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(false);
    }


    public static void registerReceiver(Context appContext, BroadcastReceiver weatherReceiver, IntentFilter intentFilter) {
        // Flag 4 is RECEIVER_NOT_EXPORTED, so other apps cannot send broadcasts to this receiver.
        appContext.registerReceiver(weatherReceiver, intentFilter, 4);
    }

    public static Notification.Builder newAlertBuilder(Context context) {
        return new Notification.Builder(context, "CHANNEL_ADV_ALERT");
    }


    public static NotificationChannel createAlertChannel(String str) {
        // Importance 4 is IMPORTANCE_HIGH, which ranks alerts above the other two channels.
        return new NotificationChannel("CHANNEL_ADV_ALERT", str, 4);
    }

    public static void silenceChannel(NotificationChannel notificationChannel) {
        notificationChannel.setSound(null, null);
    }

    public static Notification.Builder newPermissionBuilder(Context context) {
        return new Notification.Builder(context, "channel_permission");
    }
}

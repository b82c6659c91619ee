/*
 * Posts a notification that opens PermissionRequestActivity when tapped, so it can request the
 * given permissions. The intent carries a PermissionResultReceiver bound to the main looper, which
 * passes the grant results back to the calling context on the main thread. The same id serves as
 * the extra requestCode, the PendingIntent request code and the notification id, so reusing an id
 * replaces the earlier notification.
 */
package weather;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.drabeto.weatheradvanced.control.PermissionHelper$PermissionRequestActivity;

public abstract class PermissionNotifier {
    public static void showPermissionNotification(Context context, String[] permissions, int id, String title, String text) {
        Handler handler = new Handler(Looper.getMainLooper());
        PermissionResultReceiver receiver = new PermissionResultReceiver(context, handler);

        Intent intent = new Intent(context, PermissionHelper$PermissionRequestActivity.class);
        intent.setPackage("com.drabeto.weatheradvanced");
        intent.putExtra("resultReceiver", receiver);
        intent.putExtra("permissions", permissions);
        intent.putExtra("requestCode", id);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        int sdkVersion = Build.VERSION.SDK_INT;
        // With the same id, UPDATE_CURRENT swaps in the new permissions and receiver; different
        // ids keep separate PendingIntents.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        // Below API 26 there are no channels. From 26 on, a channel built from title and described
        // by text is registered first.
        if (sdkVersion < 26) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // Ongoing keeps the notification from being swiped away, and auto-cancel removes it
            // once tapped.
            NotificationCompat.Builder compatBuilder = builder
                    .setSmallIcon(2131689472)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setWhen(0L)
                    .setContentIntent(pendingIntent)
                    .setStyle(null);

            if (notificationManager == null) {
                return;
            }
            notification = compatBuilder.build();

        } else {
            NotificationChannel channel = NotificationChannels.createPermissionChannel(title);
            channel.setDescription(text);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            Notification.Builder nativeBuilder = NotificationChannels.newPermissionBuilder(context)
                    .setSmallIcon(2131689472)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setWhen(0L)
                    .setContentIntent(pendingIntent)
                    .setStyle(null);

            if (notificationManager == null) {
                return;
            }
            notification = nativeBuilder.build();
        }

        notificationManager.notify(id, notification);
    }
}

/*
 * Static pass-throughs to Android framework calls for job work items and queueing, notification
 * channels, color components, the job engine binder, notification channel ids and configuration
 * color mode. Each method forwards its arguments unchanged and returns whatever the framework call
 * returns.
 */
package R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.IBinder;

import android.app.job.JobServiceEngine;

public abstract class ApiCompat {


    public static JobWorkItem createJobWorkItem(Intent intent) {
        return new JobWorkItem(intent);
    }

    public static NotificationChannel createNotificationChannel(String string2, CharSequence charSequence) {
        // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT; the channel id and name pass
        // straight through.
        return new NotificationChannel(string2, charSequence, 3);
    }

    public static float getBlue(Color color2) {
        // Component indices 0, 1 and 2 read red, green and blue only when the color's space is
        // RGB.
        return color2.getComponent(2);
    }

    public static float getGreen(Color color2) {
        return color2.getComponent(1);
    }

    public static float getRed(Color color2) {
        return color2.getComponent(0);
    }

    public static IBinder getServiceBinder(JobServiceEngine compatJobEngine) {
        return compatJobEngine.getBinder();
    }

    public static void enqueueWork(JobScheduler jobScheduler, JobInfo jobInfo, JobWorkItem jobWorkItem) {
        jobScheduler.enqueue(jobInfo, jobWorkItem);
    }

    public static void setChannelId(Notification.Builder builder, String string2) {
        builder.setChannelId(string2);
    }

    public static void setColorMode(Configuration configuration, int n) {
        configuration.colorMode = n;
    }
}

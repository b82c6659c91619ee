/*
 * Turns incoming Firebase push messages that carry a notification payload into a local
 * notification through AlertNotifier. The notifier is built in onCreate, and the service lifecycle
 * runs that before any message callback. Each notification message becomes an intent aimed at
 * MainActivity. The intent carries the title and body, plus an image URI and a link when the
 * message has them.
 */
package com.drabeto.weatheradvanced.control;

import android.content.Intent;
import android.net.Uri;

import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.view.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import weather.AlertNotifier;

public class AdvFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set in onCreate; onMessageReceived uses it without a null check.
     */
    public AlertNotifier notifier;


    @Override
    public final void onCreate() {
        super.onCreate();
        notifier = new AlertNotifier(getApplicationContext());
    }


    @Override
    public final void onMessageReceived (RemoteMessage remoteMessage) {
        // Data-only messages have no notification payload, so they post nothing here.
        if (remoteMessage.getNotification() != null) {
            Intent notifIntent = new Intent(getApplicationContext(),MainActivity.class);
            // Limits intent resolution to this app's own package.
            notifIntent.setPackage("com.drabeto.weatheradvanced");
            // If MainActivity is already in the task, the activities above it are closed before it
            // receives this intent.
            notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notifIntent.putExtra("title", remoteMessage.getNotification().getTitle());
            notifIntent.putExtra("body", remoteMessage.getNotification().getBody());
            Uri image_link = remoteMessage.getNotification().getImageUrl()!=null?remoteMessage.getNotification().getImageUrl():null;
            if (image_link!=null) {
                // The whole image URI is passed, so the dialog can load it from its host.
                notifIntent.putExtra("image", remoteMessage.getNotification().getImageUrl()!=null?remoteMessage.getNotification().getImageUrl().toString():null);
            }
            // Added only when the message sets a link, so the receiver must treat the extra as
            // optional.
            if (remoteMessage.getNotification().getLink()!=null) {
                notifIntent.putExtra("link", remoteMessage.getNotification().getLink().toString());
            }
            notifier.postNotification(R.mipmap.ic_launcher, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), 466, notifIntent, R.mipmap.ic_launcher, 1, true,false,false, null,null,true,false);

        }

    }
}

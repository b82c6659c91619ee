/*
 * Checks that the messaging service is declared in the manifest for the messaging event action and
 * is not exported, then feeds it two messages built from one bundle. A data-only message must post
 * nothing, while the same bundle with notification keys added must post notification 466. That
 * notification's content intent must open MainActivity carrying the title, body and link as
 * extras. MainScreenTest starts the main screen with that same intent.
 */
package com.drabeto.weatheradvanced.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.drabeto.weatheradvanced.view.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages; MainScreenTest shows the info dialog that the extras open. */
@RunWith(RobolectricTestRunner.class)
public class AdvFirebaseMessagingServiceTest {
    @Test
    public void aPushWithANotificationPartPostsNotification466OpeningTheMainScreen() {
        // The messaging library finds the app's service by this action.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.drabeto.weatheradvanced");
        // resolveService reads the merged manifest, so this fails if the service's intent filter
        // is missing or names another class.
        ServiceInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo;
        assertEquals(AdvFirebaseMessagingService.class.getName(), declared.name);
        assertFalse(declared.exported);

        // create() runs onCreate, so the service has a context from which to get the notification
        // manager.
        AdvFirebaseMessagingService service = Robolectric.buildService(AdvFirebaseMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("news", "data only");
        // The bundle has no gcm.notification keys yet, so RemoteMessage holds no notification part
        // and the service must post nothing.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, notifications.size());

        // These keys are the ones RemoteMessage reads its notification part from, and "e" set to
        // "1" marks the bundle as carrying one. The bundle is reused, so "from" and "news" are
        // still present and the message mixes data with a notification.
        data.putString("gcm.notification.e", "1");
        data.putString("gcm.notification.title", "Storm");
        data.putString("gcm.notification.body", "Stay inside");
        data.putString("gcm.notification.link", "https://example.com/news/1");
        service.onMessageReceived(new RemoteMessage(data));
        Notification posted = notifications.getNotification(466);
        assertEquals("Storm", posted.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent returns the Intent wrapped in the PendingIntent, so its target and extras
        // can be read without firing it.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Storm", opens.getStringExtra("title"));
        assertEquals("Stay inside", opens.getStringExtra("body"));
        // The service passes on the whole link.
        assertEquals("https://example.com/news/1", opens.getStringExtra("link"));
    }
}

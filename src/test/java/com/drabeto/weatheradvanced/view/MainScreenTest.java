/*
 * Tests the app's start and the main screen against the servers that AppStart.startStandIns
 * starts, with the app reset before and after each test. Most tests store Berlin and Paris and
 * then launch through AppStart.start, which returns the screen it reached. They cover swiping
 * pages, switching page types from the drawer, drawing the hourly graph and the minutely strip.
 * They also cover a start with no city, a widget start at a given page, a tapped push
 * notification's dialog, pull-to-refresh and a permission result. The push test builds its
 * notification with the messaging service, then starts the main screen with that notification's
 * content intent.
 */
package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.weatheradvanced.AppStart;
import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.control.AdvFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.forecast.db.DayWeather;
import app.messaging.SettingsStore;
import app.weather.ui.WeatherGraphView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The program's start: launcher → splash → main screen or Manage locations. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void standIns() throws Exception {
        AppStart.resetApp();
        AppStart.startStandIns();
    }

    @After
    public void resetApp() throws Exception {
        AppStart.resetApp();
    }

    /**
     * Berlin is stored first and Paris second, so page 0 is Berlin and page 1 is Paris.
     */
    private static MainActivity startWithTwoCities(Intent intent) throws Exception {
        AppStart.storeCity("Berlin", 52.5170, 13.3889);
        AppStart.storeCity("Paris", 48.8589, 2.3469);
        return (MainActivity) AppStart.start(intent);
    }

    /**
     * Pages are found by their "PageIndex" tag, not by child position in the pager.
     */
    private static View page(MainActivity main, int index) {
        return main.viewPager.findViewWithTag("PageIndex" + index);
    }

    @Test
    public void mainScreenShowsTheFirstCitySwipesToTheSecondAndSwitchesPageTypes() throws Exception {
        MainActivity main = startWithTwoCities(AppStart.launcherIntent());
        assertEquals("Berlin", main.toolbarTitle.getText().toString());
        assertTrue(AppStart.texts(page(main, 0)).contains(AppStart.temperature(main, 0)));

        // Scrolling down builds the daily strip; a tap on a day marks it and redraws the graph.
        ((NestedScrollView) page(main, 0).findViewById(R.id.forecast_scrollview)).scrollTo(0, 2000);
        RecyclerView strip = page(main, 0).findViewById(R.id.day_recycler);
        // The list is not laid out on its own here. measure and layout make view holders exist so
        // position 1 can be clicked.
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 500);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        List days = SettingsStore.getInstance().cityWeathers.get(0).getDailyWeather().getData();
        // Clicking day 1 must mark only that day as synced, leaving day 0 unmarked.
        assertTrue(((DayWeather) days.get(1)).synced && !((DayWeather) days.get(0)).synced);

        main.viewPager.setCurrentItem(1, true);
        AppStart.idle();
        assertEquals("Paris", main.toolbarTitle.getText().toString());

        // Each drawer item rebuilds the pages with the views of its type.
        int[] items = {R.id.menu_hourly, R.id.menu_daily, R.id.menu_map, R.id.menu_moon, R.id.menu_current};
        int[] views = {R.id.list01, R.id.list00, R.id.map_container, R.id.list02, R.id.degree};
        for (int i = 0; i < items.length; i++) {
            main.navigationView.getMenu().performIdentifierAction(items[i], 0);
            AppStart.idle();
            assertEquals(i == 4 ? 0 : i + 1, main.prefStore.getSavedPage());
            assertNotNull(page(main, 1).findViewById(views[i]));
        }
    }

    @Test
    public void theGraphDrawsEachHoursTextsAndIconThenTheLine() throws Exception {
        MainActivity main = startWithTwoCities(AppStart.launcherIntent());
        WeatherGraphView graph = (WeatherGraphView) ((ViewGroup) page(main, 0).findViewById(R.id.hourly_graph_layout)).getChildAt(0);
        // The bitmap matches the graph's current size, so draw covers its whole area.
        Canvas canvas = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888));
        graph.draw(canvas);
        // Robolectric's default (legacy) canvas records what is drawn: per hour its time, percentage
        // and temperature, its condition icon at 36 px, then the line and the grid.
        int hours = graph.getValues().size();
        assertTrue(hours > 0);
        // Three texts are drawn per hour, so 24 hours would give 72.
        assertEquals(3 * hours, shadowOf(canvas).getTextHistoryCount());
        // split gives one more piece than there are matches, as long as drawing goes on after the
        // last icon, which the line and grid do. The count minus one is then the number of 36 px
        // icons.
        assertEquals(hours, shadowOf(canvas).getDescription().split("scaled to 36 x 36").length - 1);
        // Exactly two paths are drawn with a paint: the line and the grid.
        assertEquals(2, shadowOf(canvas).getPathPaintHistoryCount());
    }

    @Test
    public void theMinutelyStripShowsTheNextHour() throws Exception {
        MainActivity main = startWithTwoCities(AppStart.launcherIntent());
        assertEquals(View.VISIBLE, page(main, 0).findViewById(R.id.hourly_layout).getVisibility());
        // The strip's adapter must hold 61 items.
        assertEquals(61, ((RecyclerView) page(main, 0).findViewById(R.id.hourly_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void withNoCityTheStartOpensManageLocations() throws Exception {
        // AppStart.start returns either the built activity or, as the next line handles, an Intent
        // that was started but not built.
        Object shown = AppStart.start(AppStart.launcherIntent());
        String screen = shown instanceof Intent ? ((Intent) shown).getComponent().getClassName() : shown.getClass().getName();
        assertEquals("com.drabeto.weatheradvanced.view.ManageLocationsActivity", screen);
    }

    @Test
    public void widgetStartWithPageIndexOpensTheSecondCity() throws Exception {
        MainActivity main = startWithTwoCities(AppStart.launcherIntent().putExtra("PageIndex", 1));
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("Paris", main.toolbarTitle.getText().toString());
    }

    @Test
    public void aTappedPushWithAPictureAndALinkShowsItsDialog() throws Exception {
        LinkedBlockingQueue<String> asked = new LinkedBlockingQueue<>();
        // Port 0 makes the system pick a free port, which the image URL reads back.
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // The server answers 404 with no body. The dialog's texts must still show without a
            // picture.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        pictures.start();
        Bundle data = new Bundle();
        data.putString("gcm.notification.e", "1");
        data.putString("gcm.notification.title", "Storm");
        data.putString("gcm.notification.body", "Stay inside");
        data.putString("gcm.notification.image", "http://127.0.0.1:" + pictures.getAddress().getPort() + "/storm.png");
        data.putString("gcm.notification.link", "https://example.com/news/1");
        AdvFirebaseMessagingService service = Robolectric.buildService(AdvFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        Notification posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(466);

        // The notification's own content intent carries the title, body and link to the main
        // screen, which shows the info dialog from them.
        MainActivity main = startWithTwoCities(shadowOf(posted.contentIntent).getSavedIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Storm", ((TextView) dialog.findViewById(R.id.lbl_alert_title)).getText().toString());
        assertEquals("Stay inside", ((TextView) dialog.findViewById(R.id.lbl_alert_text)).getText().toString());
        // Picasso asks the picture's host for it.
        assertEquals("/storm.png", asked.poll(10, TimeUnit.SECONDS));
        pictures.stop(0);
        // Clicking the picture area opens the pushed link.
        dialog.findViewById(R.id.imageView).performClick();
        assertEquals("https://example.com/news/1", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPullRefreshesThroughTheUpdaterAndStopsTheSpinner() throws Exception {
        MainActivity main = startWithTwoCities(AppStart.launcherIntent());
        // onRefresh starts the spinner at once, before any update result arrives.
        main.onRefresh();
        assertTrue(main.swipeRefresh.isRefreshing());
        // Waits up to 20 rounds of 50 ms each, about a second, for the update to finish and the
        // spinner to stop. The loop ends early once it has stopped.
        for (int i = 0; i < 20 && main.swipeRefresh.isRefreshing(); i++) {
            AppStart.idle();
            Thread.sleep(50);
        }
        // Both cities were fetched a moment ago, so the forced update is refused with a message.
        assertEquals(main.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.swipeRefresh.isRefreshing());
    }

    @Test
    public void aLocationPermissionResultShowsNoNotificationMessage() {
        // Any screen that handles the result will do. AboutActivity is built here without any
        // city.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Background location is held, so the result asks for nothing more.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        String message = screen.getString(R.string.notification_permission_text);
        // Request 13 with fine location denied must not show the notification-permission message.
        screen.onRequestPermissionsResult(13, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, denied);
        assertTrue(!ShadowToast.showedToast(message));
        // Request 18 for notifications, denied, shows that message.
        screen.onRequestPermissionsResult(18, new String[]{Manifest.permission.POST_NOTIFICATIONS}, denied);
        assertTrue(ShadowToast.showedToast(message));
    }
}

/*
 * Drives the Manage locations screen that the launcher opens when no city is stored. Each test
 * starts from a closed database and a cleared view-model factory, so the screen gets this test's
 * Application. Places are saved by typing and clicking save, then waitFor idles the main looper
 * until the background work lands. The helpers reach the screen's ItemTouchHelper callback by
 * reflection and read the stored order through LoadTask. Tests cover adding and renaming, dragging
 * and swiping rows away, a geocoder error, editing the page's city, touch swipes and their
 * cancelling, the location-permission explanation and automatic location.
 */
package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.weatheradvanced.AppStart;
import com.drabeto.weatheradvanced.R;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;
import app.weather.ui.ManageLocationsTouchCallback;
import weather.LoadTask;
import weather.WeatherViewModel;

/** The Manage locations screen, which the app opens at its start when no city is saved, on the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ManageLocationsActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp, and replaced by theCityOfTheOpeningPageCanBeRemoved when that test opens the
     * screen again for a page.
     */
    ManageLocationsActivity activity;

    @Before
    public void setUp() throws Exception {
        AppStart.startStandIns();
        // Closing first means a database left open by an earlier test cannot serve stale cities.
        AppStart.closeDatabase();
        // The view-model factory keeps the Application of the test that first asked for it.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Setting the static field to null makes the next request build a new factory around the
        // current Application.
        factory.set(null, null);
        // No city is stored, so the launcher lands on Manage locations and the cast holds.
        activity = (ManageLocationsActivity) AppStart.start(AppStart.launcherIntent());
    }

    @After
    public void tearDown() throws Exception {
        AppStart.closeDatabase();
    }

    /**
     * Polls up to 1000 times, 10 ms apart, about 10 seconds in all, idling the main looper each
     * time so posted results run. The final assert fails if the condition never became true.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    List<CityWeather> cities() {
        return SettingsStore.getInstance().cityWeathers;
    }

    void save(String name) {
        activity.locationInput.setText(name);
        activity.saveButton.performClick();
    }

    /**
     * The list is given a 1000 × 1000 layout so the row's view holder exists.
     * findViewHolderForAdapterPosition returns null for rows not laid out.
     */
    RecyclerView.ViewHolder row(int position) {
        RecyclerView list = activity.locationsRecycler;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position);
    }

    // Typing a place stores it, closes the progress and asks nothing more.
    void saved(String name, int count) throws Exception {
        save(name);
        // Waits for both the new count and the progress closing, so the last-dialog check below
        // sees the finished state.
        waitFor(() -> cities().size() == count && !activity.progressDialog.isShowing());
        // The last dialog shown is the progress: no question came after it.
        assertSame(activity.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    // The touch callback of the ItemTouchHelper that the screen attached to its list.
    ManageLocationsTouchCallback touch() throws Exception {
        // ItemTouchHelper keeps its callback in the private field mCallback, and no public getter
        // exists.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ManageLocationsTouchCallback) callback.get(activity.itemTouchHelper);
    }

    // The saved cities in their stored order, read through the app's own load; the screen's list stays as it is.
    String stored() throws InterruptedException {
        List<Object> heard = new ArrayList<>();
        // A separate view model is used, so loading here does not refill the screen's list.
        WeatherViewModel store = new WeatherViewModel(app);
        store.listener = AppStart.recordInto(heard);
        // The load runs on its own thread and is joined, so the listener has been called by the
        // time heard.get(0) is read.
        Thread load = new Thread(new LoadTask(store, 0));
        load.start();
        load.join();
        return names((List<CityWeather>) heard.get(0));
    }

    /**
     * Joins the names with spaces and trims the trailing one, so [Berlin, Tokyo] gives "Berlin
     * Tokyo" and an empty list gives "".
     */
    static String names(List<CityWeather> cities) {
        StringBuilder names = new StringBuilder();
        for (CityWeather city : cities) {
            names.append(city.getLocationName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void theLauncherOpensManageLocationsAsTheManifestDeclaresIt() {
        // Robolectric builds an undeclared screen as well, so the manifest itself is read.
        assertNotNull(new AndroidManifest(Paths.get("src/main/AndroidManifest.xml"), null, null).getActivityData(activity.getClass().getName()));
    }

    @Test
    public void typedPlacesAreAddedAndRenamed() throws Exception {
        // A blank name is refused with a toast, before any city is stored.
        save(" ");
        assertEquals(app.getString(R.string.enter_location_name), ShadowToast.getTextOfLatestToast());
        saved("Berlin", 1);
        saved("Tokyo", 2);
        saved("Reykjavik", 3);
        assertEquals("Berlin Tokyo Reykjavik", names(cities()));
        for (CityWeather city : cities()) {
            // Each saved city must carry at least 48 hours and 7 days of forecast.
            assertTrue(city.getHourlyWeather().getHours().size() >= 48 && city.getDailyWeather().getData().size() >= 7);
        }

        // Clicking this icon on row 2 loads Reykjavik into the input for editing, so the next save
        // replaces it rather than adding a city.
        row(2).itemView.findViewById(R.id.day_precipitation_chance_img).performClick();
        assertEquals("Reykjavik", activity.locationInput.getText().toString());
        save("London");
        waitFor(() -> names(cities()).equals("Berlin Tokyo London") && !activity.progressDialog.isShowing());
        assertSame(activity.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void afterADragTheSwipedCityIsRemoved() throws Exception {
        saved("Paris", 1);
        saved("Sydney", 2);
        saved("Tokyo", 3);
        // The first city is the current location, which stays in place; the others move and go.
        touch().onMove(activity.locationsRecycler, row(2), row(1));
        waitFor(() -> stored().equals("Paris Tokyo Sydney"));

        // After the move, row 2 holds Sydney. Confirming the question removes it.
        touch().onSwiped(row(2), ItemTouchHelper.START);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored().equals("Paris Tokyo"));
    }

    @Test
    public void aGeocoderErrorEndsTheProgressWithAToast() throws Exception {
        // The geocoder's host is pointed at the forecast stand-in, which answers a search with 400.
        String hosts = System.getProperty("weatheradvanced.hosts");
        // The hosts property is a comma-separated list of host=address pairs. The first replaceAll
        // keeps only the forecast host's address, and the second points the geocoder host at that
        // address.
        String forecast = hosts.replaceAll(".*api.darksky.net=([^,]*).*", "$1");
        System.setProperty("weatheradvanced.hosts", hosts.replaceAll("nominatim.openstreetmap.org=[^,]*", "nominatim.openstreetmap.org=" + forecast));
        save("Berlin");
        waitFor(() -> !activity.progressDialog.isShowing());
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cities().size());
    }

    @Test
    public void theCityOfTheOpeningPageCanBeRemoved() throws Exception {
        saved("Paris", 1);
        saved("Sydney", 2);
        // Opened for the second page, as from that page's menu: its city is edited.
        activity = (ManageLocationsActivity) AppStart.start(new android.content.Intent(app, ManageLocationsActivity.class).putExtra("PageIndex", 1));
        assertEquals("Sydney", activity.locationInput.getText().toString());
        // Row 1 is Sydney, the city loaded into the input for the opened page.
        touch().onSwiped(row(1), ItemTouchHelper.START);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the stored order and the screen's own list must drop Sydney.
        waitFor(() -> stored().equals("Paris") && names(cities()).equals("Paris"));
        assertEquals(1, activity.locationsRecycler.getAdapter().getItemCount());
    }

    // A finger drawn across the list at height y, as the screen's ItemTouchHelper reads it.
    void swipe(float fromX, float toX, float y) {
        // Sends a down, ten moves 10 ms apart and an up at t + 110, so the touch helper sees a
        // drag. From 500 to -1000 each move steps 150 px.
        long t = SystemClock.uptimeMillis();
        activity.locationsRecycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            activity.locationsRecycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        activity.locationsRecycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
        AppStart.idle();
    }

    // Paris and Sydney are saved; Sydney's row is swiped by touch, which asks whether to remove it. Returns the list's width.
    int swipeTheSecondOfTwoCities() throws Exception {
        saved("Paris", 1);
        saved("Sydney", 2);
        // The refilled list is laid out on a later frame.
        waitFor(() -> {
            AppStart.idle();
            return activity.locationsRecycler.findViewHolderForAdapterPosition(1) != null;
        });
        int width = activity.locationsRecycler.getWidth();
        View sydney = activity.locationsRecycler.findViewHolderForAdapterPosition(1).itemView;
        // Starting at the middle and ending past the left edge drags the row more than a full
        // width, enough for the helper to count it as a swipe.
        swipe(width / 2f, -width, (sydney.getTop() + sydney.getBottom()) / 2f);
        return width;
    }

    @Test
    public void aCancelledSwipeLeavesTheNextSwipeOnItsRow() throws Exception {
        int width = swipeTheSecondOfTwoCities();
        View paris = activity.locationsRecycler.findViewHolderForAdapterPosition(0).itemView;
        // The negative button answers no, so Sydney stays and the helper must be ready for a new
        // swipe.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.idle();
        // The device's own row, swiped from its left edge, can't be removed.
        swipe(0, width, (paris.getTop() + paris.getBottom()) / 2f);
        // The shown message ends with a newline, so the check appends one.
        assertEquals(app.getString(R.string.current_location_pinned) + "\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aSwipedRowComesBackWhenTheQuestionIsDismissed() throws Exception {
        swipeTheSecondOfTwoCities();
        // Back, or a tap outside, cancels the question.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        AppStart.idle();
        // The swiped row's translation must return exactly to 0, with no tolerance.
        assertEquals(0f, activity.locationsRecycler.findViewHolderForAdapterPosition(1).itemView.getTranslationX(), 0f);
    }

    @Test
    public void theDevicesPlaceIsExplainedBeforeThePermissionIsAsked() throws Exception {
        // The notification permission asked at the start is answered first, as on a device.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Tapping the empty area asks whether to use the device's place, and the positive button
        // accepts.
        activity.emptyContainer.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog explanation = ShadowDialog.getLatestDialog();
        // The explanation dialog reuses layout ids from other screens, icon_set_title and
        // about_copyright, for its title and message.
        assertEquals(app.getString(R.string.location_permission_title), ((TextView) explanation.findViewById(R.id.icon_set_title)).getText().toString());
        assertEquals(app.getString(R.string.location_permission_message), ((TextView) explanation.findViewById(R.id.about_copyright)).getText().toString());
        explanation.findViewById(R.id.dialog_positive_button).performClick();
        ShadowLooper.idleMainLooper();
        // The permission request follows the explanation's positive button, with request code 13
        // and fine location first.
        assertEquals(13, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.permission.ACCESS_FINE_LOCATION", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void autoLocationAddsTheNearestPlace() throws Exception {
        // Both location permissions are granted and GPS is enabled, so the screen can read the
        // simulated fix.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.45);
        here.setLongitude(13.1);
        // The fix is stamped with the current time, so it counts as recent.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        activity.emptyContainer.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> cities().size() == 1);
        // The place looked up for 52.45, 13.1 is expected to be Potsdam, and it becomes the only
        // stored city.
        assertEquals("Potsdam", cities().get(0).getLocationName());
    }
}

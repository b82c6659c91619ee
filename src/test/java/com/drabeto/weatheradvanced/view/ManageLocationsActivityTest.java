package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.weatheradvanced.AppStart;
import com.drabeto.weatheradvanced.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;
import app.weather.ui.LocationsAdapter;
import app.weather.ui.ManageLocationsTouchCallback;
import weather.LoadTask;

/** The Manage locations screen, which the app opens at its start when no city is saved, on the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ManageLocationsActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    ManageLocationsActivity activity;

    @Before
    public void setUp() throws Exception {
        AppStart.startStandIns();
        AppStart.closeDatabase();
        // The view-model factory keeps the Application of the test that first asked for it.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        activity = (ManageLocationsActivity) AppStart.start(AppStart.launcherIntent());
    }

    @After
    public void tearDown() throws Exception {
        AppStart.closeDatabase();
    }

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

    RecyclerView.ViewHolder row(int position) {
        RecyclerView list = activity.locationsRecycler;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position);
    }

    // The saved cities in their stored order, read through the app's own load.
    String stored() throws InterruptedException {
        Thread load = new Thread(new LoadTask(activity.viewModel, 0));
        load.start();
        load.join();
        return names();
    }

    String names() {
        StringBuilder names = new StringBuilder();
        for (CityWeather city : cities()) {
            names.append(city.getLocationName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void typedPlacesAreAddedRenamedDraggedAndSwipedAway() throws Exception {
        save(" ");
        assertEquals(app.getString(R.string.enter_location_name), ShadowToast.getTextOfLatestToast());
        save("Paris");
        waitFor(() -> cities().size() == 1);
        save("Berlin");
        waitFor(() -> cities().size() == 2);
        save("Tokyo");
        waitFor(() -> cities().size() == 3);
        assertEquals("Paris Berlin Tokyo", names());
        for (CityWeather city : cities()) {
            assertTrue(city.getHourlyWeather().getHours().size() >= 48 && city.getDailyWeather().getData().size() >= 7);
        }

        row(2).itemView.findViewById(R.id.day_precipitation_chance_img).performClick();
        assertEquals("Tokyo", activity.locationInput.getText().toString());
        save("London");
        waitFor(() -> names().equals("Paris Berlin London"));

        // The first city is the current location, which stays in place; the others move and go.
        ManageLocationsTouchCallback touch = new ManageLocationsTouchCallback((LocationsAdapter) activity.locationsRecycler.getAdapter());
        touch.onMove(activity.locationsRecycler, row(2), row(1));
        waitFor(() -> stored().equals("Paris London Berlin"));

        touch.onSwiped(row(2), ItemTouchHelper.START);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored().equals("Paris London"));
    }

    @Test
    public void autoLocationAddsTheNearestPlace() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.45);
        here.setLongitude(13.1);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        activity.emptyContainer.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> cities().size() == 1);
        assertEquals("Potsdam", cities().get(0).getLocationName());
    }
}

/*
 * Drives the widget settings' two pickers end to end. Each test opens WidgetPreferencesActivity,
 * taps a preference through PreferencesScreensTest.click, takes the intent that tap started and
 * opens the picker with PreferencesScreensTest.open. The pickers fill their lists off the main
 * thread, so await polls until the list view has an adapter before any row is read. The clock
 * picker's data comes from the package manager's shadow and the calendar chooser's from the
 * Calendars provider. What a picker stores is then read back through a SettingsStore over the same
 * application.
 */
package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.CheckBox;
import android.widget.ListView;

import app.messaging.SettingsStore;

import com.drabeto.weatheradvanced.R;

import model.AppEntry;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The clock app picker and the event calendar chooser, opened from the widget settings. */
@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads back what the pickers saved, using the same application the activities run in.
     */
    private final SettingsStore settings = new SettingsStore(app, 9);

    /** The device's calendars: two of one account, one of another. */
    public static class Calendars extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection, arguments and order, and returns the same three rows for any
         * query. MatrixCursor places values by position and rejects a row whose length differs
         * from the projection. This only works when the chooser asks for four columns in the order
         * these values assume.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{3L, "me@example.org", "Home", "me@example.org"});
            cursor.addRow(new Object[]{5L, "me@example.org", "Work", "me@example.org"});
            cursor.addRow(new Object[]{8L, "club@example.org", "Club", "club@example.org"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Runs the main looper until the picker's loading thread has handed its list over. */
    static void await(BooleanSupplier loaded) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about five seconds in all. Idling the main looper
        // each round lets a result posted back from the loading thread be applied, so the
        // condition can turn true.
        for (int i = 0; i < 500 && !loaded.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the list never arrived within those rounds.
        assertTrue(loaded.getAsBoolean());
    }

    /**
     * Returns the next intent the settings screen started after the tap, or null if it started
     * none.
     */
    private Intent clickInWidgetSettings(WidgetPreferencesActivity widgets, String key) {
        PreferencesScreensTest.click(widgets, widgets.findPreference(key));
        return shadowOf(widgets).getNextStartedActivity();
    }

    @Test
    public void theClockPickerListsLauncherAppsAndStoresTheChoice() throws Exception {
        // A launcher activity that the shadow package manager reports for MAIN/LAUNCHER queries.
        // Both the activity and its application info are filled in, with the same package.
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "org.example.clock";
        clock.activityInfo.name = "org.example.clock.AlarmClock";
        clock.activityInfo.applicationInfo = new ApplicationInfo();
        clock.activityInfo.applicationInfo.packageName = "org.example.clock";
        clock.activityInfo.applicationInfo.processName = "org.example.clock";
        clock.nonLocalizedLabel = "Alarm clock";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), clock);

        WidgetPreferencesActivity widgets = PreferencesScreensTest.open(WidgetPreferencesActivity.class, null);
        Intent pick = clickInWidgetSettings(widgets, "set_clock_package");
        AppListActivity picker = PreferencesScreensTest.open(AppListActivity.class, pick);
        await(() -> picker.appListView.getAdapter() != null);

        ListView list = picker.appListView;
        // The first row is a "do.nothing" entry, so the one installed app sits at position 1.
        assertEquals("do.nothing", ((AppEntry) list.getAdapter().getItem(0)).packageName);
        assertEquals("Alarm clock", ((AppEntry) list.getAdapter().getItem(1)).label);
        // Builds the row's view and clicks its pick_row child, as a tap on that row would. The
        // choice stores both the package and the activity class.
        list.getAdapter().getView(1, null, list).findViewById(R.id.pick_row).performClick();
        assertEquals("org.example.clock", settings.getClockAppPackage());
        assertEquals("org.example.clock.AlarmClock", settings.getClockAppClass());
    }

    @Test
    public void theCalendarChooserListsTheDeviceCalendarsAndStoresTheCheckedIds() throws Exception {
        // Registers the provider under the calendar authority, so the chooser's queries reach the
        // three fixed rows.
        Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);

        WidgetPreferencesActivity widgets = PreferencesScreensTest.open(WidgetPreferencesActivity.class, null);
        CalListActivity chooser = PreferencesScreensTest.open(CalListActivity.class, clickInWidgetSettings(widgets, "event_calendars"));
        await(() -> chooser.calendarList.getAdapter() != null);

        ListView list = chooser.calendarList;
        // One row per calendar, even though two share an account.
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is Work, id 5, and it starts out checked.
        CheckBox work = list.getAdapter().getView(1, null, list).findViewById(R.id.pick_check);
        assertTrue(work.isChecked());
        // Unchecking saves at once. Calendars 3, 5 and 8 were checked before; the stored list
        // drops 5 and keeps each remaining id followed by a comma, giving "3,8,".
        work.setChecked(false);
        assertEquals("3,8,", settings.preferences.getString("event_calendars", null));
    }

    @Test
    public void aDeniedCalendarPermissionOpensNoChooser() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        WidgetPreferencesActivity widgets = PreferencesScreensTest.open(WidgetPreferencesActivity.class, null);

        // Without the permission, the intent the tap started carries no component, so it opens
        // none of the app's activities.
        assertNull(clickInWidgetSettings(widgets, "event_calendars").getComponent());
        // The permission request the screen made. Its request code is the one
        // onRequestPermissionsResult must be called with next.
        ShadowActivity.PermissionsRequest request = shadowOf(widgets).getLastRequestedPermission();
        assertEquals(14, request.requestCode);
        // Answers the request as denied. The screen then starts nothing and shows the denial text
        // as a toast.
        widgets.onRequestPermissionsResult(14, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(widgets).getNextStartedActivity());
        assertEquals(app.getString(R.string.manage_events_permission_denied), ShadowToast.getTextOfLatestToast());
    }
}

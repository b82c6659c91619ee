/*
 * Opens the settings screens as real activities and clicks their preferences as a tap would,
 * checking what each click starts or stores. click finds a preference's row in the screen's list
 * and clicks it; open builds an activity fully. The tests that start from the main screen use
 * startWithBerlin and settingsOf to reach settings the way a user does. Those tests close the
 * app's database in finally, so a stored city does not leak into later tests. The widget test uses
 * WidgetRig to check that a stored style and colour reach a placed widget.
 */
package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import app.messaging.SettingsStore;

import com.drabeto.weatheradvanced.AppStart;
import com.drabeto.weatheradvanced.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens, opened and clicked the way the app does it. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads back what the screens stored, over the same application they run in.
     */
    private final SettingsStore settings = new SettingsStore(context, 9);

    /** Clicks a preference's row in the screen's list, as a tap does. */
    static void click(PreferenceActivity screen, Preference preference) {
        // Idling first lets posted work add or change preferences before the list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matched by identity, so the preference must be the very object the screen put in its
            // list.
            if (list.getAdapter().getItem(i) == preference) {
                // Passes no view and id 0. The list's item-click listener gets the position, which
                // selects the preference.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Fails with the preference's key when it is not among the list's rows.
        throw new AssertionError("not listed: " + preference.getKey());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible. A
        // null intent opens it with no extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void mainSettingsOpenTheUnitAndWidgetScreensAndTheSoundPicker() {
        MainPreferencesActivity main = open(MainPreferencesActivity.class, null);
        ShadowActivity shadow = shadowOf(main);

        click(main, main.unitsScreen);
        ShadowActivity.IntentForResult units = shadow.getNextStartedActivityForResult();
        // Both sub-screens are started for a result with request code 100.
        assertEquals(100, units.requestCode);
        assertEquals(context.getString(R.string.pref_units_main_title),
                open(UnitPreferencesActivity.class, units.intent).titleView.getText().toString());

        click(main, main.widgetSettingsScreen);
        ShadowActivity.IntentForResult widgets = shadow.getNextStartedActivityForResult();
        assertEquals(100, widgets.requestCode);
        assertEquals(context.getString(R.string.widget_prefs_activity_title),
                open(WidgetPreferencesActivity.class, widgets.intent).titleView.getText().toString());

        // The system's sound picker is reached: the intent is not limited to this app.
        click(main, main.selectSoundScreen);
        ShadowActivity.IntentForResult sound = shadow.getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, sound.intent.getAction());
        assertNull(sound.intent.getPackage());
    }

    /** Starts from the launcher with Berlin stored; the main screen shows. */
    static MainActivity startWithBerlin() throws Exception {
        AppStart.closeDatabase();
        AppStart.startStandIns();
        AppStart.storeCity("Berlin", 52.5170, 13.3889);
        // The cast fails unless starting from the launcher intent lands on MainActivity.
        return (MainActivity) AppStart.start(AppStart.launcherIntent());
    }

    /** Opens Settings from the main screen's menu and returns the request it started. */
    static Intent settingsOf(MainActivity main) {
        // Triggers the navigation menu's Settings item directly. Idling then lets its handler
        // start the settings screen.
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_settings, 0);
        AppStart.idle();
        // Returns the started intent, so the caller can both open it and later deliver a result
        // for it.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void anUpdateIntervalChosenInSettingsShowsAsItsSummaryAfterAGarbageCollection() throws Exception {
        try {
            MainPreferencesActivity settings = open(MainPreferencesActivity.class, settingsOf(startWithBerlin()));
            // A collection here drops any summary listener that nothing holds strongly, such as
            // one registered only with SharedPreferences, which keeps its listeners weakly. The
            // assertion then shows the summary still follows the value.
            System.gc();
            settings.updateIntervalPref.setValue("360");
            // "360" shows as "6 hours", so the value is read as minutes: 360 / 60 = 6.
            assertEquals("6 hours", settings.updateIntervalPref.getSummary().toString());
        } finally {
            // Runs whether the test passes or fails, so the stored city doesn't carry into later
            // tests.
            AppStart.closeDatabase();
        }
    }

    @Test
    public void fahrenheitChosenFromTheMainScreensSettingsShowsOnItsPage() throws Exception {
        try {
            MainActivity main = startWithBerlin();
            // The temperature page 0 shows before the change, kept to compare with the one after.
            String celsius = AppStart.temperature(main, 0);

            Intent settings = settingsOf(main);
            MainPreferencesActivity settingsScreen = open(MainPreferencesActivity.class, settings);
            click(settingsScreen, settingsScreen.unitsScreen);
            UnitPreferencesActivity units = open(UnitPreferencesActivity.class, shadowOf(settingsScreen).getNextStartedActivityForResult().intent);
            System.gc();
            // Entry "1" is the one the summary then shows as °F. The change also sets the screen's
            // result to OK.
            units.tempUnitPref.setValue("1");
            // Idles so work posted by the change has run before the result and summary are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Activity.RESULT_OK, shadowOf(units).getResultCode());
            assertEquals("°F", units.tempUnitPref.getSummary().toString());

            // The settings' OK reaches the main screen, which builds its pages anew.
            shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
            AppStart.idle();
            String fahrenheit = AppStart.temperature(main, 0);
            // The reading must differ from the Celsius one, and the rebuilt page tagged PageIndex0
            // must show the new text.
            assertNotEquals(celsius, fahrenheit);
            assertTrue(AppStart.texts(main.viewPager.findViewWithTag("PageIndex0")).contains(fahrenheit));
        } finally {
            AppStart.closeDatabase();
        }
    }

    @Test
    public void widgetStyleAndTextColourAreStoredAndRedrawAPlacedWidget() throws Exception {
        // Places a 4x2 widget over the rig's two cities. The update broadcast makes it draw before
        // any setting changes.
        WidgetRig rig = new WidgetRig(new Widget4x2(), R.layout.widget_4x2);
        rig.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        WidgetPreferencesActivity widgets = open(WidgetPreferencesActivity.class, null);
        System.gc();
        // The background colour preference is absent while the stored style is not the custom one.
        assertNull(widgets.widgetSettingsCategory.findPreference("widget_background_color"));

        click(widgets, widgets.widgetStyleScreen);
        Dialog styles = ShadowDialog.getLatestDialog();
        ListView list = styles.findViewById(R.id.widget_styles);
        // Position 4, with id 4, is the custom-colour style. Choosing it stores style 4 and adds
        // the colour preference to the category.
        list.performItemClick(null, 4, 4);
        assertEquals(4, settings.getWidgetBackgroundStyle());
        assertEquals("Custom colour", widgets.widgetStyleScreen.getSummary().toString());
        assertNotNull(widgets.widgetSettingsCategory.findPreference("widget_background_color"));

        click(widgets, widgets.textColorPref);
        AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
        // The colour dialog's title is the preference's l value.
        assertEquals(widgets.textColorPref.l, shadowOf(colours).getTitle().toString());
        // Index 6 of the colour list is expected to be red. The choice only counts once the
        // positive button is clicked, and idling lets the save run.
        shadowOf(colours).clickOnItem(6);
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, settings.getWidgetTextColor());
        // The stored colour reaches the placed widget only after the redraw work settles; the
        // Paris text is then drawn red.
        rig.settle();
        assertEquals(Color.RED, rig.shown("Paris").getCurrentTextColor());
        // Empties and closes the database the widget's work opened, so the next test starts
        // without it.
        WidgetRig.closeDatabase();
    }
}

/*
 * Builds the advanced widget settings screen from an XML preference resource, keeps its
 * preferences in fields, re-titles them and fills the list entries through the inherited strings
 * helper, and shows current values, read from the inherited units object, as summaries.
 * refreshSummaries is the shared refresh path. onCreate calls it once after setup, and
 * onActivityResult calls it again for request 1001. It ends by adding or removing the hour
 * interval and background colour preferences in widgetSettingsCategory to match the stored
 * forecast type and widget style. Clicks on four sub-screens go to WidgetPrefClickListener
 * instances, and a granted request 14 opens CalListActivity.
 */
package com.drabeto.weatheradvanced.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.drabeto.weatheradvanced.R;
import com.flask.colorpicker.ColorPickerPreference;
import com.google.android.gms.internal.ads.a;

import app.weather.ui.PrefsChangeListener;
import app.weather.ui.WeatherPrefsActivity;
import app.weather.ui.WidgetPrefClickListener;

/**
 * prefs, strings, units and titleView are not declared here, so they come from
 * WeatherPrefsActivity and are used right after super.onCreate.
 */
public class WidgetPreferencesActivity extends WeatherPrefsActivity {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Parent that the hour interval and background colour preferences are added to or removed
     * from; both visibility methods dereference it, so it must be found in onCreate.
     */
    public AdvPreferenceCategory widgetSettingsCategory;
    public PrefsChangeListener prefsChangeListener;
    /**
     * hourIntervalPref and widgetBackgroundColorPref stay in fields so they can be re-added after
     * removal, when findPreference on the category no longer finds them.
     */
    public ListPreference clockDateFontPref, clockFontSizePref, forecastTypePref, hourIntervalPref;
    public ColorPickerPreference widgetBackgroundColorPref, textColorPref, shadowColorPref;
    public PreferenceScreen clockPackageScreen, calendarPackageScreen, widgetStyleScreen, setClockPackageScreen, setCalendarPackageScreen, eventCalendarsScreen, widgetPrefScreen;
    public AdvCheckBoxPreference showAddress, showAmPm, showWeekNumber, showWind, showHumidity, showUvi, showPressure, showUpdateDate, showHiLow, showFeelsLike, showLocalTime, showAlarm, showBattery;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1001 the summaries and visibility are rebuilt from the current stored
        // values; any other code only reaches the base class.
        if (requestCode == 1001) {
            refreshSummaries();
        }
    }

    public final void refreshSummaries() {
        // Each summary comes from getLocalizedString, given an entries array, its values array and
        // the stored value turned into a string; for example, a forecast type of 1 is passed as
        // "1". Any exception is logged and ends the refresh, so a failure in an earlier summary
        // also skips the later ones and both visibility updates.
        try {
            if (clockDateFontPref != null) {
                clockDateFontPref.setSummary(strings.getLocalizedString(R.array.pref_clockDateFont_entries, R.array.pref_clockDateFont_entryValues, String.valueOf(units.getClockFont())));
            }
            if (clockFontSizePref != null) {
                clockFontSizePref.setSummary(strings.getLocalizedString(R.array.pref_clockFontSize_entries, R.array.pref_clockFontSize_entryValues, String.valueOf(units.getClockFontSize())));
            }
            widgetStyleScreen.setSummary(strings.getLocalizedString(R.array.pref_widget_style_entries, R.array.pref_widget_style_values, String.valueOf(units.getWidgetBackgroundStyle())));
            if (forecastTypePref != null) {
                forecastTypePref.setSummary(strings.getLocalizedString(R.array.pref_forecast_type_entries, R.array.pref_forecast_type_entryValues, String.valueOf(units.getWidgetForecastType())));
            }
            if (hourIntervalPref != null) {
                hourIntervalPref.setSummary(strings.getLocalizedString(R.array.pref_hour_interval_entries, R.array.pref_hour_interval_entryValues, String.valueOf(units.getHourlyInterval())));
            }
            // Visibility runs after the summaries and reads the same stored values again.
            updateBackgroundPrefVisibility();
            updateHourIntervalVisibility();
        } catch (Exception e) {
            Log.e("devex_WPrefeActivity", e.getMessage(), e);
        }
    }

    // The hour interval only applies to the hourly forecast type.
    public final void updateHourIntervalVisibility() {
        // Any value other than 1 removes the preference. The lookup by key before each change
        // keeps it from being added twice or removed when it is already absent.
        int fType = units.getWidgetForecastType();
        if (fType == 1) {
            if (widgetSettingsCategory.findPreference(hourIntervalPref.getKey()) == null) {
                widgetSettingsCategory.addPreference(hourIntervalPref);
            }
        } else {
            if (widgetSettingsCategory.findPreference(hourIntervalPref.getKey()) != null) {
                widgetSettingsCategory.removePreference(hourIntervalPref);
            }
        }
    }

    // Only widget style 4 offers a background colour; other known styles hide it.
    public final void updateBackgroundPrefVisibility() {
        // For example, switching from style 4 to style 2 removes the colour picker, and switching
        // back to 4 re-adds the same instance held in widgetBackgroundColorPref.
        int sType = units.getWidgetBackgroundStyle();
        switch(sType) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (widgetSettingsCategory.findPreference(widgetBackgroundColorPref.getKey()) != null) {
                    widgetSettingsCategory.removePreference(widgetBackgroundColorPref);
                }
                break;
            case 4:
                if (widgetSettingsCategory.findPreference(widgetBackgroundColorPref.getKey()) == null) {
                    widgetSettingsCategory.addPreference(widgetBackgroundColorPref);
                }
                break;
            case 5:
                if (widgetSettingsCategory.findPreference(widgetBackgroundColorPref.getKey()) != null) {
                    widgetSettingsCategory.removePreference(widgetBackgroundColorPref);
                }
                break;
            // Style values outside 0 to 5 land here and leave the colour preference as it is.
            default:
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The resource must be loaded before any findPreference call below, or every lookup
        // returns null.
        addPreferencesFromResource(R.xml.preferences_widget_advanced);

        // Each field is looked up only while it is still null, so a value already set is kept; a
        // key missing from the XML leaves its field null.
        if (widgetSettingsCategory == null) {
            widgetSettingsCategory = (AdvPreferenceCategory) findPreference("widget_settings");
        }
        if (clockDateFontPref == null) {
            clockDateFontPref = (ListPreference) findPreference("clock_date_font");
        }
        if (clockFontSizePref == null) {
            clockFontSizePref = (ListPreference) findPreference("clock_font_size");
        }
        if (widgetBackgroundColorPref == null) {
            widgetBackgroundColorPref = (ColorPickerPreference) findPreference("widget_background_color");
        }
        if (textColorPref == null) {
            textColorPref = (ColorPickerPreference) findPreference("text_color");
        }
        if (shadowColorPref == null) {
            shadowColorPref = (ColorPickerPreference) findPreference("shadow_color");
        }
        if (clockPackageScreen == null) {
            clockPackageScreen = (PreferenceScreen) findPreference("set_clock_package");
        }
        if (calendarPackageScreen == null) {
            calendarPackageScreen = (PreferenceScreen) findPreference("set_calendar_package");
        }

        if (showAddress == null) {
            showAddress = (AdvCheckBoxPreference) findPreference("show_address");
        }
        if (showAmPm == null) {
            showAmPm = (AdvCheckBoxPreference) findPreference("show_ampm");
        }
        if (showWeekNumber == null) {
            showWeekNumber = (AdvCheckBoxPreference) findPreference("show_week_number");
        }
        if (showWind == null) {
            showWind = (AdvCheckBoxPreference) findPreference("show_wind");
        }
        if (showHumidity == null) {
            showHumidity = (AdvCheckBoxPreference) findPreference("show_humi");
        }
        if (showUvi == null) {
            showUvi = (AdvCheckBoxPreference) findPreference("show_uvi");
        }
        if (showPressure == null) {
            showPressure = (AdvCheckBoxPreference) findPreference("show_pressure");
        }
        if (showUpdateDate == null) {
            showUpdateDate = (AdvCheckBoxPreference) findPreference("show_update_date");
        }
        if (showHiLow == null) {
            showHiLow = (AdvCheckBoxPreference) findPreference("show_hilow");
        }
        if (showFeelsLike == null) {
            showFeelsLike = (AdvCheckBoxPreference) findPreference("show_feels_like");
        }
        if (showLocalTime == null) {
            showLocalTime = (AdvCheckBoxPreference) findPreference("show_localtime");
        }
        if (showAlarm == null) {
            showAlarm = (AdvCheckBoxPreference) findPreference("show_alarm");
        }
        if (showBattery == null) {
            showBattery = (AdvCheckBoxPreference) findPreference("show_battery");
        }

        if (widgetStyleScreen == null) {
            widgetStyleScreen = (PreferenceScreen) findPreference("widget_style");
        }
        // These reuse the keys of clockPackageScreen and calendarPackageScreen, so each pair of
        // fields refers to one preference and its title is set twice.
        if (setClockPackageScreen == null) {
            setClockPackageScreen = (PreferenceScreen) findPreference("set_clock_package");
        }
        if (setCalendarPackageScreen == null) {
            setCalendarPackageScreen = (PreferenceScreen) findPreference("set_calendar_package");
        }
        if (eventCalendarsScreen == null) {
            eventCalendarsScreen = (PreferenceScreen) findPreference("event_calendars");
        }
        if (widgetPrefScreen == null) {
            widgetPrefScreen = (PreferenceScreen) findPreference("widgetPrefScreen");
        }
        if (forecastTypePref == null) {
            forecastTypePref = (ListPreference) findPreference("forecast_type");
        }
        if (hourIntervalPref == null) {
            hourIntervalPref = (ListPreference) findPreference("hour_interval");
        }

        // prefs holds its listeners weakly, so the screen keeps this one in a field.
        prefsChangeListener = new PrefsChangeListener(WidgetPreferencesActivity.this, 2);
        prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);

        // Each of the four sub-screens gets its own WidgetPrefClickListener, holding this activity
        // and a distinct index from 0 to 3.
        widgetStyleScreen.setOnPreferenceClickListener(new WidgetPrefClickListener(WidgetPreferencesActivity.this, 0));
        setClockPackageScreen.setOnPreferenceClickListener(new WidgetPrefClickListener(WidgetPreferencesActivity.this, 1));
        setCalendarPackageScreen.setOnPreferenceClickListener(new WidgetPrefClickListener(WidgetPreferencesActivity.this, 2));
        eventCalendarsScreen.setOnPreferenceClickListener(new WidgetPrefClickListener(WidgetPreferencesActivity.this, 3));

        // Each title is read again through strings.getString2 from the preference's own title
        // resource id and replaces the text the XML set.
        widgetSettingsCategory.setTitle(strings.getString2(widgetSettingsCategory.getTitleRes()));

        textColorPref.setTitle(strings.getString2(textColorPref.getTitleRes()));
        shadowColorPref.setTitle(strings.getString2(shadowColorPref.getTitleRes()));
        widgetBackgroundColorPref.setTitle(strings.getString2(widgetBackgroundColorPref.getTitleRes()));
        clockPackageScreen.setTitle(strings.getString2(clockPackageScreen.getTitleRes()));
        calendarPackageScreen.setTitle(strings.getString2(calendarPackageScreen.getTitleRes()));

        a.e(showAddress, strings);
        a.e(showAmPm, strings);
        a.e(showWeekNumber, strings);
        a.e(showWind, strings);
        a.e(showHumidity, strings);
        a.e(showUvi, strings);
        a.e(showPressure, strings);
        a.e(showUpdateDate, strings);
        a.e(showHiLow, strings);
        a.e(showFeelsLike, strings);
        a.e(showLocalTime, strings);
        a.e(showAlarm, strings);
        a.e(showBattery, strings);

        setClockPackageScreen.setTitle(strings.getString2(setClockPackageScreen.getTitleRes()));
        setCalendarPackageScreen.setTitle(strings.getString2(setCalendarPackageScreen.getTitleRes()));
        eventCalendarsScreen.setTitle(strings.getString2(eventCalendarsScreen.getTitleRes()));

        // Colour pickers
        textColorPref.l = strings.getString2(textColorPref.getTitleRes());
        // l takes each picker's own title, while n and m use the same two string ids for all three
        // pickers; the m id is also the negative button text of every list dialog below.
        textColorPref.n = strings.getString2(2131886417);
        textColorPref.m = strings.getString2(2131886150);

        shadowColorPref.l = strings.getString2(shadowColorPref.getTitleRes());
        shadowColorPref.n = strings.getString2(2131886417);
        shadowColorPref.m = strings.getString2(2131886150);

        widgetBackgroundColorPref.l = strings.getString2(widgetBackgroundColorPref.getTitleRes());
        widgetBackgroundColorPref.n = strings.getString2(2131886417);
        widgetBackgroundColorPref.m = strings.getString2(2131886150);

        // Each list is filled from the same entries and values arrays that refreshSummaries passes
        // to getLocalizedString, so changing a pair changes both the dialog choices and the
        // summary shown; a key absent from the XML skips its block.
        if (clockDateFontPref != null) {
            clockDateFontPref.setTitle(strings.getString2(clockDateFontPref.getTitleRes()));
            clockDateFontPref.setEntries(strings.getStringArray2(R.array.pref_clockDateFont_entries));
            clockDateFontPref.setEntryValues(strings.getStringArray2(R.array.pref_clockDateFont_entryValues));
            clockDateFontPref.setDialogTitle(strings.getString2(2131886153));
            clockDateFontPref.setNegativeButtonText(strings.getString2(2131886150));
        }
        if (clockFontSizePref != null) {
            clockFontSizePref.setTitle(strings.getString2(clockFontSizePref.getTitleRes()));
            clockFontSizePref.setEntries(strings.getStringArray2(R.array.pref_clockFontSize_entries));
            clockFontSizePref.setEntryValues(strings.getStringArray2(R.array.pref_clockFontSize_entryValues));
            clockFontSizePref.setDialogTitle(strings.getString2(2131886160));
            clockFontSizePref.setNegativeButtonText(strings.getString2(2131886150));
        }
        if (forecastTypePref != null) {
            forecastTypePref.setTitle(strings.getString2(forecastTypePref.getTitleRes()));
            forecastTypePref.setEntries(strings.getStringArray2(R.array.pref_forecast_type_entries));
            forecastTypePref.setEntryValues(strings.getStringArray2(R.array.pref_forecast_type_entryValues));
            forecastTypePref.setDialogTitle(strings.getString2(2131886233));
            forecastTypePref.setNegativeButtonText(strings.getString2(2131886150));
        }
        if (hourIntervalPref != null) {
            hourIntervalPref.setTitle(strings.getString2(hourIntervalPref.getTitleRes()));
            hourIntervalPref.setEntries(strings.getStringArray2(R.array.pref_hour_interval_entries));
            hourIntervalPref.setEntryValues(strings.getStringArray2(R.array.pref_hour_interval_entryValues));
            hourIntervalPref.setDialogTitle(strings.getString2(2131886276));
            hourIntervalPref.setNegativeButtonText(strings.getString2(2131886150));
        }

        // Runs after the entries are set, so the first summaries and visibility match the stored
        // values before the screen appears.
        refreshSummaries();

        // Use widget preferences title.
        titleView.setText(strings.getString2(R.string.widget_prefs_activity_title));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 14) {
            // Only the first result is checked. An empty grantResults, as when the request is
            // interrupted, counts as denied and shows the toast.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Intent intent = new Intent(this, CalListActivity.class);
                // REORDER_TO_FRONT brings an existing CalListActivity forward instead of stacking
                // a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.manage_events_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

}

/*
 * Shows the unit settings screen: it inflates the units preference XML, finds five unit list
 * preferences and their category, and replaces their titles, entries, values, dialog titles and
 * cancel text with strings from the inherited strings helper. A PrefsChangeListener is registered
 * on the inherited prefs. updateSummaries then shows, under each preference, the display label
 * that matches its stored value. Every unit preference is null-checked before use, so a key
 * missing from the XML just skips that row. The category is the exception and must exist.
 */
package com.drabeto.weatheradvanced.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.Log;

import com.drabeto.weatheradvanced.R;

import app.weather.ui.PrefsChangeListener;
import app.weather.ui.WeatherPrefsActivity;

public class UnitPreferencesActivity extends WeatherPrefsActivity {

    public static final int DEFAULT_UNIT_INDEX = 0;

    /**
     * Each unit field stays null when its key is absent from units_prefs, and every later use is
     * guarded by a null check.
     */
    public ListPreference tempUnitPref;
    public ListPreference windUnitPref;
    public ListPreference pressureUnitPref;
    public ListPreference visiUnitPref;

    public ListPreference precipUnitPref;
    public AdvPreferenceCategory unitsCategory;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
     * listener with no other strong reference could be garbage-collected and stop receiving
     * changes.
     */
    public PrefsChangeListener prefsChangeListener;

    /**
     * Maps each stored unit value to its label by looking it up in the matching values array and
     * taking the entry at the same index. For example, if the stored wind value is the second item
     * of wind_unit_values, the summary becomes the second item of wind_unit_entries.
     */
    public final void updateSummaries() {

        try {

            if (tempUnitPref != null) {
                // The temperature unit goes through String.valueOf because lookups compare against
                // string values from the values array.
                tempUnitPref.setSummary(strings.getLocalizedString(R.array.temperature_unit_entries, R.array.temperature_unit_values, String.valueOf(units.getTemperatureUnit())));
            }

            if (windUnitPref != null) {
                windUnitPref.setSummary(strings.getLocalizedString(R.array.wind_unit_entries, R.array.wind_unit_values, units.getWindSpeedUnit()));
            }

            if (pressureUnitPref != null) {
                pressureUnitPref.setSummary(strings.getLocalizedString(R.array.pressure_unit_entries, R.array.pressure_unit_values, units.getPressureUnit()));
            }

            if (precipUnitPref != null) {
                // Precipitation and visibility are read straight from the shared preferences, with
                // "mm" and "km" used when the key has never been written.
                precipUnitPref.setSummary(strings.getLocalizedString(R.array.precip_unit_entries, R.array.precip_unit_values, units.preferences.getString("precip_unit", "mm")));
            }

            if (visiUnitPref != null) {
                visiUnitPref.setSummary(strings.getLocalizedString(R.array.visibility_unit_entries, R.array.visibility_unit_values, units.preferences.getString("visi_unit", "km")));
            }

        } catch (Exception e) {
            // A single catch covers all five summaries, so an exception in one leaves every later
            // preference without an updated summary.
            Log.e("devex_PrefeActivity", e.getMessage(), e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before any findPreference call, which returns null until the XML has been
        // inflated.
        addPreferencesFromResource(R.xml.units_prefs);

        if (tempUnitPref == null) {
            tempUnitPref = (ListPreference) findPreference("temp_unit");
        }

        if (windUnitPref == null) {
            windUnitPref = (ListPreference) findPreference("wind_unit");
        }

        if (pressureUnitPref == null) {
            pressureUnitPref = (ListPreference) findPreference("pressure_unit");
        }

        if (visiUnitPref == null) {
            visiUnitPref = (ListPreference) findPreference("visi_unit");
        }

        if (precipUnitPref == null) {
            precipUnitPref = (ListPreference) findPreference("precip_unit");
        }

        if (unitsCategory == null) {
            // Unlike the unit preferences, unitsCategory is used below without a null check, so
            // units_prefs must define "units_cat" or onCreate throws.
            unitsCategory = (AdvPreferenceCategory) findPreference("units_cat");
        }

        // The listener code 1 is passed through unchanged; registration happens only after all
        // preferences have been looked up.
        prefsChangeListener = new PrefsChangeListener(this, 1);
        prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);

        // getTitleRes returns the resource id set in the XML, which is re-resolved through the
        // strings helper rather than the default resources.
        unitsCategory.setTitle(strings.getString2(unitsCategory.getTitleRes()));
        if (tempUnitPref != null){
            tempUnitPref.setTitle(strings.getString2(tempUnitPref.getTitleRes()));
            // Entries and values come from the same array pairs that updateSummaries searches, so
            // the index that matches a stored value also selects its label.
            tempUnitPref.setEntries(strings.getStringArray2(R.array.temperature_unit_entries));
            tempUnitPref.setEntryValues(strings.getStringArray2(R.array.temperature_unit_values));
            tempUnitPref.setDialogTitle(strings.getString2(R.string.pref_category_temp_unit));
            tempUnitPref.setNegativeButtonText(strings.getString2(R.string.cancel));
        }

        if (windUnitPref != null){
            windUnitPref.setTitle(strings.getString2(windUnitPref.getTitleRes()));
            windUnitPref.setEntries(strings.getStringArray2(R.array.wind_unit_entries));
            windUnitPref.setEntryValues(strings.getStringArray2(R.array.wind_unit_values));
            windUnitPref.setDialogTitle(strings.getString2(R.string.pref_category_wind_unit));
            windUnitPref.setNegativeButtonText(strings.getString2(R.string.cancel));
        }

        if (pressureUnitPref != null){
            pressureUnitPref.setTitle(strings.getString2(pressureUnitPref.getTitleRes()));
            pressureUnitPref.setEntries(strings.getStringArray2(R.array.pressure_unit_entries));
            pressureUnitPref.setEntryValues(strings.getStringArray2(R.array.pressure_unit_values));
            pressureUnitPref.setDialogTitle(strings.getString2(R.string.pref_category_pressure_unit));
            pressureUnitPref.setNegativeButtonText(strings.getString2(R.string.cancel));
        }

        if (visiUnitPref != null){
            visiUnitPref.setTitle(strings.getString2(visiUnitPref.getTitleRes()));
            visiUnitPref.setEntries(strings.getStringArray2(R.array.visibility_unit_entries));
            visiUnitPref.setEntryValues(strings.getStringArray2(R.array.visibility_unit_values));
            visiUnitPref.setDialogTitle(strings.getString2(R.string.pref_category_visi_unit));
            visiUnitPref.setNegativeButtonText(strings.getString2(R.string.cancel));
        }

        if (precipUnitPref != null){
            precipUnitPref.setTitle(strings.getString2(precipUnitPref.getTitleRes()));
            precipUnitPref.setEntries(strings.getStringArray2(R.array.precip_unit_entries));
            precipUnitPref.setEntryValues(strings.getStringArray2(R.array.precip_unit_values));
            precipUnitPref.setDialogTitle(strings.getString2(R.string.pref_category_precip_unit));
            precipUnitPref.setNegativeButtonText(strings.getString2(R.string.cancel));
        }

        // Called after entries and values have been replaced, so the initial summaries use the
        // same localized arrays the dialogs show.
        updateSummaries();

        // titleView is inherited from WeatherPrefsActivity and receives the screen heading.
        titleView.setText(strings.getString2(R.string.pref_units_main_title));

    }
}

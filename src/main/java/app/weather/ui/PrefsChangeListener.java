/*
 * Reacts to a saved preference by updating the screen it belongs to, which mode selects. The main
 * screen sets its result, opens the main activity after a language change, and marks auto-location
 * changes. It then updates summaries, requests a refresh and updates the status bar. The units
 * screen reports only unit keys, while the widget screen refreshes on every key.
 */
package app.weather.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.drabeto.weatheradvanced.view.MainPreferencesActivity;
import com.drabeto.weatheradvanced.view.UnitPreferencesActivity;
import com.drabeto.weatheradvanced.view.WidgetPreferencesActivity;

/** Reacciona a cambios de SharedPreferences en las pantallas de preferencias. El {@code mode}
 *  indica la pantalla:
 *
 *  <ul>
 *    <li>0 – {@link MainPreferencesActivity}.</li>
 *    <li>1 – {@link UnitPreferencesActivity}.</li>
 *    <li>otro – {@link WidgetPreferencesActivity}.</li>
 *  </ul>
 *
 *  Las claves nulas se ignoran. */
public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final int MODE_PREFS_CHANGE = 0;
    private static final int MODE_UNIT_CHANGE = 1;

    public final int mode;
    /**
     * The activity is held as the common WeatherPrefsActivity type, and each mode casts it to its
     * concrete screen. The mode must match the activity passed in, because the casts sit outside
     * the try blocks.
     */
    public final WeatherPrefsActivity activity;

    public PrefsChangeListener(WeatherPrefsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        WeatherPrefsActivity a = activity;
        switch (mode) {
            case MODE_PREFS_CHANGE: {
                MainPreferencesActivity act = (MainPreferencesActivity) a;
                if (key != null) {
                    try {
                        if (key.equals(act.datePref.getKey()) || key.equals(act.use24HrsPref.getKey()) || key.equals(act.removeLeadingZeroPref.getKey())) {
                            Log.i("devex_pref", "2");
                            // A change to any of these three preferences sets RESULT_OK with the
                            // launching intent. A later change to an unrelated key does not undo
                            // it.
                            act.setResult(Activity.RESULT_OK, act.getIntent());
                        }
                        // The main screen restarts in the new language and this one
                        // finishes. The steps below still run in this same call.
                        if (key.equals(act.languagePref.getKey())) {
                            act.openMainActivity();
                            act.finish();
                        }
                        if (key.equals(act.autoLocationPref.getKey())) {
                            act.units.putBoolean("auto_location_setting_change", true);
                        }
                        // These steps run for every non-null key on this screen, whichever branch
                        // above matched.
                        act.updateSummaries();
                        act.units.requestRefresh(false);
                        act.settings.updateStatusBar();
                    } catch (Exception e) {
                        Log.e("devex_pref", e.getMessage(), e);
                    }
                }
                break;
            }
            case MODE_UNIT_CHANGE: {
                int i = UnitPreferencesActivity.DEFAULT_UNIT_INDEX;
                UnitPreferencesActivity act = (UnitPreferencesActivity) a;
                if (key != null) {
                    try {
                        if (key.equals(act.tempUnitPref.getKey()) || key.equals(act.windUnitPref.getKey()) || key.equals(act.pressureUnitPref.getKey()) || key.equals(act.visiUnitPref.getKey()) || key.equals(act.precipUnitPref.getKey())) {
                            // Only the five unit keys set RESULT_OK and update the status bar.
                            // Summaries are refreshed for any non-null key.
                            act.setResult(Activity.RESULT_OK, act.getIntent());
                            act.settings.updateStatusBar();
                        }
                        act.updateSummaries();
                    } catch (Exception e) {
                    }
                }
                break;
            }
            default: {
                WidgetPreferencesActivity act = (WidgetPreferencesActivity) a;
                if (key != null) {
                    try {
                        // The widget screen requests a refresh and updates the status bar for
                        // every key. Only the forecast type key also recomputes the hour interval
                        // visibility, after the summaries are redrawn.
                        act.units.requestRefresh(false);
                        act.settings.updateStatusBar();
                        act.refreshSummaries();
                        if (key.equals(act.forecastTypePref.getKey()))
                            act.updateHourIntervalVisibility();
                    } catch (Exception e) {
                        Log.e("devex_WPrefeActivity", e.getMessage(), e);
                    }
                }
                break;
            }
        }
    }
}

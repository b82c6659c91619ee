/*
 * Carries out the steps that MainPrefClickListener defers. The alert condition flow runs a loading
 * pass, which fills conditionsSelected from the stored CSV, before a display pass that shows those
 * same flags in a multi-choice dialog.
 */
package app.weather.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drabeto.weatheradvanced.view.AboutActivity;
import com.drabeto.weatheradvanced.view.MainPreferencesActivity;

/** Tareas de {@link MainPreferencesActivity}:
 *
 *  <ul>
 *    <li>0 – abre {@code AboutActivity}.</li>
 *    <li>1 – muestra el diálogo de selección de condiciones de alerta.</li>
 *    <li>otro – carga las condiciones guardadas y publica la tarea 1.</li>
 *  </ul> */
public final class PrefsTask implements Runnable {

    public final int mode;
    public final MainPreferencesActivity activity;

    public PrefsTask(MainPreferencesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        MainPreferencesActivity a = activity;
        switch (mode) {
            case 1: {
                String[] conditionKeys = MainPreferencesActivity.CONDITION_KEYS;
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                builder.setTitle(a.getString(2131886121));
                boolean[] bArr = a.conditionsSelected;
                AlertConditionsListener listener = new AlertConditionsListener(a);
                // The dialog gets the activity's array itself, so a tick changes the
                // conditionsSelected array that AlertConditionsListener then reads.
                builder.setMultiChoiceItems(a.labels, bArr, listener);
                builder.create().show();
                break;
            }
            case 0: {
                String[] conditionKeys = MainPreferencesActivity.CONDITION_KEYS;
                a.startActivity(new Intent(a.getApplicationContext(), AboutActivity.class));
                break;
            }
            default: {
                String[] conditionKeys = MainPreferencesActivity.CONDITION_KEYS;
                // With no stored value, seven default keys are used. For example, "shower,wind"
                // splits into two strings and sets each flag whose CONDITION_KEYS entry matches
                // either one, ignoring case.
                String selConds = a.units.preferences.getString("selected_alert_conditions", "shower,thunderstorm,tornado,wind,dust,storm,sand_storm");
                String[] selCondsArray = selConds.split(",");
                // The array always has 20 entries. If CONDITION_KEYS holds fewer keys, the
                // out-of-range lookups are caught and those flags stay false.
                a.conditionsSelected = new boolean[20];
                for (int j = 0; j < 20; j++) {
                    for (String str : selCondsArray) {
                        try {
                            if (MainPreferencesActivity.CONDITION_KEYS[j].equalsIgnoreCase(str))
                                a.conditionsSelected[j] = true;
                        } catch (Exception e) {
                        }
                    }
                }
                // Mode 1 is posted to the activity's handler instead of running here, because this
                // pass is started on a plain Thread.
                a.handler.post(new PrefsTask(a, 1));
                break;
            }
        }
    }
}

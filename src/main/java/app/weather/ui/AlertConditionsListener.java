/*
 * Rebuilds the stored alert conditions each time a box in the multi-choice dialog is toggled,
 * writing every checked key of CONDITION_KEYS, comma-separated, to the selected_alert_conditions
 * setting.
 */
package app.weather.ui;

import android.content.DialogInterface;

import com.drabeto.weatheradvanced.view.MainPreferencesActivity;

/** Guarda como CSV las condiciones de alerta seleccionadas en
 *  {@code "selected_alert_conditions"}. */
public final class AlertConditionsListener implements DialogInterface.OnMultiChoiceClickListener {

    public final MainPreferencesActivity activity;

    public AlertConditionsListener(MainPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        StringBuilder selected = new StringBuilder();
        // The loop ignores which and isChecked and reads the whole conditionsSelected array that
        // PrefsTask passed to setMultiChoiceItems. For example, flags {true,false,true} over keys
        // a, b and c give "a,c".
        for (int i = 0; i < activity.conditionsSelected.length; i++) {
            try {
                if (activity.conditionsSelected[i]) {
                    if (i < (activity.conditionsSelected.length - 1)) {
                        selected.append(MainPreferencesActivity.CONDITION_KEYS[i]).append(",");
                    } else {
                        selected.append(MainPreferencesActivity.CONDITION_KEYS[i]);
                    }
                }
            } catch (Exception e) {
            }
        }
        activity.units.putString("selected_alert_conditions", selected.toString());
    }
}

package app.weather.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.drabeto.weatheradvanced.view.WidgetPreferencesActivity;

/** Guarda el estilo de widget elegido, actualiza el resumen y cierra el diálogo. */
public final class StyleItemClickListener implements AdapterView.OnItemClickListener {

    public final WidgetPreferencesActivity activity;
    public final Dialog dialog;

    public StyleItemClickListener(WidgetPreferencesActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WidgetPreferencesActivity a = activity;
        // The list position is stored directly as widget_style, so the label array order must
        // match style indexes and the icon order in ConditionIconAdapter.
        a.units.putInt(position, "widget_style");
        a.units.requestRefresh(false);
        // The summary is read back from the settings after the write, so it shows the stored
        // value.
        a.widgetStyleScreen.setSummary(
                a.strings.getLocalizedString(2130903063,
                        2130903064,
                        String.valueOf(a.units.getWidgetBackgroundStyle()))
        );
        a.updateBackgroundPrefVisibility();
        // The dialog is dismissed last, after the preference and the UI have been updated.
        dialog.dismiss();
    }
}

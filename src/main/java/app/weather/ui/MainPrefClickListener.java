/*
 * Each instance is bound to one mode when it is built, and a click runs only that mode's action on
 * the shared MainPreferencesActivity. The unit and widget screens are started for a result with
 * request code 100, and the ringtone picker with 80. Other actions are plain launches, a posted
 * PrefsTask, or PrefsTask work on a new thread.
 */
package app.weather.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.Preference;
import android.util.Log;

import com.drabeto.weatheradvanced.view.MainPreferencesActivity;
import com.drabeto.weatheradvanced.view.ManageLocationsActivity;
import com.drabeto.weatheradvanced.view.UnitPreferencesActivity;
import com.drabeto.weatheradvanced.view.WidgetPreferencesActivity;

/** Clicks a las preferencias de {@code MainPreferencesActivity}: unidades, widgets,
 *  gestión de ubicaciones, acerca de, condiciones de alerta, selector de sonido y el diálogo
 *  informativo de alertas. Todos devuelven {@code false}. */
public final class MainPrefClickListener implements Preference.OnPreferenceClickListener {

    private static final int MODE_UNITS = 0;
    private static final int MODE_WIDGETS = 1;
    private static final int MODE_LOCATIONS = 2;
    private static final int MODE_ABOUT = 3;
    private static final int MODE_ALERT_CONDITIONS = 4;
    private static final int MODE_RINGTONE = 5;

    public final int mode;
    public final MainPreferencesActivity activity;

    public MainPrefClickListener(MainPreferencesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference arg0) {
        MainPreferencesActivity a = activity;
        switch (mode) {
            case MODE_UNITS:
                try {
                    a.startActivityForResult(new Intent(a.getApplicationContext(), UnitPreferencesActivity.class), 100);
                } catch (Exception e) {
                    Log.e("devex_PrefeActivity", e.getMessage(), e);
                }
                break;
            case MODE_WIDGETS:
                try {
                    a.startActivityForResult(new Intent(a.getApplicationContext(), WidgetPreferencesActivity.class), 100);
                } catch (Exception e) {
                    Log.e("devex_PrefeActivity", e.getMessage(), e);
                }
                break;
            case MODE_LOCATIONS:
                try {
                    Intent intent = new Intent(a.getApplicationContext(), ManageLocationsActivity.class);
                    // With NEW_TASK plus CLEAR_TOP, a ManageLocationsActivity already in the task
                    // is reused and the activities above it are closed. The PageIndex extra is 0.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setPackage("com.drabeto.weatheradvanced");
                    intent.putExtra("PageIndex", 0);
                    a.startActivity(intent);
                } catch (Exception e) {
                    Log.e("devex_PrefeActivity", e.getMessage(), e);
                }
                break;
            case MODE_ABOUT:
                // The Handler is created here, so it binds to this thread's looper. The about
                // screen therefore opens after the current click returns.
                new Handler().post(new PrefsTask(a, 0)); // abre AboutActivity
                break;
            case MODE_ALERT_CONDITIONS:
                // A plain thread runs PrefsTask's default mode. That mode reads the stored
                // conditions and then posts mode 1 to show the dialog.
                new Thread(new PrefsTask(a, 2)).start(); // carga las condiciones en segundo plano
                break;
            case MODE_RINGTONE:
                try {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    // The picker's current selection comes from the select_sound setting, with an
                    // empty string when that setting is unset.
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, !(a.units.preferences.getString("select_sound", "").equals(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI)) ? Uri.parse(a.units.preferences.getString("select_sound", "")) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    a.startActivityForResult(intent, RINGTONE_PICKER_REQUEST);
                } catch (Exception e) {
                }
                break;
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                // setCancelable(false) stops back presses from closing the dialog. The positive
                // button hands off to PositiveClickListener mode 0, and the negative one cancels.
                builder.setMessage(a.strings.getString2(2131886151) + "\n").setCancelable(false).setPositiveButton(a.strings.getString2(2131886417), new PositiveClickListener(a, 0));

                builder.setNegativeButton(a.strings.getString2(2131886150), new NegativeClickListener());
                Dialog dialog = builder.create();
                // The dialog is not shown on a finishing activity, whose window is going away.
                if (!a.isFinishing())
                    dialog.show();
                break;
        }
        // Returning false lets the preference framework go on with its own click handling after
        // this action.
        return false;
    }

    private static final int RINGTONE_PICKER_REQUEST = 80;
}

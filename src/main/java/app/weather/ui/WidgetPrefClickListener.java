/*
 * Turns each click on a widget preference into the action fixed by its mode, aimed at the
 * WidgetPreferencesActivity it holds. In the style dialog, ConditionIconAdapter draws the rows and
 * StyleItemClickListener stores the picked position and closes the dialog. The app list modes
 * start AppListActivity for request 1001, and the last mode checks the calendar permission first.
 */
package app.weather.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.view.AppListActivity;
import com.drabeto.weatheradvanced.view.CalListActivity;
import com.drabeto.weatheradvanced.view.WidgetPreferencesActivity;

/** Clicks a preferencias de {@link WidgetPreferencesActivity}:
 *
 *  <ul>
 *    <li>0 – diálogo con la lista de estilos de widget.</li>
 *    <li>1 – abre {@code AppListActivity} para elegir la app de reloj.</li>
 *    <li>2 – abre {@code AppListActivity}.</li>
 *    <li>otro – abre {@code CalListActivity} o pide permiso de calendario.</li>
 *  </ul> */
public final class WidgetPrefClickListener implements Preference.OnPreferenceClickListener {

    private static final int MODE_WIDGET_STYLE = 0;
    private static final int MODE_CLOCK_APP = 1;
    private static final int MODE_CALENDAR_APP = 2;

    public final int mode;
    public final WidgetPreferencesActivity activity;

    public WidgetPrefClickListener(WidgetPreferencesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        WidgetPreferencesActivity a = activity;
        switch (mode) {
            case MODE_WIDGET_STYLE: {
                WidgetPreferencesActivity act = a;
                Dialog dialog = new Dialog(act);
                // The inflated layout must contain a ListView with id widget_styles, which is
                // looked up right after setContentView.
                dialog.setContentView(2131493050);
                dialog.setTitle(act.getString(2131886480));
                dialog.setCanceledOnTouchOutside(false);
                ListView lv = (ListView)dialog.findViewById(R.id.widget_styles);
                String[] styles = act.strings.getStringArray2(2130903063);
                // The adapter's fields are filled after construction because getView reads
                // activity, layoutResource and labels, and the constructor sets none of them. The
                // same row layout id goes to both the constructor and layoutResource.
                ConditionIconAdapter adapter = new ConditionIconAdapter(act, 2131493049, styles);
                adapter.activity = act;
                adapter.layoutResource = 2131493049;
                adapter.labels = styles;
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new StyleItemClickListener(act, dialog));
                // With outside touches disabled, a cancel only dismisses the dialog.
                dialog.setOnCancelListener(new DialogCancelListener());
                if (!act.isFinishing())
                    dialog.show();
                return false;
            }
            case MODE_CLOCK_APP: {
                WidgetPreferencesActivity act = a;
                Intent i = new Intent(act, AppListActivity.class);
                i.setPackage("com.drabeto.weatheradvanced");
                // With FLAG_ACTIVITY_REORDER_TO_FRONT an existing AppListActivity is
                // brought forward instead of stacking a new one.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("isClockApp", true);
                // Modes 1 and 2 share request code 1001. Only the package and the isClockApp extra
                // set to true mark mode 1's intent.
                act.startActivityForResult(i, 1001);
                return false;
            }
            case MODE_CALENDAR_APP: {
                // Sin el extra isClockApp.
                WidgetPreferencesActivity act = a;
                Intent i = new Intent(act, AppListActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                act.startActivityForResult(i, 1001);
                return false;
            }
            default: {
                WidgetPreferencesActivity act = a;
                int permissionCheck = ContextCompat.checkSelfPermission(act.getApplicationContext(), Manifest.permission.READ_CALENDAR);
                // 0 is PackageManager.PERMISSION_GRANTED. When the permission is granted, the
                // calendar list opens directly. Otherwise the system permission prompt is shown
                // with request code 14, and the list is not opened here.
                if (permissionCheck == 0) {
                    Intent intent = new Intent(act, CalListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    act.startActivity(intent);
                } else {
                    ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.READ_CALENDAR}, CALENDAR_PERMISSION_REQUEST);
                }
                // Only this mode returns true, which tells the preference framework the click is
                // fully handled. The other three modes return false.
                return true;
            }
        }
    }

    private static final int CALENDAR_PERMISSION_REQUEST = 14;
}

/*
 * Runs one UI step on a MainActivity, chosen by mode: it stops the pull-to-refresh spinner, closes
 * the progress indicator, or rebuilds the pager. Modes 3 to 7 store a current_fragment value from
 * 0 to 4. They then refill the pager at its current item, using the saved page from prefStore.
 */
package app.weather.ui;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.drabeto.weatheradvanced.view.MainActivity;

/** Tareas de interfaz de {@link MainActivity}; el {@code mode} elige cuál se ejecuta. */
public final class MainActivityTask implements Runnable {

    public final int mode;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity a = activity;
        switch (mode) {
            case 0: // detiene la animación de refresco
                a.swipeRefresh.setRefreshing(false);
                break;

            case 1: // tras la actualización; limpia la marca de cambio de ubicación automática
                a.dismissProgress();
                a.swipeRefresh.setRefreshing(false);
                // The flag is read before it is written, so it is written only when it is
                // currently true. A missing key counts as false.
                if (a.prefStore.preferences.getBoolean("auto_location_setting_change", false)) {
                    a.prefStore.putBoolean("auto_location_setting_change", false);
                }
                break;

            case 2: // error: detiene el refresco y muestra un aviso
                // For a finishing activity, both the toast and the spinner stop are skipped.
                if (!a.isFinishing()) {
                    a.swipeRefresh.setRefreshing(false);
                    Toast.makeText(a.getApplicationContext(), a.strings.getString2(2131886188), Toast.LENGTH_LONG).show();
                }
                break;

            case 3: // current_fragment=0
                // The value is written before fillPager is called. Modes 3 to 5 also re-enable
                // swipe refresh. Modes 6 and 7 leave it unchanged; for example, mode 6 stores 3
                // and refills without touching it.
                a.prefStore.putInt(0, "current_fragment");
                a.fillPager(a.viewPager.getCurrentItem(), a.prefStore.getSavedPage());
                a.swipeRefresh.setEnabled(true);
                a.dismissProgress();
                break;

            case 4: // current_fragment=1
                a.prefStore.putInt(1, "current_fragment");
                a.fillPager(a.viewPager.getCurrentItem(), a.prefStore.getSavedPage());
                a.swipeRefresh.setEnabled(true);
                a.dismissProgress();
                break;

            case 5: // current_fragment=2
                a.prefStore.putInt(2, "current_fragment");
                a.fillPager(a.viewPager.getCurrentItem(), a.prefStore.getSavedPage());
                a.swipeRefresh.setEnabled(true);
                a.dismissProgress();
                break;

            case 6: // current_fragment=3
                a.prefStore.putInt(3, "current_fragment");
                a.fillPager(a.viewPager.getCurrentItem(), a.prefStore.getSavedPage());
                a.dismissProgress();
                break;

            case 7: // current_fragment=4
                a.prefStore.putInt(4, "current_fragment");
                a.fillPager(a.viewPager.getCurrentItem(), a.prefStore.getSavedPage());
                a.dismissProgress();
                break;
            // Mode 8 refills at the current item without writing current_fragment. Any mode above
            // 8 or below 0 refreshes the items instead of refilling.
            case 8:
                a.fillPager(a.viewPager.getCurrentItem(), a.prefStore.getSavedPage());
                a.refreshPager();
                break;
            default:
                a.refreshItems();
                a.refreshPager();
                break;
        }
    }
}

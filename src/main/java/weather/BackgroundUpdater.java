/*
 * Refreshes the weather of saved cities in answer to callbacks from a WeatherViewModel, which the
 * constructor creates and points back at this object. onListLoaded refills the shared
 * SettingsStore singleton's cityWeathers list and may raise an alert for the first city.
 * onCountLoaded walks that list, asks the view model to refresh each city that shouldUpdateNow
 * finds due, and counts the rest. onError and onComplete add to the same counter, and when it
 * equals the list size the saved location is reloaded and the activity redrawn on the UI thread.
 */
package weather;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;
import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.control.AppContext;
import com.drabeto.weatheradvanced.view.MainActivity;
import R.ResourceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* Receives update callbacks from WeatherViewModel, refreshes the stored
 * cities that are due and updates the UI when all of them are done. */
public final class BackgroundUpdater implements WeatherLoadListener {
    public final WeatherViewModel viewModel;
    public final CalendarHelper calendarHelper;
    public final SettingsStore settings;
    public final Context context;
    public final SettingsStore alertSettings;
    public boolean force;
    /**
     * Set when any city in this pass is due; the skip path then leaves the redraw to onError or
     * onComplete.
     */
    public boolean hasUpdate;
    public final Handler handler;
    /**
     * Cities finished in this pass, whether skipped, failed or completed.
     */
    public int processed;
    public final ResourceHelper strings;
    /**
     * Target of the UiRunnable steps; while it is null, no UI step runs.
     */
    public MainActivity activity;
    public final AlertNotifier notifier;

    public BackgroundUpdater(Context context) {
        this.force = false;
        this.hasUpdate = false;
        this.processed = 0;
        this.context = context;
        this.settings = new SettingsStore(context, 9);
        this.calendarHelper = new CalendarHelper(context, 1);
        this.strings = new ResourceHelper(context);
        this.alertSettings = new SettingsStore(context, 11);
        this.notifier = new AlertNotifier(context);
        // Bound to the looper of the thread that builds this updater; the update_error toast is
        // posted here.
        this.handler = new Handler();
        Application application = (Application) context.getApplicationContext();
        ViewModelProvider.AndroidViewModelFactory AndroidViewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
        WeatherViewModel WeatherViewModel = AndroidViewModelFactory.create(WeatherViewModel.class);
        this.viewModel = WeatherViewModel;
        // Registers this object as the view model's callback target. Without it, none of the
        // WeatherLoadListener methods fire.
        WeatherViewModel.listener = this;
    }


    public final void requestLocationPermission() {
        // Once the dont-show-again preference is true, no notice is posted.
        boolean dontShowAgain = this.settings.preferences.getBoolean("location_notice_dontshowagain", false);
        if (dontShowAgain) {
            return;
        }
        // From API 29 background location is a separate permission, so both are requested. This
        // split matches the check in onCountLoaded.
        if (Build.VERSION.SDK_INT >= 29) {
            String title = this.strings.getString2(R.string.location_notice_title);
            String summary = this.strings.getString2(R.string.location_notice_summary);
            PermissionNotifier.showPermissionNotification((AppContext) this.context, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, 17, title, summary);
        } else {
            String title = this.strings.getString2(R.string.location_notice_title);
            String summary = this.strings.getString2(R.string.location_notice_summary);
            PermissionNotifier.showPermissionNotification((AppContext) this.context, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 13, title, summary);
        }
    }

    @Override
    public final void onListLoaded(List list) {
        try {
            // The list is cleared and refilled in place, so the singleton keeps the same list
            // instance.
            SettingsStore store = SettingsStore.getInstance();
            ((ArrayList) store.cityWeathers).clear();
            SettingsStore store2 = SettingsStore.getInstance();
            ((ArrayList) store2.cityWeathers).trimToSize();
            SettingsStore store3 = SettingsStore.getInstance();
            ((ArrayList) store3.cityWeathers).addAll(list);
            // Runs before the empty check, so even an empty load requests a refresh.
            this.alertSettings.requestRefresh(true);
            if (list.size() <= 0) {
                return;
            }
            this.notifier.updateStatusBar();
            SettingsStore settingsStore = this.settings;
            String conditions = settingsStore.preferences.getString("selected_alert_conditions", "shower,thunderstorm,tornado,wind,dust,storm,sand_storm");
            // The "Weather alerts" switch (on by default) turns every alert off.
            if (!settingsStore.preferences.getBoolean("enableAlert", true)) return;
            // Only the first city is checked. The check is a substring search in the comma-joined
            // string, so an icon also matches inside an entry, e.g. "sand" inside "sand_storm".
            if (!conditions.contains(((CityWeather) list.get(0)).getCurrentWeather().getIcon())) return;
            int conditionCode = this.alertSettings.getIconResource(((CityWeather) list.get(0)).getCurrentWeather().getIcon());
            long updateTime = ((CityWeather) list.get(0)).getCurrentWeather().getTime();
            String condition = ((CityWeather) list.get(0)).getCurrentWeather().getIcon();
            String name = ((CityWeather) list.get(0)).getLocationName();
            // Any exception here, such as a missing current weather, is swallowed after the shared
            // list has already been replaced.
            this.notifier.sendWeatherAlert(updateTime, condition, name, conditionCode);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onCountLoaded(int i) {
        // The counter and the flag are reset before each pass, as the updater is reused. onError and
        // onComplete raise the counter and compare it with the list size to detect the last city.
        this.processed = 0;
        this.hasUpdate = false;
        Iterator it;
        try {
            it = ((ArrayList) SettingsStore.getInstance().cityWeathers).iterator();
        } catch (Exception e) {
            // If the list cannot be read, the pass ends with the counter at zero and no redraw.
            Log.e("devex_BGUpdateService", e.getMessage(), e);
            return;
        }
        while (it.hasNext()) {
            try {
                CityWeather city = (CityWeather) it.next();
                if (shouldUpdateNow(city.getCurrentWeather().getTime(), this.force)) {
                    this.hasUpdate = true;
                    // Other cities, and the default city when automatic location is off, refresh
                    // at their stored location.
                    if (!city.isDefaultLocation()) {
                        this.viewModel.refreshWeather(city);
                    } else if (!this.settings.isAutoLocationEnabled()) {
                        this.viewModel.refreshWeather(city);
                    } else {
                        boolean permitted;
                        if (Build.VERSION.SDK_INT >= 29) {
                            int grant = ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_BACKGROUND_LOCATION");
                            permitted = grant == 0;
                        } else {
                            int grant = ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION");
                            permitted = grant == 0;
                        }
                        if (!permitted) {
                            // Without the permission, the default city still refreshes at its
                            // stored location. The permission notice is then posted unless
                            // suppressed.
                            this.viewModel.refreshWeather(city);
                            this.requestLocationPermission();
                        } else {
                            // With the permission, the refresh goes through a LocationController.
                            // The SettingsStore built from this updater and the city is set as its
                            // logger before requestLocation is called.
                            LocationController locationHelper = new LocationController(this.context);
                            locationHelper.logger = new SettingsStore(this, city, 10, false);
                            locationHelper.requestLocation();
                        }
                    }
                } else {
                    // Example: with three cities and none due, processed goes 1, 2, 3, and at 3
                    // with hasUpdate false, step 1 redraws the activity.
                    this.processed++;
                    if (this.processed == ((ArrayList) SettingsStore.getInstance().cityWeathers).size() && !this.hasUpdate) {
                        Activity activity = this.activity;
                        if (activity != null) {
                            activity.runOnUiThread(new UiRunnable(this, 1));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("devex_BGUpdateService", e.getMessage(), e);
                // A list changed under the loop ends it; any other failing city counts as an
                // error, and the loop goes on with the rest.
                if (e instanceof java.util.ConcurrentModificationException) return;
                onError(e.getMessage());
            }
        }
    }

    /**
     * j is the last update in epoch seconds. Unforced, a city is due when it is older than
     * update_interval minutes: with the default "30", an age of 1900 seconds gives true and 1800
     * gives false. Forced, it is due only when older than 900 seconds. A non-numeric interval
     * throws and yields false.
     */
    public final boolean shouldUpdateNow(long j, boolean z) {
        try {
            if (!z) {
                return (System.currentTimeMillis() / 1000) - j > Integer.parseInt(this.settings.preferences.getString("update_interval", "30")) * 60L;
            }
            /* forced update within 15 minutes of the last one: show the error toast instead */
            if (((System.currentTimeMillis() / 1000) - j) <= 900) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e2) {
                    Log.e("devex_UpdateJob", e2.getMessage(), e2);
                }
                // Step 2 prepares a looper on the new thread and posts step 4 to handler, which
                // shows the update_error toast and requests a refresh. Each recent city in a
                // forced pass starts its own thread.
                new Thread(new UiRunnable(this, 2)).start();
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("devex_shouldUpdateNow", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Does nothing; a pass is counted only through onError, onComplete and the skip path.
     */
    @Override
    public final void onUpdated() {
    }

    @Override
    public final void onError(String str) {
        try {
            this.processed++;
            // str is unused. Because the count is compared for equality with the list size at
            // callback time, the final step runs once, when the last city finishes.
            if (this.processed != ((ArrayList) SettingsStore.getInstance().cityWeathers).size()) {
            } else {
                this.viewModel.loadSavedLocation();
                Activity activity = this.activity;
                if (activity != null) {
                    activity.runOnUiThread(new UiRunnable(this, 0));
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onComplete(long j) {
        try {
            this.processed++;
            // Counts the same way onError does; j is unused. Step 3 does the same UI work as step
            // 0: it stops the refresh indicator, restores the page and refreshes the pager.
            if (this.processed != ((ArrayList) SettingsStore.getInstance().cityWeathers).size()) {
            } else {
                this.viewModel.loadSavedLocation();
                Activity activity = this.activity;
                if (activity != null) {
                    activity.runOnUiThread(new UiRunnable(this, 3));
                }
            }
        } catch (Exception ignored) {
        }
    }
}

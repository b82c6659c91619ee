/*
 * Reacts to system broadcasts and one custom action by refreshing widget state, tracking battery
 * data and starting weather reloads. onReceive first creates, from the application context, any
 * helper that is still null, so each is built once per receiver instance and then reused. It then
 * compares the action with each known value in turn. Reload work is wrapped in a ReceiverTask or
 * ContextTask and posted to a Handler rather than run inline.
 */
package weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;

import app.messaging.SettingsStore;
import R.ResourceHelper;
import app.runnables.ContextTask;
import app.weather.db.WeatherNetworkCallback;

/**
 * Broadcast receiver
 */
public final class WeatherReceiver extends BroadcastReceiver {

    //<editor-fold desc="fields">
    public BackgroundUpdater updater;
    public AlertNotifier scheduler;
    public SettingsStore settings;
    public SettingsStore widgetSettings;
    public ResourceHelper dataRefresher;
    public WeatherNetworkCallback locations;
    public Handler handler;
    //</editor-fold>

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A broadcast without an action is ignored, and no helper is created for it.
        if (intent.getAction() != null) {
            Context appContext = context.getApplicationContext();
            if (this.updater == null) {
                this.updater = new BackgroundUpdater(appContext);
            }
            if (this.scheduler == null) {
                this.scheduler = new AlertNotifier(appContext);
            }
            if (this.settings == null) {
                this.settings = new SettingsStore(appContext, 9);
            }
            if (this.locations == null) {
                this.locations = new WeatherNetworkCallback(appContext);
            }
            if (this.handler == null) {
                // A Handler built with no arguments binds to the looper of the thread calling
                // onReceive, so posted tasks run on that thread.
                this.handler = new Handler();
            }
            if (this.dataRefresher == null) {
                this.dataRefresher = new ResourceHelper(appContext);
            }
            if (this.widgetSettings == null) {
                this.widgetSettings = new SettingsStore(appContext, 11);
            }
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK) || intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                widgetSettings.requestRefresh(false);
                // The auto-update task is posted to run 100 ms later rather than at once.
                handler.postDelayed(new ReceiverTask(this, 0), 100);
            }
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                widgetSettings.requestRefresh(false);
            }
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int batteryLevel = -1;
                if (level >= 0 && scale > 0) {
                    // The level is scaled to a percentage; for example, level 45 with scale 50
                    // gives 90. Missing or invalid extras leave it at -1.
                    batteryLevel = (level * 100) / scale;
                }
                // A value is written, and a refresh requested, only when it differs from what
                // settings last held, so repeated identical broadcasts cause no writes.
                if (batteryLevel != settings.getBatteryLevel()) {
                    this.settings.putInt(batteryLevel, "battery_level");
                    this.widgetSettings.requestRefresh(false);
                }
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                if (status != settings.getBatteryStatus()) {
                    this.settings.putInt(status, "battery_status");
                    this.widgetSettings.requestRefresh(false);
                }
            }
            if (intent.getAction().equals("com.drabeto.weatheradvanced.ENFORCE_SERVICE_UPDATE")) {
                intent.getIntExtra("PageIndex", -1);
                // With an empty connection message the forced reload is posted. Otherwise a
                // ContextTask is posted and a refresh is requested with true.
                if (this.locations.getConnectionMessage().isEmpty()) {
                    handler.post(new ReceiverTask(this, 1));
                } else {
                    handler.post(new ContextTask(10, this, context));
                    this.widgetSettings.requestRefresh(true);
                }
            }
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                scheduler.updateStatusBar();
            }
        }
    }
}

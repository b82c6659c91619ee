/*
 * Runnable that performs one of several UI, startup or background actions on a single target
 * object, chosen by kind when run() is called. The target is stored as a plain Object and cast
 * inside each branch, so the kind and the target's type must match or run() throws
 * ClassCastException. Most branches are a single call; kind 8 wires up broadcast receiving at app
 * start, kind 9 runs a blocking database query, and kinds 14 to 25 refresh one widget class each.
 */
package app.runnables;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.widget.HorizontalScrollView;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import com.drabeto.weatheradvanced.control.AppContext;
import com.drabeto.weatheradvanced.view.MainActivity;
import com.drabeto.weatheradvanced.view.MainPreferencesActivity;
import com.drabeto.weatheradvanced.view.Widget2x1;
import com.drabeto.weatheradvanced.view.Widget4x1;
import com.drabeto.weatheradvanced.view.Widget4x1Cal;
import com.drabeto.weatheradvanced.view.Widget4x1Cur;
import com.drabeto.weatheradvanced.view.Widget4x2Cal;
import com.drabeto.weatheradvanced.view.Widget4x2Fct;
import com.drabeto.weatheradvanced.view.Widget4x2FctCal;
import com.drabeto.weatheradvanced.view.Widget4x2LC;
import com.drabeto.weatheradvanced.view.Widget4x3;
import com.drabeto.weatheradvanced.view.Widget4x3Cal;
import com.drabeto.weatheradvanced.view.Widget4x3LC;
import com.drabeto.weatheradvanced.view.Widget4x3LCCal;

import app.weather.db.LocationDao;
import app.weather.db.WeatherDatabaseQuery;
import app.weather.ui.BaseAdActivity;
import app.weather.ui.ClockView;
import app.weather.ui.LocationsAdapter;
import app.weather2.GeocodeCallback;
import weather.NotificationChannels;
import weather.RefreshViewModel;
import weather.ResultCallback;
import weather.WeatherReceiver;
import weather.WeatherUtils;

import java.util.List;


public final class TaskRunner implements Runnable {
    // selects which action run() performs on the target
    public final int kind;
    public final Object target;

    /**
     * Arguments come target first, kind second; nothing checks that they agree.
     */
    public TaskRunner(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.target;
        switch (this.kind) {
            // Start-up wiring on the AppContext: the start intent and filter are stored on the
            // context, and the receiver is registered before the start broadcast is sent so that
            // its filter, which includes ACTION_APP_START, is already active; then a refresh is
            // requested and the update job scheduled.
            case 8:
                AppContext appContext = (AppContext) obj;
                appContext.getClass();
                appContext.startIntent = new Intent("com.drabeto.weatheradvanced.ACTION_APP_START");
                appContext.startIntent.addFlags(32);
                appContext.intentFilter = new IntentFilter();
                appContext.intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
                appContext.intentFilter.addAction("android.intent.action.TIME_TICK");
                appContext.intentFilter.addAction("android.intent.action.SCREEN_ON");
                appContext.intentFilter.addAction("android.intent.action.TIME_SET");
                appContext.intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
                appContext.intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
                appContext.intentFilter.addAction("com.drabeto.weatheradvanced.ACTION_APP_START");
                appContext.intentFilter.addAction("com.drabeto.weatheradvanced.ENFORCE_SERVICE_UPDATE");
                appContext.intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
                // From API level 34 registration goes through the NotificationChannels helper;
                // older levels register directly with no permission and a Handler bound to the
                // calling thread's looper, which new Handler() needs to exist on that thread.
                if (Build.VERSION.SDK_INT >= 34) {
                    NotificationChannels.registerReceiver(appContext, new WeatherReceiver(), appContext.intentFilter);
                } else {
                    appContext.registerReceiver(new WeatherReceiver(), appContext.intentFilter, null, new Handler());
                }
                appContext.settings.requestRefresh(false);
                WeatherUtils.scheduleUpdateJob(appContext);
                // Restricting the intent to this app's own package keeps the broadcast from
                // reaching other apps.
                appContext.startIntent.setPackage(appContext.getPackageName());
                appContext.sendBroadcast(appContext.startIntent);
                return;
            // Loads a list through a blocking Room call on the database held by the view model's
            // helper and hands it to the listener; the thread running this branch waits for the
            // query.
            case 9:
                RefreshViewModel refreshViewModel = (RefreshViewModel) obj;
                refreshViewModel.getClass();
                try {
                    ResultCallback resultCallback = refreshViewModel.listener;
                    GeocodeCallback geocodeCallback = refreshViewModel.dbHelper;
                    resultCallback.onResult((List) DBUtil.performBlocking((RoomDatabase) ((LocationDao) geocodeCallback.holder).database, true, false, new WeatherDatabaseQuery(2)));
                    return;
                } catch (Exception e) {
                    ResultCallback resultCallback2 = refreshViewModel.listener;
                    e.getMessage();
                    resultCallback2.getClass();
                    return;
                }
            // Request code 100 is the code the activity's result callback receives back for the
            // preferences screen.
            case 10:
                BaseAdActivity baseAdActivity = (BaseAdActivity) obj;
                baseAdActivity.getClass();
                baseAdActivity.startActivityForResult(new Intent(baseAdActivity.getApplicationContext(), MainPreferencesActivity.class), 100);
                return;
            // Sets the clock's frame delay to 10 and starts a new thread running the clock view;
            // the thread is stored on the view before it starts.
            case 11:
                int mode = MainActivity.mode;
                ClockView clockView = (ClockView) obj;
                clockView.frameDelay = 10L;
                Thread thread = new Thread(clockView);
                clockView.thread = thread;
                thread.start();
                return;
            case 12:
                ((LocationsAdapter) obj).notifyDataSetChanged();
                return;
            // Resets the scroll view to its top-left origin.
            case 13:
                ((HorizontalScrollView) obj).scrollTo(0, 0);
                return;
            // Kinds 14 to 25 each refresh every instance of one widget class, passing that
            // widget's own stored context; kinds 22 and 23 also pass a stored boolean flag.
            case 14:
                Widget2x1 widget2x1 = (Widget2x1) obj;
                widget2x1.updateAllWidgets(widget2x1.context);
                return;
            case 15:
                Widget4x1 widget4x1 = (Widget4x1) obj;
                widget4x1.updateAllWidgets(widget4x1.appContext);
                return;
            case 16:
                Widget4x1Cal widget4x1Cal = (Widget4x1Cal) obj;
                widget4x1Cal.updateAllWidgets(widget4x1Cal.context);
                return;
            case 17:
                Widget4x1Cur widget4x1Cur = (Widget4x1Cur) obj;
                widget4x1Cur.updateAllWidgets(widget4x1Cur.appContext);
                return;
            case 18:
                Widget4x2Cal widget4x2Cal = (Widget4x2Cal) obj;
                widget4x2Cal.updateAllWidgets(widget4x2Cal.appContext);
                return;
            case 19:
                Widget4x2Fct widget4x2Fct = (Widget4x2Fct) obj;
                widget4x2Fct.updateAllWidgets(widget4x2Fct.appContext);
                return;
            case 20:
                Widget4x2FctCal widget4x2FctCal = (Widget4x2FctCal) obj;
                widget4x2FctCal.updateAllWidgets(widget4x2FctCal.appContext);
                return;
            case 21:
                Widget4x2LC widget4x2LC = (Widget4x2LC) obj;
                widget4x2LC.updateAllWidgets(widget4x2LC.appContext);
                return;
            case 22:
                Widget4x3 widget4x3 = (Widget4x3) obj;
                widget4x3.updateAllWidgets(widget4x3.appContext, widget4x3.suppressProgress);
                return;
            case 23:
                Widget4x3Cal widget4x3Cal = (Widget4x3Cal) obj;
                widget4x3Cal.updateAllWidgets(widget4x3Cal.appContext, widget4x3Cal.isUpdating);
                return;
            case 24:
                Widget4x3LC widget4x3LC = (Widget4x3LC) obj;
                widget4x3LC.updateAllWidgets(widget4x3LC.appContext);
                return;
            case 25:
                Widget4x3LCCal widget4x3LCCal = (Widget4x3LCCal) obj;
                widget4x3LCCal.updateAllWidgets(widget4x3LCCal.appContext);
                return;
            default:
                // Kinds 0 to 7, 26 and above ran library internals that nothing in the app posts.
                return;
        }
    }
}

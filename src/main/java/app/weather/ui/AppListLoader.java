/*
 * Builds the list of apps a user can pick as the clock or calendar target and hands it to an
 * adapter. Kind 0 does the slow part: it queries the package manager, sorts the results by label
 * and puts a "no app" placeholder first. It turns each result into an AppEntry, pre-checks the
 * stored choice and keeps the list in activity.apps. It then posts a kind 1 loader to the UI
 * thread, which wraps activity.apps in an AppListAdapter, sets it on the list view and hides the
 * progress indicator, so kind 1 must run only after kind 0 has filled activity.apps.
 */
package app.weather.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import app.messaging.SettingsStore;
import com.drabeto.weatheradvanced.view.AppListActivity;
import model.AppEntry;
import weather.PackageLabelComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppListLoader implements Runnable
{
    /**
     * Chooses the branch in run: 0 loads the app list, and any other value binds the loaded list
     * to the list view.
     */
    public final int kind;
    public final AppListActivity activity;

    public AppListLoader(AppListActivity activity, int kind)
    {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        AppListActivity activity = this.activity;
        switch (this.kind)
        {
            case 0:
                ArrayList list = null;
                try
                {
                    // One query finds every activity that shows in the launcher, the other every
                    // activity declaring the calendar app category; the list named clockApps is
                    // the launcher list.
                    final Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
                    final Intent calendarIntent = new Intent("android.intent.action.MAIN", null);
                    calendarIntent.addCategory("android.intent.category.APP_CALENDAR");
                    launcherIntent.addCategory("android.intent.category.LAUNCHER");
                    final PackageManager packageManager = activity.getPackageManager();
                    // MATCH_ALL is passed as the query flags for both lists, so both are filtered the
                    // same way.
                    List clockApps = packageManager.queryIntentActivities(launcherIntent, PackageManager.MATCH_ALL);
                    List calendarApps = packageManager.queryIntentActivities(calendarIntent, PackageManager.MATCH_ALL);
                    try
                    {
                        // Placeholder entries that stand for "no app"
                        ResolveInfo calendarNone = new ResolveInfo();

                        // The placeholder's package is "do.nothing", which later keeps it from
                        // loading an icon; the clock and calendar lists each get their own
                        // ResolveInfo object.
                        ActivityInfo calendarNoneActivity = new ActivityInfo();
                        calendarNoneActivity.name = "DoNothing";
                        calendarNoneActivity.packageName = "do.nothing";
                        calendarNoneActivity.icon = 0;

                        ApplicationInfo calendarNoneApp = new ApplicationInfo();
                        calendarNoneApp.processName = "do.nothing";

                        calendarNoneActivity.applicationInfo = calendarNoneApp;
                        calendarNone.activityInfo = calendarNoneActivity;
                        calendarNone.labelRes = 2131886150;
                        calendarNone.icon = 0;

                        ResolveInfo clockNone = new ResolveInfo();

                        ActivityInfo clockNoneActivity = new ActivityInfo();
                        clockNoneActivity.name = "DoNothing";
                        clockNoneActivity.packageName = "do.nothing";
                        clockNoneActivity.icon = 0;

                        ApplicationInfo clockNoneApp = new ApplicationInfo();
                        clockNoneApp.processName = "do.nothing";

                        clockNoneActivity.applicationInfo = clockNoneApp;
                        clockNone.activityInfo = clockNoneActivity;
                        clockNone.labelRes = 2131886150;
                        clockNone.icon = 0;

                        try
                        {
                            if (clockApps != null)
                            {
                                final Context applicationContext = activity.getApplicationContext();
                                // Sorting happens before the placeholders are inserted, so they
                                // stay at index 0 of each list; if sorting throws, the error is
                                // logged and the lists keep their query order.
                                Collections.sort(clockApps, new PackageLabelComparator(applicationContext));
                            }
                            if (calendarApps != null)
                            {
                                final Context applicationContext = activity.getApplicationContext();
                                Collections.sort(calendarApps, new PackageLabelComparator(applicationContext));
                            }
                        }
                        catch (Exception ex) {
                            Log.e("wxapp_FillApps", "", ex);
                        }
                        if (calendarApps != null)
                        {
                            calendarApps.add(0, calendarNone);
                        }
                        if (clockApps != null)
                        {
                            clockApps.add(0, clockNone);
                        }
                    }
                    catch (Exception ex) {
                        Log.e("wxapp_FillApps", "", ex);
                    }

                    // Entries from both lists go into this one list. When the activity is choosing
                    // a calendar app, calendar-category apps come first and all launcher apps
                    // follow; when choosing a clock app, only launcher apps are listed.
                    ArrayList list2 = new ArrayList();
                    if (calendarApps != null && !activity.clockApp)
                    {
                        for (ResolveInfo info : (List<ResolveInfo>) calendarApps)
                        {
                            try
                            {
                                final AppEntry entry = new AppEntry();

                                ActivityInfo activityInfo = info.activityInfo;
                                entry.processName = activityInfo.applicationInfo.processName;
                                entry.packageName = activityInfo.packageName;
                                entry.activityName = activityInfo.name;

                                entry.label = info.loadLabel(packageManager).toString();

                                // The placeholder gets no icon, since it has no real package to
                                // load one from.
                                String packageName = info.activityInfo.packageName;
                                if (packageName != null)
                                {
                                    if (!packageName.equals("do.nothing"))
                                    {
                                        entry.icon = info.loadIcon(packageManager);
                                    }
                                }

                                // The stored activity class is matched against this one,
                                // ignoring case, to pre-check the current choice.
                                if (activity.prefStore.getCalendarAppClass().equalsIgnoreCase(info.activityInfo.name))
                                {
                                    entry.selected = true;
                                }

                                // Skips an entry equal to one already added, as AppEntry's
                                // equality judges it; any exception while building one entry is
                                // logged and drops only that entry.
                                if (!list2.contains(entry))
                                {
                                    list2.add(entry);
                                }
                            }
                            catch (Exception ex) {
                                Log.e("wxapp_FillApps", ex.getMessage(), ex);
                            }
                        }
                    }
                    if (clockApps != null)
                    {
                        for (ResolveInfo info : (List<ResolveInfo>) clockApps)
                        {
                            try
                            {
                                final AppEntry entry = new AppEntry();

                                ActivityInfo activityInfo = info.activityInfo;
                                entry.processName = activityInfo.applicationInfo.processName;
                                entry.packageName = activityInfo.packageName;
                                entry.activityName = activityInfo.name;

                                entry.label = info.loadLabel(packageManager).toString();

                                String packageName = info.activityInfo.packageName;
                                if (packageName != null)
                                {
                                    if (!packageName.equals("do.nothing"))
                                    {
                                        entry.icon = info.loadIcon(packageManager);
                                    }
                                }

                                // In clock mode an entry is checked when its activity class
                                // matches the stored clock class. Otherwise launcher apps are
                                // matched against the stored calendar class, so the current
                                // calendar choice is checked whichever list it came from.
                                if (activity.clockApp)
                                {
                                    if (activity.prefStore.getClockAppClass().equalsIgnoreCase(info.activityInfo.name))
                                    {
                                        entry.selected = true;
                                    }
                                }
                                else if (activity.prefStore.getCalendarAppClass().equalsIgnoreCase(info.activityInfo.name))
                                {
                                    entry.selected = true;
                                }

                                if (!list2.contains(entry))
                                {
                                    list2.add(entry);
                                }
                            }
                            catch (Exception ex) {
                                Log.e("wxapp_FillApps", ex.getMessage(), ex);
                            }
                        }
                    }

                    list = list2;
                }
                catch (Exception ex) {
                    Log.e("wxapp_getApps", "", ex);
                }
                activity.apps = list;
                // The adapter must be set on the UI thread, so binding is posted there as a kind 1
                // loader after activity.apps is assigned.
                activity.runOnUiThread(new AppListLoader(activity, 1));
                return;
            default:
                ArrayList list3 = activity.apps;
                boolean clockApp = activity.clockApp;
                // The adapter's fields are set one by one because its constructor only passes the
                // context, layout and list to ArrayAdapter. showClockApp copies the activity's
                // mode, so clicks save to the clock keys or to the calendar keys.
                AppListAdapter appListadapter = new AppListAdapter(activity, 2131492901, list3);
                appListadapter.activity = activity;
                appListadapter.layoutRes = 2131492901;
                appListadapter.items = list3;
                appListadapter.showClockApp = clockApp;
                final Context applicationContext = activity.getApplicationContext();
                appListadapter.settings = new SettingsStore(applicationContext, 9);
                activity.appListView.setAdapter(appListadapter);
                activity.hideProgress();
                return;
        }
    }
}

/*
 * Loads the device's calendars and shows them as a checkable list in CalListActivity, in two steps
 * chosen by action. Action 0 queries the calendar provider, turns each row into a
 * CalendarEventSummary, stores the list in the activity's calendars field and then posts action 1
 * to the UI thread. Action 1 wraps that list in a mode-0 CalendarMoonAdapter, attaches it to the
 * activity's list view, warns when the list is empty and dismisses the progress indicator. Action
 * 1 reads calendars, so it must run after action 0.
 */
package app.weather.ui;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import calendar.CalendarEventSummary;
import app.messaging.SettingsStore;

import com.drabeto.weatheradvanced.view.CalListActivity;

import java.util.ArrayList;

import weather.CalendarHelper;

public final class CalendarLoaderTask implements Runnable {
    public final int action;
    public final CalListActivity activity;

    public CalendarLoaderTask(CalListActivity calListActivity, int i) {
        this.action = i;
        this.activity = calListActivity;
    }

    @Override
    public final void run() {
        CalListActivity calListActivity = this.activity;
        Context applicationContext;
        switch (this.action) {
            case 0:
                int i = CalListActivity.DEFAULT_VALUE;
                applicationContext = calListActivity.getApplicationContext();
                CalendarHelper calendarHelper = new CalendarHelper(applicationContext, 0);
                ArrayList arrayList = new ArrayList();

                // Zero is PackageManager.PERMISSION_GRANTED; without the calendar permission the
                // list stays empty and action 1 shows the empty-list toast.
                if (ContextCompat.checkSelfPermission(applicationContext, "android.permission.READ_CALENDAR") == 0) {
                    Cursor cursor = null;
                    try {
                        // Rows are sorted by account name, which the adapter needs so that each
                        // account header appears once above its run of calendars.
                        cursor = applicationContext.getContentResolver().query(
                                CalendarContract.Calendars.CONTENT_URI,
                                new String[]{"_id", "account_name", "calendar_displayName", "ownerAccount"},
                                null, null, "account_name");
                        CalendarEventSummary cursorToSummary;
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                // moveToNext sits after the try, so a row that fails to convert
                                // is skipped and the next row is read.
                                try {
                                    cursorToSummary = calendarHelper.cursorToSummary(cursor);
                                    arrayList.add(cursorToSummary);
                                } catch (Exception e) {
                                }
                                cursor.moveToNext();
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        Log.e("wxapp_getEventCalendars", e.getMessage(), e);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }

                // Stored before action 1 is posted, so the UI step sees the finished list.
                calListActivity.calendars = arrayList;
                calListActivity.runOnUiThread(new CalendarLoaderTask(calListActivity, 1));
                return;
            default:
                calListActivity.getClass();
                CalendarMoonAdapter calendarMoonAdapter = new CalendarMoonAdapter(calListActivity, 2131492904, calListActivity.calendars);
                // The three-argument constructor only sets mode 0, so host, layout, items and
                // extra are filled in here, and getView and CalendarCheckListener read them.
                calendarMoonAdapter.host = calListActivity;
                calendarMoonAdapter.layoutResId = 2131492904;
                calendarMoonAdapter.items = calListActivity.calendars;
                // CalendarCheckListener casts this extra to SettingsStore to save the selected
                // calendar ids.
                calendarMoonAdapter.extra = new SettingsStore(calListActivity.getApplicationContext(), 9);
                calListActivity.calendarList.setAdapter(calendarMoonAdapter);
                // Zero rows covers both a missing permission and a device with no calendars.
                if (calendarMoonAdapter.getCount() == 0) {
                    Toast.makeText(calListActivity, calListActivity.strings.getString2(2131886399), Toast.LENGTH_LONG).show();
                }
                calListActivity.dismissProgress();
                return;
        }


    }
}

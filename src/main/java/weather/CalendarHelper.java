/*
 * Reads events and calendars from the Android Calendar Provider and formats event, date and alarm
 * times for display. getCalendarEvents queries event instances between two millisecond bounds.
 * When the comma-joined "event_calendars" preference is set, it limits the query to those calendar
 * ids. Each row becomes a CalendarEvent through cursorToEvent, which reads columns by the position
 * of that query's projection. cursorToSummary uses the same preference to mark a calendar
 * selected. The formatters take the 12- or 24-hour choice from the constructor's SettingsStore,
 * while use24HourClock and getNextAlarmText read system settings.
 */
package weather;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.forecast.db.CityWeather;
import app.forecast.db.DayWeather;
import app.messaging.SettingsStore;
import calendar.CalendarEvent;
import calendar.CalendarEventSummary;
import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.control.AppContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/* Reads events from the Android Calendar Provider, formats event and
 * next-alarm times, and provides date/time formatting helpers. */
public final class CalendarHelper {
    public final Context context;

    public final SettingsStore settings;

    /**
     * Every value of dummy takes the same path: the context is kept and a SettingsStore is built
     * from it.
     */
    public CalendarHelper(Context context, int dummy) {
        switch (dummy) {
            case 1:
                this.context = context;
                this.settings = new SettingsStore(context, 9);
                break;
            default:
                this.context = context;
                this.settings = new SettingsStore(context, 9);
                break;
        }
    }

    public static CalendarEvent cursorToEvent(Cursor cursor) {
        // Defaults are set first, so a read that throws leaves the later fields at zero or empty
        // while earlier fields keep what was read.
        CalendarEvent event = new CalendarEvent();
        event.id = 0L;
        event.title = "";
        event.begin = 0L;
        event.end = 0L;
        event.location = "";
        event.allDay = 0;
        try {
            // Columns are read by position, matching the projection in getCalendarEvents:
            // event_id, title, eventLocation, begin, end, allDay, calendar_id.
            event.id = cursor.getLong(0);
            event.title = cursor.getString(1);
            event.location = cursor.getString(2);
            event.begin = cursor.getLong(3);
            event.end = cursor.getLong(4);
            event.allDay = cursor.getInt(5);
            cursor.getInt(6);
        } catch (Exception e) {
            Log.e("devex_cursorToEvent", e.getMessage(), e);
        }
        return event;
    }

    /**
     * The calendar of a forecast time given in epoch seconds, shown in the given zone.
     */
    public Calendar getCalendar(Context context, long seconds, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(secondsToMillis(seconds));
        // Setting the zone after the instant keeps the instant; only field values such as hour and
        // day move to the given zone.
        calendar.setTimeZone(timeZone);
        return calendar;
    }

    /**
     * Asks the widgets to redraw, so calendar widgets show the changed events.
     */
    public void refresh() {
        this.settings.requestRefresh(false);
    }

    public static long secondsToMillis(long codeEpoch) {
        // Example: 1,700,000,000 seconds become 1,700,000,000,000 ms.
        return codeEpoch * 1000;
    }

    public static long parseTime(String str, String str2, TimeZone timeZone) {
        try {
            // Locale.US makes month and day names in the pattern parse as English whatever the
            // device language. The result is epoch milliseconds, or 0 on any failure, so 0 also
            // marks an unparseable string. For example, "12:30" with "HH:mm" in UTC gives
            // 45,000,000.
            DateFormat format = new SimpleDateFormat(str2, Locale.US);
            format.setTimeZone(timeZone);
            return format.parse(str).getTime();
        } catch (Exception e) {
            Log.e("devex_ServiceTime", e.getMessage(), e);
            return 0L;
        }
    }

    public static boolean isActiveNow(CityWeather city, TimeZone timeZone) {
        // Without daily data, the answer falls back to whether the current icon name lacks
        // "night".
        if (city.getDailyWeather().getData().size() <= 0) {
            return !city.getCurrentWeather().getIcon().contains("night");
        }
        // Epoch time is the same in every zone, so timeZone does not change this value. The range
        // is half-open: with sunrise 1000 and sunset 5000, 4999 gives true and 5000 gives false.
        long currentTime = Calendar.getInstance(timeZone).getTimeInMillis() / 1000;
        long sunrise = ((DayWeather) city.getDailyWeather().getData().get(0)).getSunriseTime();
        long sunset = ((DayWeather) city.getDailyWeather().getData().get(0)).getSunsetTime();
        return currentTime >= sunrise && currentTime < sunset;
    }

    public CalendarEventSummary cursorToSummary(Cursor cursor) {
        SettingsStore settings = this.settings;
        CalendarEventSummary summary = new CalendarEventSummary();
        summary.id = 0L;
        summary.displayName = "";
        summary.accountName = "";
        summary.selected = false;
        try {
            summary.id = cursor.getLong(0);
            // Commas are replaced because the stored calendar filter is a comma-joined list. A
            // null account or calendar name throws, leaving summary.selected false.
            summary.accountName = cursor.getString(1).replace(",", ":");
            summary.displayName = cursor.getString(2).replace(",", ":");
            cursor.getString(3).replace(",", ":");
            // Each stored entry is compared with the id as text, ignoring case. Example: with
            // "3,7", calendar 7 is selected, and calendar 5 is returned unselected.
            if (settings.preferences.getString("event_calendars", null) != null) {
                boolean matched = false;
                for (String str : settings.preferences.getString("event_calendars", null).split(",")) {
                    if (str.equalsIgnoreCase(String.valueOf(summary.id))) {
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    return summary;
                }
            }
            /* no calendar filter set, or this calendar is in it */
            summary.selected = true;
        } catch (Exception e) {
            Log.e("devex_cursorToEvent", e.getMessage(), e);
        }
        return summary;
    }

    public ArrayList getCalendarEvents(long j, long j2) {
        SettingsStore settings = this.settings;
        ArrayList<CalendarEvent> arrayList = new ArrayList<>();
        // Without READ_CALENDAR, no query runs: a permission notification is posted and the empty
        // list is returned.
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.READ_CALENDAR") != 0) {
            String title = context.getString(R.string.notification_channel_calendars);
            String summary = context.getString(R.string.request_calendars_permission);
            PermissionNotifier.showPermissionNotification((AppContext) this.context, new String[]{"android.permission.READ_CALENDAR"}, 14, title, summary);
            return arrayList;
        }
        Uri uri = CalendarContract.Instances.CONTENT_URI;
        String[] projection = {"event_id", "title", "eventLocation", "begin", "end", "allDay", "calendar_id"};
        Cursor cursor = null;
        try {
            try {
                ContentResolver contentResolver = this.context.getContentResolver();
                Uri.Builder builder = uri.buildUpon();
                // The two bounds are appended as path segments, the form the Instances URI takes
                // for a begin and end time in milliseconds.
                ContentUris.appendId(builder, j);
                ContentUris.appendId(builder, j2);
                Uri eventsUri = builder.build();
                if (settings.preferences.getString("event_calendars", null) == null) {
                    cursor = contentResolver.query(eventsUri, projection, null, null, "begin ASC");
                } else {
                    // The selection holds one placeholder per stored id, and the ids themselves
                    // are the arguments. Example: "2,5,9" gives ((calendar_id = ?) OR (calendar_id
                    // = ?) OR (calendar_id = ?)); a single id gives ((calendar_id = ?)).
                    StringBuilder sb = new StringBuilder("((calendar_id = ?))");
                    String[] calendarIds = settings.preferences.getString("event_calendars", null).split(",");
                    if (calendarIds.length > 1) {
                        sb = new StringBuilder("((calendar_id = ?) OR (");
                    }
                    int i = 1;
                    // Each pass adds one placeholder. The last one closes both parentheses instead
                    // of opening a new group.
                    while (i < calendarIds.length) {
                        if (i < calendarIds.length - 1) {
                            sb.append("calendar_id");
                            sb.append(" = ?) OR (");
                        } else {
                            sb.append("calendar_id");
                            sb.append(" = ?))");
                        }
                        i++;
                    }
                    cursor = contentResolver.query(eventsUri, projection, sb.toString(), calendarIds, "begin" + " ASC");
                }
                // A null or empty cursor adds nothing; otherwise rows arrive ordered by begin
                // time.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The loop ends through moveToNext. If that call throws, the caught
                    // exception stops the loop and the rows read so far are kept.
                    while (!cursor.isAfterLast()) {
                        try {
                            arrayList.add(cursorToEvent(cursor));
                            cursor.moveToNext();
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
                // A failing query or read is logged and the cursor closed, and the rows collected
                // so far are still returned.
                Log.e("devex_getCalendarEvents", e2.getMessage(), e2);
                if (cursor != null) {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            return arrayList;
        } catch (Throwable th) {
            // Throwables that are not Exceptions reach here: the cursor is closed and the
            // throwable is rethrown.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * begin and end are epoch milliseconds. A timed event starting today reads as the today label
     * with both times. One starting tomorrow shows its end time, or a dated end when the end falls
     * on another day of the month. Otherwise the event shows start date with either end date or
     * end time. Example: tomorrow 9:00 to 10:30 in 24-hour form gives the tomorrow label, then
     * "9:00 - 10:30".
     */
    public String formatEventTime(long begin, long end, boolean allDay) {
        Calendar now = Calendar.getInstance();
        Calendar beginCal = Calendar.getInstance();
        beginCal.setTimeInMillis(begin);
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(end);
        if (!allDay) {
            // Days are counted from the epoch in each calendar's own zone, so "today" and
            // "tomorrow" hold across month and year ends.
            if (dayNumber(beginCal) == dayNumber(now)) {
                String time24 = this.settings.is24HourFormat()
                        ? new SimpleDateFormat("H:mm", Locale.getDefault()).format(beginCal.getTime())
                        : new SimpleDateFormat("h:mm a", Locale.getDefault()).format(beginCal.getTime());
                String time24End = this.settings.is24HourFormat()
                        ? new SimpleDateFormat("H:mm", Locale.getDefault()).format(endCal.getTime())
                        : new SimpleDateFormat("h:mm a", Locale.getDefault()).format(endCal.getTime());
                return context.getString(R.string.today) + " " + time24 + " - " + time24End;
            }
            if (dayNumber(beginCal) - dayNumber(now) == 1) {
                String beginTime = this.settings.is24HourFormat()
                        ? new SimpleDateFormat("H:mm", Locale.getDefault()).format(beginCal.getTime())
                        : new SimpleDateFormat("h:mm a", Locale.getDefault()).format(beginCal.getTime());
                // Field 5 is Calendar.DAY_OF_MONTH, so only the day of the month is compared.
                if (beginCal.get(5) != endCal.get(5)) {
                    String endDate = this.settings.is24HourFormat()
                            ? new SimpleDateFormat("E, d MMM H:mm", Locale.getDefault()).format(endCal.getTime())
                            : new SimpleDateFormat("E, d MMM h:mm a", Locale.getDefault()).format(endCal.getTime());
                    String string = this.context.getString(R.string.tomorrow);
                    return string + " " + beginTime + " - " + endDate;
                }
                String endTime = this.settings.is24HourFormat()
                        ? new SimpleDateFormat("H:mm", Locale.getDefault()).format(endCal.getTime())
                        : new SimpleDateFormat("h:mm a", Locale.getDefault()).format(endCal.getTime());
                String string2 = this.context.getString(R.string.tomorrow);
                return string2 + " " + beginTime + " - " + endTime;
            }
            if (beginCal.get(5) != endCal.get(5)) {
                String startDate = this.settings.is24HourFormat()
                        ? new SimpleDateFormat("E, d MMM H:mm", Locale.getDefault()).format(beginCal.getTime())
                        : new SimpleDateFormat("E, d MMM h:mm a", Locale.getDefault()).format(beginCal.getTime());
                String endDate = this.settings.is24HourFormat()
                        ? new SimpleDateFormat("E, d MMM H:mm", Locale.getDefault()).format(endCal.getTime())
                        : new SimpleDateFormat("E, d MMM h:mm a", Locale.getDefault()).format(endCal.getTime());
                return startDate + " - " + endDate;
            }
            String endTime = this.settings.is24HourFormat()
                    ? new SimpleDateFormat("H:mm", Locale.getDefault()).format(endCal.getTime())
                    : new SimpleDateFormat("h:mm a", Locale.getDefault()).format(endCal.getTime());
            String startDate = this.settings.is24HourFormat()
                    ? new SimpleDateFormat("E, d MMM H:mm", Locale.getDefault()).format(beginCal.getTime())
                    : new SimpleDateFormat("E, d MMM h:mm a", Locale.getDefault()).format(beginCal.getTime());
            return startDate + " - " + endTime;
        } else {
            // The start is numbered as a UTC day while now stays local, so an all-day start at UTC
            // midnight of today's date matches local today; end is not used.
            beginCal.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (dayNumber(beginCal) == dayNumber(now)) {
                return this.context.getString(R.string.allday) + ": " + this.context.getString(R.string.today);
            } else if (dayNumber(beginCal) - dayNumber(now) == 1) {
                return this.context.getString(R.string.allday) + ": " + this.context.getString(R.string.tomorrow);
            } else {
                String day = new SimpleDateFormat("E, d MMM", Locale.getDefault()).format(beginCal.getTime());
                return this.context.getString(R.string.allday) + ": " + day;
            }
        }
    }

    /** Days since the epoch in the calendar's own time zone. */
    private static long dayNumber(Calendar cal) {
        // floorDiv rounds instants before the epoch down. Example: at UTC+1 without DST,
        // 82,800,000 ms (23:00 UTC on day 0) plus 3,600,000 is 86,400,000, which is day 1, local
        // midnight.
        return Math.floorDiv(cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET), 86400000L);
    }

    public String dateFormatPattern() {
        SettingsStore settings = this.settings;
        // Compact patterns drop zero padding: 9:05 on March 3 in 24-hour form gives "Mar 3, 9:05"
        // rather than "Mar 03, 09:05" in an English locale.
        boolean is24 = settings.is24HourFormat();
        if (settings.isCompactDateFormat()) {
            if (is24) {
                return "MMM d, H:mm";
            }
            return "MMM d, h:mm a";
        }
        if (is24) {
            return "MMM dd, HH:mm";
        }
        return "MMM dd, hh:mm a";
    }

    /* Falls back to the AlarmManager's next alarm clock when the
     * system's formatted next-alarm setting is missing. */
    public String getNextAlarmText() {
        Context context = this.context;
        String formatted = "";
        try {
            // If this read throws, formatted stays empty rather than null, so the empty string is
            // returned with no fallback. Any non-null value is returned as read.
            formatted = Settings.System.getString(context.getContentResolver(), "next_alarm_clock_formatted");
        } catch (Exception e) {
        }
        String nextAlarm = formatted;
        if (formatted == null) {
            try {
                nextAlarm = Settings.System.getString(context.getContentResolver(), "next_alarm_formatted");
                // "alarm" is the ALARM_SERVICE name.
                AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
                if (alarmManager != null) {
                    AlarmManager.AlarmClockInfo nextAlarmClock = alarmManager.getNextAlarmClock();
                    String text = "";
                    if (nextAlarmClock != null) {
                        long triggerTime = nextAlarmClock.getTriggerTime();
                        SimpleDateFormat dateFormat;
                        if (this.settings.is24HourFormat()) {
                            dateFormat = new SimpleDateFormat("E H:mm", Locale.getDefault());
                        } else {
                            dateFormat = new SimpleDateFormat("E h:mm a", Locale.getDefault());
                        }
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(triggerTime);
                        text = dateFormat.format(cal.getTime());
                    }
                    // The alarm clock's own formatted time takes priority over
                    // next_alarm_formatted. When both are missing, the result is empty rather than
                    // null. Without an alarm manager, next_alarm_formatted is returned as read,
                    // which may be null.
                    if (!text.isEmpty()) {
                        nextAlarm = text;
                    } else if (nextAlarm == null) {
                        nextAlarm = "";
                    }
                }
            } catch (Exception e2) {
                Log.e("devex_nextAlarm", e2.getMessage(), e2);
                return "";
            }
        }
        return nextAlarm;
    }

    public boolean use24HourClock() {
        Context context = this.context;
        try {
            // Only a trimmed "24" gives true, so "12" or any other stored value gives false. A
            // missing setting defers to the system's 24-hour check, and a failure gives false.
            String timeSetting = Settings.System.getString(context.getContentResolver(), "time_12_24");
            if (timeSetting == null) {
                return android.text.format.DateFormat.is24HourFormat(context);
            }
            if (timeSetting.trim().equals("24")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e("devex_is24HourFormat", e.getMessage(), e);
            return false;
        }
    }
}

/*
 * Formats one instant, held in calendar with its time zone, as clock text or by a caller's date
 * pattern. It follows the user's 24-hour and leading-zero preferences, read from the default
 * shared preferences at construction. For 12-hour patterns ending in " a", the text is usually
 * rebuilt as the time without the marker plus getAmPm(), which uses the US marker when the
 * localized one is longer than three characters. formatPattern can also shorten the pattern when
 * the compact-date setting is on. The no-argument constructor leaves every field null or false, so
 * those fields must be assigned before any format call.
 */
package weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeFormatter {
    /**
     * Its settings.isCompactDateFormat() turns on the shortened patterns in formatPattern.
     */
    public CalendarHelper settings;
    public boolean use24Hour;
    public boolean removeLeadingZero;
    /**
     * Supplies the instant and the time zone for every SimpleDateFormat built here; the locale
     * field, not the calendar, picks the language.
     */
    public Calendar calendar;
    public Locale locale;

    public final String getAmPm() {
        // The 24-hour clock has no marker, so the empty string is returned.
        if (this.use24Hour) {
            return "";
        }
        // Example: a localized marker longer than three characters is replaced by "AM" or "PM"
        // from Locale.US, while a marker such as "AM" (two characters) is kept.
        SimpleDateFormat simpleDateFormat;
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("a", this.locale);
        simpleDateFormat2.setTimeZone(this.calendar.getTimeZone());
        // Long localized AM/PM markers fall back to the US ones
        if (simpleDateFormat2.format(this.calendar.getTime()).length() > 3) {
            simpleDateFormat = new SimpleDateFormat("a", Locale.US);
            simpleDateFormat.setTimeZone(this.calendar.getTimeZone());
        } else {
            simpleDateFormat = simpleDateFormat2;
        }
        return simpleDateFormat.format(this.calendar.getTime());
    }

    public final String formatPattern(String string2) {
        String string3 = string2;
        // Compact mode drops leading zeros: "dd/MM/yyyy HH:mm" becomes "d/M/yyyy H:mm". The
        // lookbehinds keep "MMM-" and "MMM/" month names intact.
        if (this.settings.settings.isCompactDateFormat()) {
            string3 = string2.replace("dd", "d").replace("/MM/", "/M/").replace("-MM-", "-M-")
                    .replace(".MM.", ".M.").replaceAll("(?<!M)MM-", "M-").replaceAll("(?<!M)MM/", "M/").replace("HH", "H").replace("hh", "h");
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(string3, this.locale);
        simpleDateFormat.setTimeZone(this.calendar.getTimeZone());
        // Only patterns ending in " a" are checked. The length test measures the whole formatted
        // text, so "h:mm a" giving "9:05 AM" (7 characters) takes the rebuild path and gets its
        // marker from getAmPm().
        if (string3.endsWith(" a")) {
            if (simpleDateFormat.format(this.calendar.getTime()).length() > 3) {
                String withoutMarker = string3.replace(" a", "");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(withoutMarker, this.locale);
                simpleDateFormat2.setTimeZone(this.calendar.getTimeZone());
                return simpleDateFormat2.format(this.calendar.getTime()) + " " + this.getAmPm();
            }
            return simpleDateFormat.format(this.calendar.getTime());
        }
        return simpleDateFormat.format(this.calendar.getTime());
    }

    public final String formatTime() {
        // Example: with removeLeadingZero set and the 12-hour clock the pattern is "h:mm a"; with
        // it cleared and the 24-hour clock it is "HH:mm".
        String pattern = this.removeLeadingZero ? (this.use24Hour ? "H:mm" : "h:mm a") : (this.use24Hour ? "HH:mm" : "hh:mm a");
        String result;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, this.locale);
        simpleDateFormat.setTimeZone(this.calendar.getTimeZone());
        // Output from "h:mm a" or "hh:mm a" always has more than three characters, so this branch
        // always rebuilds the text as the time, a space, and getAmPm().
        if (pattern.endsWith(" a")) {
            if (simpleDateFormat.format(this.calendar.getTime()).length() > 3) {
                pattern = pattern.replace(" a", "");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(pattern, this.locale);
                simpleDateFormat2.setTimeZone(this.calendar.getTimeZone());
                result = simpleDateFormat2.format(this.calendar.getTime()) + " " + this.getAmPm();
            } else {
                result = simpleDateFormat.format(this.calendar.getTime());
            }
        } else {
            result = simpleDateFormat.format(this.calendar.getTime());
        }
        return result;
    }

    /**
     * This uses the same choice of pattern as formatTime, without the marker. Example: 14:05 on
     * the 12-hour clock with leading zeros kept gives "02:05".
     */
    public final String formatTimeWithoutAmPm() {
        String pattern = this.removeLeadingZero ? (this.use24Hour ? "H:mm" : "h:mm") : (this.use24Hour ? "HH:mm" : "hh:mm");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, this.locale);
        simpleDateFormat.setTimeZone(this.calendar.getTimeZone());
        return simpleDateFormat.format(this.calendar.getTime());
    }

    public TimeFormatter() {
    }

    public TimeFormatter(Context context, long l) {
        // When the keys are missing, the defaults are the 12-hour clock and leading zeros removed.
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        context.getSharedPreferences("app_preference", 0);
        this.settings = new CalendarHelper(context, 1);
        this.use24Hour = defaultPreferences.getBoolean("use_24_hrs_format", false);
        this.removeLeadingZero = defaultPreferences.getBoolean("remove_leading_zero", true);
        // The calendar starts in the device's default time zone, and formatting uses the default
        // locale.
        this.calendar = Calendar.getInstance(Locale.getDefault());
        this.calendar.setTimeInMillis(l);
        this.locale = Locale.getDefault();
    }

    public TimeFormatter(Context context, long l, TimeZone timeZone) {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        context.getSharedPreferences("app_preference", 0);
        this.settings = new CalendarHelper(context, 1);
        this.use24Hour = defaultPreferences.getBoolean("use_24_hrs_format", false);
        this.removeLeadingZero = defaultPreferences.getBoolean("remove_leading_zero", true);
        this.calendar = Calendar.getInstance(Locale.getDefault());
        this.calendar.setTimeInMillis(l);
        // Setting the zone after the millis keeps the same instant and changes only the zone used
        // for display.
        this.calendar.setTimeZone(timeZone);
        this.locale = Locale.getDefault();
    }

    public TimeFormatter(Context context, long l, TimeZone timeZone, Locale locale) {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        context.getSharedPreferences("app_preference", 0);
        this.settings = new CalendarHelper(context, 1);
        this.use24Hour = defaultPreferences.getBoolean("use_24_hrs_format", false);
        this.removeLeadingZero = defaultPreferences.getBoolean("remove_leading_zero", true);
        // Here the given locale drives both the calendar and the formatting.
        this.calendar = Calendar.getInstance(locale);
        this.calendar.setTimeInMillis(l);
        this.calendar.setTimeZone(timeZone);
        this.locale = locale;
    }
}

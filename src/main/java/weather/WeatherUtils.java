/*
 * Static helpers for UI and background code. They locate an installed clock or calendar activity
 * from fixed candidate tables, build and apply locales, format numbers, estimate a dew point, read
 * consent bit strings and schedule the update job. applyAppLanguage picks a locale from stored
 * preferences, builds it with buildLocale and passes it to applyLocale, whose returned Context the
 * caller has to use. The finder methods write the matched app's label into a SettingsStore the
 * first time they succeed.
 */
package weather;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import app.messaging.SettingsStore;

import com.drabeto.weatheradvanced.control.UpdateService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Another Utility class
 */
public abstract class WeatherUtils {

    //<editor-fold desc="fields">

    public static final String[][] clockApps = {
            {"HTC Alarm ClockDT", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
            {"Standard Alarm ClockDT", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
            {"Froyo Nexus Alarm ClockDT", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
            {"Moto Blur Alarm ClockDT", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
            {"Samsung Galaxy S", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
            {"Android default Clock", "com.android.alarmclock", "com.android.alarmclock.AlarmClock"},
            {"Android default Clock2", "com.android.deskclock", "com.android.deskclock.DeskClock"},
            {"LG Alarm Clock", "com.lge.clock", "com.lge.clock.DefaultAlarmClockActivity"},
            {"Sony Ericsson Xperia Z", "com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock"},
            {"Samsung Galaxy Tab S", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.TabletClockPackage"},
    };

    /**
     * Each row holds a label, a package and an activity class. findCalendarApp tries the rows from
     * top to bottom, so an earlier row wins when several apps are installed.
     */
    public static final String[][] calendarApps = {
            {"Froyo or greater", "com.google.android.calendar", "com.android.calendar.LaunchActivity"},
            {"Less than Froyo", "com.android.calendar", "com.android.calendar.LaunchActivity"},
            {"Android 4 Cal", "com.android.calendar", "com.android.calendar.AllInOneActivity"},
            {"Samsung Cal", "com.samsung.android.calendar", "com.android.calendar.AllInOneActivity"},
            {"Android 5 Cal", "com.google.android.calendar", "com.android.calendar.AllInOneCalendarActivity"},
    };
    //</editor-fold>

    //<editor-fold desc="methods">
    public static String[][] findCalendarApp(Context context, SettingsStore settingsStore) {
        // getActivityInfo throws when the component is absent, and any exception moves the loop on
        // to the next row. Null is returned when no row matches.
        for (int i = 0; i < calendarApps.length; i++) {
            try {
                String packageName = calendarApps[i][1];
                String className = calendarApps[i][2];
                PackageManager pm = context.getPackageManager();
                PackageItemInfo activityInfo = pm.getActivityInfo(new ComponentName(packageName, className), 0);
                String[][] calendar = {{calendarApps[i][0], calendarApps[i][1], calendarApps[i][2]}};
                String name = settingsStore.preferences.getString("cal_app_name", "");
                // The label is stored only when none is saved yet, so a name already recorded is
                // kept.
                if (name.equals("")) {
                    settingsStore.putString("cal_app_name", activityInfo.loadLabel(pm).toString());
                }
                return calendar;
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }

    /**
     * Same search as findCalendarApp, over clockApps, recording the label under clock_app_name.
     * The deskclock package appears twice with different classes, and each row is probed.
     */
    public static String[][] findClockApp(Context context, SettingsStore settingsStore) {
        for (int i = 0; i < clockApps.length; i++) {
            try {
                String packageName = clockApps[i][1];
                String className = clockApps[i][2];
                PackageManager pm = context.getPackageManager();
                PackageItemInfo activityInfo = pm.getActivityInfo(new ComponentName(packageName, className), 0);
                String[][] clock = {{clockApps[i][0], clockApps[i][1], clockApps[i][2]}};
                String name = settingsStore.preferences.getString("clock_app_name", "");
                if (name.equals("")) {
                    settingsStore.putString("clock_app_name", activityInfo.loadLabel(pm).toString());
                }
                return clock;
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }

    /**
     * Starts from the default locale, so unset fields carry over: with a default of en-US,
     * buildLocale("fr", "") keeps the region and gives fr-US. An ill-formed code or a null region
     * throws inside the try and yields null.
     */
    public static Locale buildLocale(String code, String region) {
        try {
            Locale.Builder builder = new Locale.Builder();
            builder.setLocale(Locale.getDefault());
            builder.setLanguage(code);
            if (!region.isEmpty()) {
                builder.setRegion(region);
            }
            return builder.build();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the system display density and truncates, so 10 dp at density 2.625 gives 26 px rather
     * than 26.25.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The # pattern prints no grouping and no fraction, so 12345 becomes 12345.
     */
    public static String formatInt(int val) {
        return new DecimalFormat("#").format(val);
    }

    public static String formatDouble(String format, double val) {
        String v;
        try {
            // The longest pattern is replaced first, because replacing # first would turn #.##
            // into three separate %.0f specifiers. For example, #.#° with 21.46 becomes %.1f° and
            // prints 21.5°, with the decimal separator taken from the default locale. A format
            // that String.format rejects gives an empty string.
            v = String.format(format.replace("#.##", "%.2f")
                    .replace("#.#", "%.1f")
                    .replace("#", "%.0f"), val);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            v = "";
        }
        return v;
    }

    public static String formatDoubleSafe(String format, double val) {
        try {
            // Same translation as formatDouble, but a rejected format falls back to the plain
            // value, so 21.46 gives 21.46.
            return String.format(format.replace("#.##", "%.2f")
                    .replace("#.#", "%.1f")
                    .replace("#", "%.0f"), val);
        } catch (IllegalArgumentException e) {
            String v = String.valueOf(val);
            return v;
        }
    }

    public static int computeDewPoint(double temperature, double windSpeed, double humidity) {
        int dewPoint;
        double delta;
        // Magnus formula
        dewPoint = (int) Math.round(Math.exp(temperature / (237.7f + temperature) * 17.27f) * (humidity * 6.105f) * 0.33
                + temperature - windSpeed * 0.7 - 4.0);
        // The raw estimate is then clamped to within 6 of the temperature: at 20, a raw value of
        // 30 becomes 26 and a raw 10 becomes 14.
        delta = dewPoint - temperature;
        if (delta > 6) {
            dewPoint = (int) Math.round(temperature + 6);
        } else if (delta < -6) {
            dewPoint = (int) Math.round(temperature - 6);
        }
        return dewPoint;
    }

    public static String getLanguageCode() {
        try {
            String country;
            String language;
            if (Locale.getDefault() != null) {
                language = Locale.getDefault().getLanguage().toLowerCase();
                country = Locale.getDefault().getCountry().toLowerCase();
            } else {
                language = Resources.getSystem().getConfiguration().locale.getLanguage().toLowerCase();
                country = Resources.getSystem().getConfiguration().locale.getCountry().toLowerCase();
            }
            // Only Taiwan gets a region suffix: zh-TW gives zh-tw while zh-CN gives zh. Any
            // exception falls back to en.
            if (country.equals("tw")) {
                return language + "-" + country;
            } else {
                return language;
            }
        } catch (Exception e) {
            return "en";
        }
    }

    /**
     * purposes is read as one character per purpose, counted from 1, with '1' meaning granted. For
     * "1011", purpose 2 reads '0' and fails, and purpose 5 is past the end and fails. A null
     * string fails. purpose must be at least 1, since 0 indexes -1 and throws.
     */
    public static boolean hasPurposeConsent(int purpose, String purposes) {
        if (purposes == null) {
            return false;
        }
        if (purposes.length() < purpose) {
            return false;
        }
        return purposes.charAt(purpose - 1) == '1';
    }

    /**
     * Every listed purpose must be granted and the vendor flag must be true. The first denied
     * purpose is logged and ends the check, and an empty list returns the vendor flag alone.
     */
    public static boolean hasConsentForAll(List<Integer> purposesIds, String purposesStatus, boolean isVendorConsent) {
        for (int purpose : purposesIds) {
            if (!hasPurposeConsent(purpose, purposesStatus)) {
                Log.i("wxapp_ads", "hasConsentFor: denied for purpose #" + purpose);
                return false;
            }
        }
        return isVendorConsent;
    }

    /**
     * Each purpose passes either through its interest bit together with isVendorInterest or
     * through its consent bit together with isVendorConsent. With interests "11", purposes "10"
     * and vendor interest true, purpose 2 passes through the interest bit. An empty list returns
     * true.
     */
    public static boolean hasConsentOrInterestForAll(List<Integer> purposesIds, String purposesStatus, String interestsStatus, boolean isVendorConsent, boolean isVendorInterest) {
        for (int purpose : purposesIds) {
            boolean isLI = hasPurposeConsent(purpose, interestsStatus) && isVendorInterest;
            boolean isConsent = hasPurposeConsent(purpose, purposesStatus) && isVendorConsent;
            if (!(isLI || isConsent)) {
                Log.i("wxapp_ads", "hasConsentOrLegitimateInterestFor: denied for #" + purpose);
                return false;
            }
        }
        return true;
    }

    /**
     * Reads app_language, defaulting to the current default language, and builds a locale only
     * when it differs from the current default. Otherwise, or after any exception, the current
     * default itself is reapplied.
     */
    public static Context applyAppLanguage(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences prefs = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
        String lang = sp.getString("app_language", Locale.getDefault().getLanguage());
        Locale locale = null;
        try {
            if (lang != null && !lang.equals("")) {
                if (lang.contains("-")) {
                    // A value like zh-rTW splits into zh and rTW. A region longer than two
                    // characters loses its first character, which gives TW.
                    String[] items = lang.split("-");
                    if (items.length > 1) {
                        String language = items[0];
                        String region = items[1];
                        if (region.length() > 2) {
                            region = region.substring(1);
                        }
                        if (!Locale.getDefault().getLanguage().equalsIgnoreCase(language) || !Locale.getDefault().getCountry().equalsIgnoreCase(region)) {
                            if (!region.equals("") && !language.equals("")) {
                                locale = WeatherUtils.buildLocale(language, region);
                            }
                        }
                    }
                } else {
                    if (!Locale.getDefault().getLanguage().equalsIgnoreCase(lang)) {
                        locale = WeatherUtils.buildLocale(lang, "");
                    }
                }
            } else {
                // When the stored value is empty and is_geocoder is set, the system locale is
                // taken and saved back. It is saved as language-rCOUNTRY for IQ, BR, CN and TW,
                // and as the bare language otherwise.
                if (prefs.getBoolean("is_geocoder", false)) {
                    String language;
                    String country;
                    try {
                        language = Resources.getSystem().getConfiguration().locale.getLanguage();
                        try {
                            country = Resources.getSystem().getConfiguration().locale.getCountry();
                        } catch (Exception e) {
                            country = "";
                        }
                    } catch (Exception e) {
                        language = "";
                        country = "";
                    }
                    if (language != null && country != null && (country.equalsIgnoreCase("IQ") ||
                            country.equalsIgnoreCase("BR") || country.equalsIgnoreCase("CN") ||
                            country.equalsIgnoreCase("TW"))) {
                        locale = buildLocale(language, country);
                        language = language + "-r" + country;
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("app_language", language);
                        editor.apply();
                    } else if (language != null) {
                        locale = buildLocale(language, "");
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("app_language", language);
                        editor.apply();
                    }
                }
            }
        } catch (Exception ex) {
            // Just ignore
        }
        if (locale != null) {
            return applyLocale(context, locale);
        }
        return applyLocale(context, Locale.getDefault());
    }

    /**
     * Schedules job id 0xFF for UpdateService. From Android N it is a single run no sooner than 60
     * seconds away; below N it is a periodic run every 60 seconds. Scheduling again with the same
     * id replaces the pending job, and a missing scheduler or any exception is silently skipped.
     */
    public static void scheduleUpdateJob(Context context) {
        try {
            ComponentName serviceName = new ComponentName(context, UpdateService.class);
            JobInfo.Builder builder = new JobInfo.Builder(0xFF, serviceName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMinimumLatency(60 * 1000);
            } else {
                builder.setPeriodic(60 * 1000); // 1 minute
            }
            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            if (scheduler != null) {
                scheduler.schedule(builder.build());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets the JVM default locale first. On Android N and later it returns a new Context built
     * from the updated configuration. Older versions update the existing resources in place and
     * return the same context. A null locale returns the context untouched.
     */
    public static Context applyLocale(Context context, Locale locale) {
        if (locale != null) {
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Configuration configuration = context.getResources().getConfiguration();
                configuration.setLocale(locale);
                configuration.setLayoutDirection(locale);
                return context.createConfigurationContext(configuration);
            } else {
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                configuration.setLayoutDirection(locale);
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return context;
    }
    //</editor-fold>
}

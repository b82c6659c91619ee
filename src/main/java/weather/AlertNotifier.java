/*
 * Builds and posts the status-bar notifications: a weather alert gated by the user's selected
 * conditions and a twelve-hour timestamp, and an ongoing current-temperature notification for the
 * first saved city. sendWeatherAlert and sendTemperatureNotification both end in postNotification.
 * On Android O and later it picks a channel by the ongoing flag; on older releases it falls back
 * to NotificationCompat defaults. updateStatusBar reads the city list from the SettingsStore
 * singleton, derives icon, title, temperature and time, and either posts the temperature
 * notification or cancels it. Alert state persists in alertPrefs between calls: the last alert
 * time in seconds and the last alerted condition.
 */
package weather;

import app.text.TextJoiner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.store.BitmapHelper;
import app.messaging.SettingsStore;
import app.forecast.db.CityWeather;

import com.drabeto.weatheradvanced.view.MainActivity;

import R.ResourceHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public final class AlertNotifier {
    public final Context context;
    public final CalendarHelper weatherHelper;
    public final ResourceHelper resources;
    public final SettingsStore statusBarPrefs;
    /**
     * Backs the alert and status-bar switches and the temperature unit, plus the persisted
     * alert_warning_time (seconds) and alert_warning_condition that suppress repeat alerts.
     */
    public final SettingsStore alertPrefs;

    public AlertNotifier(Context context) {
        this.context = context;
        this.weatherHelper = new CalendarHelper(context, 1);
        this.resources = new ResourceHelper(context);
        this.statusBarPrefs = new SettingsStore(context, 11);
        this.alertPrefs = new SettingsStore(context, 9);
    }

    /**
     * Posts one notification under notificationId, replacing any earlier one with the same id;
     * ongoing picks both the channel and the sticky flag. Any exception, such as an icon load
     * failure, is logged and nothing is posted.
     */
    public final void postNotification(int smallIconRes, String title, String body, int notificationId, Intent intent, int largeIconRes, int badgeNumber, boolean showBadge, boolean enableVibration, boolean enableSound, Uri soundUri, AudioAttributes audioAttributes, boolean autoCancel, boolean ongoing) {
        Context context = this.context;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int primaryColor = Color.parseColor("#a1a1a1");

            // From API 26 a channel is required. Both channels are built and configured on every
            // call, but only the one matching ongoing is registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannels.doNothing();
                NotificationChannel advancedChannel = NotificationChannels.createAdvChannel(context.getString(2131886405));
                NotificationChannels.doNothing();
                NotificationChannel alertChannel = NotificationChannels.createAlertChannel(context.getString(2131886119));

                advancedChannel.setDescription(context.getString(2131886404));
                alertChannel.setDescription(context.getString(2131886118));

                advancedChannel.setShowBadge(showBadge);
                alertChannel.setShowBadge(showBadge);

                // With no sound picked the channels keep the default sound.
                if (enableSound) {
                    if (soundUri != null) {
                        advancedChannel.setSound(soundUri, audioAttributes);
                        alertChannel.setSound(soundUri, audioAttributes);
                    }
                } else {
                    NotificationChannels.silenceChannel(advancedChannel);
                    NotificationChannels.silenceChannel(alertChannel);
                }

                advancedChannel.enableVibration(enableVibration);
                NotificationChannels.disableLights(advancedChannel);
                alertChannel.enableVibration(enableVibration);
                NotificationChannels.disableLights(alertChannel);

                Notification.Builder builder;
                // createNotificationChannel on an existing channel only updates its name and
                // description, so the sound, vibration and badge choices here take effect only
                // when the channel is first created.
                if (ongoing) {
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(advancedChannel);
                    }
                    builder = NotificationChannels.newAdvBuilder(context);
                } else {
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(alertChannel);
                    }
                    builder = NotificationChannels.newAlertBuilder(context);
                }

                // Using notificationId as the request code keeps the alert (210) and temperature
                // (200) PendingIntents apart; FLAG_UPDATE_CURRENT refreshes the extras of an
                // existing one.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The alert passes 1 and the temperature notification passes 0.
                builder.setNumber(badgeNumber);
                builder.setContentIntent(pendingIntent);
                builder.setContentTitle(title);
                builder.setContentText(body);
                builder.setSmallIcon(smallIconRes);
                builder.setTicker(title);
                builder.setOngoing(ongoing);
                builder.setAutoCancel(autoCancel);
                builder.setLargeIcon(BitmapHelper.loadLargeIcon(context, largeIconRes, primaryColor));

                if (notificationManager != null) {
                    Notification newNotification = builder.build();
                    notificationManager.notify(notificationId, newNotification);
                }
            } else {
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                builder.setNumber(badgeNumber);
                builder.setContentIntent(pendingIntent);
                builder.setContentTitle(title);
                builder.setContentText(body);
                builder.setSmallIcon(smallIconRes);
                builder.setTicker(title);
                builder.setOngoing(ongoing);
                builder.setAutoCancel(autoCancel);

                // Before O, sound and vibration come from defaults flags: 1 is
                // Notification.DEFAULT_SOUND and 2 is DEFAULT_VIBRATE. With sound on, no URI and
                // vibration on, flags is 3; with a chosen URI and vibration on, flags is 2 and the
                // URI is set directly.
                int flags = 0;
                if (enableSound) {
                    if (soundUri == null) {
                        flags = 1;
                    } else {
                        builder.setSound(soundUri);
                    }
                }
                if (enableVibration) {
                    flags |= 2;
                }
                builder.setDefaults(flags);

                builder.setLargeIcon(BitmapHelper.loadLargeIcon(context, largeIconRes, primaryColor));

                if (notificationManager != null) {
                    Notification compatNotification = builder.build();
                    notificationManager.notify(notificationId, compatNotification);
                }
            }

            System.gc();
        } catch (Exception e) {
            Log.e("app_Notification", e.getMessage(), e);
        }
    }

    /**
     * Posts alert 210 only when condition is among the user's selected conditions, differs from
     * the last alerted condition, and timestamp is newer than the stored alert time. timestamp is
     * in epoch seconds: it is multiplied by 1000 for formatting and compared with stored seconds.
     */
    public final void sendWeatherAlert(long timestamp, String condition, String description, int iconRes) {
        Context context = this.context;
        CalendarHelper weatherHelper = this.weatherHelper;
        SettingsStore alertPrefs = this.alertPrefs;

        try {
            // Tapping the alert opens MainActivity on page 0, and CLEAR_TOP removes activities
            // stacked above an existing instance.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setPackage("com.drabeto.weatheradvanced");
            intent.putExtra("PageIndex", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Read once here. The reset and the update below write only to storage, so every
            // comparison in this call uses this value.
            long lastAlertTime = alertPrefs.preferences.getLong("alert_warning_time", 0);

            weatherHelper.getClass();
            String formattedTime = new TimeFormatter(context, timestamp * 1000L).formatPattern(weatherHelper.dateFormatPattern());

            // 43200 seconds is 12 hours. Example: stored 1,000,000 and timestamp 1,043,200 give a
            // gap of exactly 43,200, so the stored time is cleared to 0 for later calls.
            long threshold = 43200L;
            if (timestamp - lastAlertTime >= threshold) {
                SharedPreferences.Editor editor = alertPrefs.preferences.edit();
                editor.putLong("alert_warning_time", 0L);
                editor.apply();
            }

            String title = this.resources.getStringByName(condition);
            String defaultConditions = "shower,thunderstorm,tornado,wind,dust,storm,sand_storm";
            // The selection is a comma-separated list, and with nothing saved the seven defaults
            // apply. Entries are trimmed and lowercased before the case-insensitive match, so "
            // Wind " selects wind.
            String[] conditionsArray = alertPrefs.preferences.getString("selected_alert_conditions", defaultConditions).split(",");

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            for (int i = 0; i < conditionsArray.length; i++) {
                if (!condition.equalsIgnoreCase(conditionsArray[i].trim().toLowerCase(Locale.getDefault())))
                    continue;

                String currentWarningCondition = alertPrefs.preferences.getString("alert_warning_condition", "");
                // Repeats of the last alerted condition are skipped however much time has passed.
                // In this method only alerting a different condition changes the stored value; the
                // 12-hour reset clears the time, not the condition.
                if (condition.equals(currentWarningCondition.toLowerCase(Locale.getDefault())))
                    continue;

                if (timestamp > lastAlertTime) {
                    boolean enableVibration = alertPrefs.preferences.getBoolean("enableVibrationAlert", true);
                    boolean enableSound = alertPrefs.preferences.getBoolean("enableSoundAlert", true);
                    String soundUriString = alertPrefs.preferences.getString("select_sound", "");
                    // An empty stored string means no custom sound, so postNotification keeps the
                    // channel or default sound.
                    Uri soundUri = soundUriString.isEmpty() ? null : Uri.parse(soundUriString);

                    int largeIconRes = iconRes;

                    // Fixed id 210 means each new alert replaces the previous one. Badge 1,
                    // auto-cancel on tap and ongoing false route it to the alert channel.
                    this.postNotification(
                            2131231012,
                            title,
                            description + " - " + formattedTime,
                            210,
                            intent,
                            largeIconRes,
                            1,
                            true,
                            enableVibration,
                            enableSound,
                            soundUri,
                            audioAttributes,
                            true,
                            false);

                    // Stores the wall-clock time rather than the event timestamp, in seconds to
                    // match the unit compared above.
                    long currentTime = System.currentTimeMillis() / 1000L;
                    SharedPreferences.Editor editor = alertPrefs.preferences.edit();
                    editor.putLong("alert_warning_time", currentTime);
                    editor.apply();

                    alertPrefs.putString("alert_warning_condition", condition);
                }
            }
        } catch (Exception e) {
            // Exception ignored
        }
    }

    /**
     * Shows the temperature as a sticky notification with id 200, which updateStatusBar cancels
     * when the setting is off. The temperature-number icon becomes the small status-bar icon, and
     * the caller's condition icon goes in as the large icon. Example: -5 gives temp_minus_5;
     * non-negative values are named by TextJoiner.buildResourceName with the temp_ prefix.
     */
    public final void sendTemperatureNotification(int temperature, int smallIconRes, String conditionTitle, String location, String time) {
        Intent intent = new Intent(this.context, MainActivity.class);
        intent.putExtra("PageIndex", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage("com.drabeto.weatheradvanced");
        String iconName = temperature >= 0 ? TextJoiner.buildResourceName(temperature, "temp_") : "temp_minus_" + Math.abs(temperature);
        int resourceId = this.statusBarPrefs.getIconResource(iconName);
        String tempString = temperature + "\u00b0";
        int largeIconRes = smallIconRes;
        String statusText = TextJoiner.concat(location, " - ", time);
        String notificationTitle = tempString + " - " + conditionTitle;
        // Sound, vibration and badge are off and ongoing is true, so it goes to the silenced
        // advanced channel and stays until cancelled.
        this.postNotification(resourceId, notificationTitle, statusText, 200, intent, largeIconRes, 0, false, false, false, null, null, false, true);
    }

    public final void updateStatusBar() {
        SettingsStore statusBarPrefs = this.statusBarPrefs;
        SettingsStore alertPrefs = this.alertPrefs;
        CalendarHelper weatherHelper = this.weatherHelper;

        boolean showTempInStatusBar;
        try {
            if (((ArrayList) SettingsStore.getInstance().cityWeathers).size() == 0) {
                return;
            }
            showTempInStatusBar = alertPrefs.preferences.getBoolean("show_temp_in_statusbar", true);
        } catch (Exception e) {
            Log.e("app_updateStatusBar", e.getMessage(), e);
            return;
        }

        Context context = this.context;
        if (showTempInStatusBar) {
            try {
                String icon = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(0)).getCurrentWeather().getIcon();
                TimeZone timeZone = TimeZone.getTimeZone(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(0)).getTimezone());
                CityWeather cityWeather = (CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(0);
                weatherHelper.getClass();

                // Matches the icon variant to the city's local time: when isActiveNow is true, an
                // icon such as rain_night becomes rain_day, otherwise day becomes night. A null
                // icon passes through unchanged.
                if (CalendarHelper.isActiveNow(cityWeather, timeZone)) {
                    icon = icon != null ? icon.replace("night", "day") : icon;
                } else {
                    icon = icon != null ? icon.replace("day", "night") : icon;
                }

                String conditionTitle = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(0)).getCurrentWeather().getSummary();
                // When the app language differs from the language the forecast was fetched in, the
                // provider's summary is replaced by a local string keyed by the raw icon name,
                // taken before the day/night swap.
                if (!LocaleHelper.getLanguage().equalsIgnoreCase(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(0)).getServiceLang())) {
                    conditionTitle = this.resources.getStringByName(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(0)).getCurrentWeather().getIcon());
                }

                TimeFormatter timeFormatter = new TimeFormatter(context, ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(0)).getCurrentWeather().getTime() * 1000L);
                double tempDouble = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(0)).getCurrentWeather().getTemperature();
                int tempUnit = alertPrefs.getTemperatureUnit();
                statusBarPrefs.getClass();
                // unit 0 keeps Celsius, otherwise convert to Fahrenheit
                int finalTemperature = tempUnit == 0 ? (int) tempDouble : (int) Math.round(tempDouble * 1.7999999523162842 + 32.0);

                int smallIconRes = statusBarPrefs.getIconResource(icon);
                String subtitle = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(0)).getLocationName();
                String formattedTime = timeFormatter.formatPattern(weatherHelper.dateFormatPattern());
                this.sendTemperatureNotification(finalTemperature, smallIconRes, conditionTitle, subtitle, formattedTime);
            } catch (Exception e3) {
                Log.e("app_updateStatusBar", e3.getMessage(), e3);
            }
        } else {
            try {
                try {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // Id 200 matches sendTemperatureNotification, so turning the setting off
                        // removes the sticky temperature notification.
                        notificationManager.cancel(200);
                    }
                } catch (Exception e4) {
                    Log.e("app_Notification", e4.getMessage(), e4);
                }
            } catch (Exception e5) {
                Log.e("app_updateStatusBar", e5.getMessage(), e5);
            }
        }
    }
}

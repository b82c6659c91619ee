/*
 * Binds a list of DayWeather objects to forecast rows in the main activity. For each row it picks
 * a label, formats the high and low temperatures with the unit suffix, chooses either a translated
 * condition or the stored summary, and sets the condition and precipitation icons. The label is a
 * fixed string for a first day that is within 24 hours of its start time, and otherwise the
 * weekday name in the location's time zone. The days, timeZone, unitSuffix and unitSetting fields
 * are public and must be set before the adapter is attached.
 */
package app.weather.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.TransitionDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.weatheradvanced.view.MainActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.forecast.db.DayWeather;
import app.messaging.SettingsStore;
import weather.WeatherUtils;

public final class ForecastAdapter extends RecyclerView.Adapter {
    public MainActivity activity;

    public ForecastBinder formatter;
    public List days;
    public TimeZone timeZone;

    public String unitSetting;
    public String unitSuffix;

    @Override
    public final int getItemCount() {
        // days must be non-null before the RecyclerView asks for a count.
        return days.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ItemViewHolder holder = (ItemViewHolder)viewHolder;
        List days = this.days;

        // Synced rows run the background TransitionDrawable forward over 500 ms and are marked
        // selected. Other rows reset it at once, because recycled holders keep the previous row's
        // drawable state.
        if (((DayWeather) days.get(position)).synced) {
            TransitionDrawable background = (TransitionDrawable) holder.rowLayout.getBackground();
            background.startTransition(500);
            holder.rowLayout.setSelected(true);
        } else {
            TransitionDrawable background = (TransitionDrawable) holder.rowLayout.getBackground();
            background.resetTransition();
            holder.rowLayout.setSelected(false);
        }

        // The listener captures the bind-time position, so it is rebuilt on every bind.
        holder.rowLayout.setOnClickListener(new ItemClickListener(this, position, 2));
        MainActivity activity = this.activity;
        String stringByName;
        Context context = activity.getApplicationContext();
        TimeZone timeZone = this.timeZone;

        // Times are in epoch seconds. For example, a first day whose time is 1,000,000 is labeled
        // as today while the current second is below 1,086,400.
        if (position == 0 && System.currentTimeMillis() / 1000L
                < ((DayWeather) days.get(position)).getTime() + 86400L) {
            stringByName = activity.strings.getString2(2131886534);
        } else {
            long time = ((DayWeather) days.get(position)).getTime();
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            context.getSharedPreferences("app_preference", 0);
            new SettingsStore(context, 9);
            defaultSharedPreferences.getBoolean("use_24_hrs_format", false);
            defaultSharedPreferences.getBoolean("remove_leading_zero", true);
            // The seconds value is scaled to milliseconds, and the zone is set before reading the
            // weekday so that the name follows the location rather than the device.
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTimeInMillis(time * 1000L);
            calendar.setTimeZone(timeZone);
            stringByName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        }
        holder.dateView.setText(stringByName);

        String temperature = activity.settingsStore.formatTemperature(((DayWeather) days.get(position)).getTemperatureHigh(),
                activity.prefStore.getTemperatureUnit()) + unitSuffix;
        holder.labelView.setText(temperature);

        String teperatureLow = activity.settingsStore.formatTemperature(((DayWeather) days.get(position)).getTemperatureLow(),
                activity.prefStore.getTemperatureUnit()) + unitSuffix;
        holder.extraView.setText(teperatureLow);

        // Print out weather condition text
        String weatherCondition = "";
        String summary = ((DayWeather) days.get(position)).getSummary();
        // When the language code differs from unitSetting, ignoring case, the condition text comes
        // from a string resource named after the icon key instead of the stored summary.
        boolean langNoSet = !WeatherUtils.getLanguageCode().equalsIgnoreCase(unitSetting);

        if (langNoSet) {
            weatherCondition = activity.strings.getStringByName(((DayWeather) days.get(position)).getIcon());
        }
        else {
            weatherCondition = summary;
        }
        holder.valueView.setText(weatherCondition);

        int iconId = activity.settingsStore.getIconResource(((DayWeather) days.get(position)).getIcon());
        holder.iconView.setImageResource(iconId);

        // The rain icon is set first so that a recycled row never keeps a snow icon; snow or sleet
        // in any case replaces it, and a null type keeps rain.
        holder.secondIconView.setImageResource(2131230991);
        if (((DayWeather) days.get(position)).getPrecipType() != null) {
            if (((DayWeather) days.get(position)).getPrecipType().equalsIgnoreCase("snow") ||
                    ((DayWeather) days.get(position)).getPrecipType().equalsIgnoreCase("sleet")) {

                holder.secondIconView.setImageResource(2131231004);
            }
        }

        String formattedPercent = activity.settingsStore.formatPercent(((DayWeather) days.get(position)).getPrecipProbability());
        holder.detailView.setText(formattedPercent);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself.
        View view = LayoutInflater.from(activity.getApplicationContext()).inflate(2131492918, viewGroup, false);
        return new ItemViewHolder(view);
    }
}

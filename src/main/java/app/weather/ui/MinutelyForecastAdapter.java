/*
 * Binds a list of MinuteWeather entries to rows inflated from one layout. Each row gets the
 * entry's time in the adapter's time zone, two icons chosen from the shared condition, the
 * precipitation probability as a percent, and the intensity in the given unit. The list, zone,
 * unit and condition are fixed at construction, so changing any of them needs a new adapter. All
 * text formatting goes through the MainActivity's settingsStore.
 */
package app.weather.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.weatheradvanced.view.MainActivity;

import java.util.List;
import java.util.TimeZone;

import app.forecast.db.MinuteWeather;
import weather.TimeFormatter;

/**
 * Lists per-minute precipitation entries; the snow or sleet condition applies to every row.
 */
public final class MinutelyForecastAdapter extends RecyclerView.Adapter {
    public final MainActivity activity;
    public final List days;
    public final TimeZone timeZone;
    public final String unit;
    public final String condition;

    /**
     * Keeps only the most recently bound holder.
     */
    public DayViewHolder holder;

    public MinutelyForecastAdapter(final List days,
                                final TimeZone timeZone,
                                final String unit,
                                final String condition,
                                final Activity activity) {
        this.days = days;
        // The cast throws ClassCastException unless the Activity passed in is a MainActivity,
        // which binding needs for settingsStore.
        this.activity = (MainActivity) activity;
        this.timeZone = timeZone;
        this.unit = unit;
        this.condition = condition;
    }

    @Override
    public final int getItemCount() {
        // One row per list entry; an empty list shows no rows.
        return days.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
                                       final int position) {
        holder = (DayViewHolder) viewHolder;

        // getTime is in seconds and TimeFormatter takes milliseconds, so 90 becomes 90000; the
        // 1000L makes the multiplication run in long.
        holder.dateView.setText(new TimeFormatter(
                activity.getApplicationContext(),
                ((MinuteWeather) days.get(position)).getTime() * 1000L, timeZone).formatTime());

        // Both icons default to rain and switch only for snow or sleet, in any case.
        holder.iconView.setImageResource(2131230991);
        holder.badgeView.setImageResource(2131230991);

        // A null condition leaves the rain icons.
        if (condition != null) {
            // Any other value, such as "rain", keeps the icons set just above; the condition is
            // the same for every row of this adapter.
            if (condition.equalsIgnoreCase("snow") ||
                    condition.equalsIgnoreCase("sleet")) {
                holder.iconView.setImageResource(2131231004);
                holder.badgeView.setImageResource(2131231004);
            }
        }

        // Each call reads days.get(position) again and casts it, so every element must be a
        // MinuteWeather or binding throws.
        holder.descriptionView.setText(activity.settingsStore.formatPercent(
                ((MinuteWeather) days.get(position)).getPrecipProbability()));
        // The precipitation amount is formatted using the unit given to the adapter.
        holder.temperatureView.setText(activity.settingsStore.formatPrecipitation(
                unit, ((MinuteWeather) days.get(position)).getPrecipIntensity()));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                            final int viewType) {
        // The parent supplies the layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        final View view = LayoutInflater.from(
                activity.getApplicationContext()).inflate(2131492969, parent, false);
        return new DayViewHolder(view);
    }

}

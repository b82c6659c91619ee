/*
 * Caches the child views of one forecast list row so an adapter can fill them without repeated
 * lookups. Each field is resolved once, in the constructor, from the row's layout by resource ID.
 * Nothing is bound here: callers write text and images straight into the public final fields.
 */
package app.weather.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import touch.ItemBinder;
import com.drabeto.weatheradvanced.R;

public final class ForecastViewHolder extends RecyclerView.ViewHolder implements ItemBinder
{
  public final View divider;
  public final ImageView conditionIcon;
  public final LinearLayout container;
  public final ImageView iconView;
  public final TextView titleView;
  public final TextView summaryView;
  public final TextView highView;
 
  public final TextView lowView;
  public final ImageView precipIcon;

  /**
   * A missing ID leaves its field null, and a view of another type throws ClassCastException.
   * conditionIcon is bound to the precipitation icon and precipIcon to the precipitation-chance
   * image.
   */
  public ForecastViewHolder(View view)
  {
    super(view);
    this.container = (LinearLayout) view.findViewById(R.id.day_weather_layout);
    this.titleView = (TextView) view.findViewById(R.id.day_time_txt);
    this.iconView = (ImageView) view.findViewById(R.id.day_icon_img);
    this.summaryView = (TextView) view.findViewById(R.id.day_summary_txt);
    this.highView = (TextView) view.findViewById(R.id.day_high_temp_txt);
    this.lowView = (TextView) view.findViewById(R.id.day_low_temp_txt);
    this.conditionIcon = (ImageView) view.findViewById(R.id.day_precipitation_icon_img);
    this.precipIcon = (ImageView) view.findViewById(R.id.day_precipitation_chance_img);
    this.divider = view.findViewById(R.id.week_separator);
  }
}

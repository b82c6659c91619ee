/*
 * Holds the views of one forecast row, so a RecyclerView adapter can bind data without searching
 * for them again; the constructor finds each one once by id.
 */
package app.weather.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.weatheradvanced.R;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView dateView;
    public final ImageView iconView;
    public final LinearLayout rowLayout;
    public final ImageView secondIconView;
    public final TextView detailView;
    public final TextView valueView;
    public final TextView extraView;
    public final TextView labelView;

    /**
     * findViewById returns null for an id the inflated row lacks, so a layout without one of these
     * views leaves that field null.
     */
    public ItemViewHolder(View v) {
        super(v);
        rowLayout = v.findViewById(R.id.hourly_row);
        dateView = v.findViewById(R.id.date);
        iconView = v.findViewById(R.id.forecastIcon);
        secondIconView = v.findViewById(R.id.dailySecondIcon);
        detailView = v.findViewById(R.id.dailyDetail);
        valueView = v.findViewById(R.id.forecastValue);
        extraView = v.findViewById(R.id.dailyExtraText);
        labelView = v.findViewById(R.id.forecastType);
    }
}

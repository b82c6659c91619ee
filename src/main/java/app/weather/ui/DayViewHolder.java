/*
 * Holds one day row's views, looked up once by resource id in the constructor so that binding code
 * can set text and images without searching the row again.
 */
package app.weather.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DayViewHolder extends RecyclerView.ViewHolder {
    public final TextView dateView;
    public final ImageView iconView;
    public final ImageView badgeView;
    public final TextView descriptionView;
    public final TextView temperatureView;

    public DayViewHolder(final View itemView) {
        super(itemView);

        // Each lookup returns null if the inflated layout has no view with that id.
        dateView = itemView.findViewById(2131296734);
        iconView = itemView.findViewById(2131296737);
        badgeView = itemView.findViewById(2131296738);
        descriptionView = itemView.findViewById(2131296740);
        temperatureView = itemView.findViewById(2131296739);
    }

}

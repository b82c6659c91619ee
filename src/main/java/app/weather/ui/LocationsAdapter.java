/*
 * Shows the shared list of saved cities on the manage-locations screen. Every read goes to
 * SettingsStore.getInstance().cityWeathers, so the rows change only when that list changes and
 * this adapter is notified. Binding fills in the name, address, time zone id and current local
 * time, and marks the default location when auto location is on. It also wires a drag handle plus
 * edit and open clicks. The handler is used by ConfirmDialogListener to post work.
 */
package app.weather.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.weatheradvanced.view.ManageLocationsActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import callbacks.DragCallback;
import touch.ItemMoveListener;
import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;
import weather.TimeFormatter;

public final class LocationsAdapter
        extends RecyclerView.Adapter
        implements ItemMoveListener {
    /**
     * Must be the ManageLocationsActivity, because DragTouchListener casts it to that type to
     * reach its ItemTouchHelper.
     */
    public final DragCallback callbacks;
    public final ManageLocationsActivity activity;
    public final Handler handler;

    public LocationsAdapter(final DragCallback callbacks, final Activity activity) {
        this.callbacks = callbacks;
        // The cast throws ClassCastException unless activity is a ManageLocationsActivity.
        this.activity = (ManageLocationsActivity) activity;
        // The no-argument Handler binds to the constructing thread's looper, so tasks that
        // ConfirmDialogListener posts run on that thread.
        this.handler = new Handler();
    }

    @Override
    public final int getItemCount() {
        return ((ArrayList) SettingsStore.getInstance().cityWeathers).size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            final ForecastViewHolder holder = (ForecastViewHolder) viewHolder;
            // The bounds check skips binding if the list shrank after the RecyclerView read its
            // count.
            boolean isVisible = position < ((ArrayList) SettingsStore.getInstance().cityWeathers).size();

            if (isVisible) {
                holder.titleView.setText(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(position)).getLocationName());
                holder.summaryView.setText(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(position)).getLocationAddress());
                holder.lowView.setText(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(position)).getTimezone());

                TimeZone timeZone = TimeZone.getTimeZone(((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(position)).getTimezone());

                // This is the current moment shown in the city's zone; TimeZone.getTimeZone falls
                // back to GMT for an id it does not recognize.
                TimeFormatter timeFormatter = new TimeFormatter(activity.getApplicationContext(), new Date().getTime(), timeZone);
                holder.highView.setText(timeFormatter.formatTime());

                // The marker appears only for the default location while auto location is on;
                // otherwise the view is GONE so that it takes no space.
                if (((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(position)).isDefaultLocation() && activity.prefStore.isAutoLocationEnabled()) {
                    holder.iconView.setImageResource(2131230988);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }

                holder.conditionIcon.setOnTouchListener(new DragTouchListener(this, viewHolder));
                holder.precipIcon.setOnClickListener(new LocationRowClickListener(this, position, 0));
                holder.container.setOnClickListener(new LocationRowClickListener(this, position, 1));

                int size = ((ArrayList) SettingsStore.getInstance().cityWeathers).size();

                // The last row hides its divider; for example, with 3 cities, position 2 has none
                // while positions 0 and 1 show one.
                if (position == size - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception exp) {
            // A failure is logged and leaves the row bound only as far as it got.
            Log.e("devex_onBindViewHolder", exp.getMessage(), exp);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity.getApplicationContext()).inflate(2131492949, viewGroup, false);

        return new ForecastViewHolder(view);
    }

    /**
     * Builds a cancelable dialog with one positive button whose ConfirmDialogListener, in mode 0,
     * posts TaskRunner code 12 and then dismisses.
     */
    public final void showConfirmDialog() {
        ManageLocationsActivity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String title = activity.strings.getString2(2131886193);
        AlertDialog.Builder message = builder.setMessage(title + "\n");
        message.setCancelable(true);

        String positiveText = activity.strings.getString2(2131886417);
        message.setPositiveButton(positiveText, new ConfirmDialogListener(this, 0));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}

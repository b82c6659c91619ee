/*
 * Whenever the adapter reports a full data change, shows the item count against a cap of 10 in the
 * activity's counter and has the list recompute its item decorations.
 */
package app.weather.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.weatheradvanced.view.ManageLocationsActivity;

public final class ItemCountObserver extends RecyclerView.AdapterDataObserver {
    public final ManageLocationsActivity activity;
    public final LocationsAdapter adapter;

    public ItemCountObserver(final ManageLocationsActivity activity, final LocationsAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged() {
        super.onChanged();

        final int count = adapter.getItemCount();
        activity.countView.setText(count + " / 10");

        activity.locationsRecycler.invalidateItemDecorations();
    }

}

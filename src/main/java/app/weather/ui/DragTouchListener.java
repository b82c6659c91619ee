/*
 * Starts dragging its row through the activity's ItemTouchHelper as soon as a finger touches the
 * handle view, without waiting for a long press.
 */
package app.weather.ui;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.weatheradvanced.view.ManageLocationsActivity;

public final class DragTouchListener implements View.OnTouchListener {
    public final RecyclerView.ViewHolder holder;
    public final LocationsAdapter adapter;

    public DragTouchListener(final LocationsAdapter adapter, final RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            ((ManageLocationsActivity) adapter.callbacks).itemTouchHelper.startDrag(holder);
        }

        // Returning false leaves the event unconsumed, so the view's other touch and click
        // handling still runs.
        return false;
    }
}

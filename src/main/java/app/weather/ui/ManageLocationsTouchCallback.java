/*
 * Drives drag-to-reorder and swipe-to-delete for the saved locations, working on the shared
 * SettingsStore.getInstance().cityWeathers list. A drag swaps two entries in memory and saves
 * their order in the background. A swipe asks for confirmation before a DeleteLocationListener
 * removes the entry. Default locations can be neither moved nor deleted; trying shows the
 * adapter's confirm dialog and posts a TaskRunner to the list. onSelectedChanged tints the held
 * row, clearView restores it, and onChildDraw fades a row as it is swiped.
 */
package app.weather.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;
import app.runnables.TaskRunner;
import com.drabeto.weatheradvanced.view.ManageLocationsActivity;
import weather.UpdateRangeTask;
import weather.WeatherViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ManageLocationsTouchCallback extends ItemTouchHelper.Callback {
  public final touch.ItemMoveListener adapter;

  public ManageLocationsTouchCallback(LocationsAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    // Undoes the fade from onChildDraw, so a swipe that is let go leaves the row fully opaque, and
    // puts back the background and divider changed in onSelectedChanged.
    viewHolder.itemView.setAlpha(1.0f);
    if (viewHolder instanceof touch.ItemBinder) {
      final ForecastViewHolder itemViewHolder = (ForecastViewHolder) viewHolder;
      itemViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
      itemViewHolder.divider.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final boolean isLongPressDragEnabled() {
    return true;
  }

  @Override
  public final boolean isItemViewSwipeEnabled() {
    return true;
  }

  @Override
  public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    final int dragFlags;
    final int swipeFlags;
    // In a grid, items drag in all four directions and cannot be swiped; in a list they drag up
    // and down and swipe sideways.
    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      dragFlags = ItemTouchHelper.UP
          | ItemTouchHelper.DOWN
          | ItemTouchHelper.LEFT
          | ItemTouchHelper.RIGHT;
      swipeFlags = 0;
    } else {
      dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
      swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
    }

    return makeMovementFlags(dragFlags, swipeFlags);
  }

  @Override
  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
      RecyclerView.ViewHolder target) {
    // Rows of different view types never swap, and returning false tells ItemTouchHelper that the
    // move did not happen.
    if (source.getItemViewType() != target.getItemViewType()) {
      return false;
    }

    final int sourcePosition = source.getAdapterPosition();
    final int targetPosition = target.getAdapterPosition();
    final LocationsAdapter locationsAdapter = (LocationsAdapter) recyclerView.getAdapter();
    // Positions past the end of the city list are ignored, but the method still returns true in
    // every case except a view-type mismatch.
    if (sourcePosition < ((ArrayList) SettingsStore.getInstance().cityWeathers).size()
        && targetPosition < ((ArrayList) SettingsStore.getInstance().cityWeathers).size()) {
      if (!((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(sourcePosition)).isDefaultLocation()
          && !((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(targetPosition)).isDefaultLocation()) {
        final ManageLocationsActivity activity = locationsAdapter.activity;
        activity.operation = 3;
        final WeatherViewModel viewModel = activity.viewModel;
        final long sourceId = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(sourcePosition)).getId();
        final long targetId = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(targetPosition)).getId();
        // A new pool runs one UpdateRangeTask that saves the swapped order; shutdown lets that
        // task finish and then releases the threads.
        final ExecutorService service = Executors.newFixedThreadPool(WeatherViewModel.THREAD_POOL_SIZE);
        service.execute(new UpdateRangeTask(viewModel, sourceId, targetId));
        service.shutdown();
        // The in-memory list is swapped at once while the stored order updates in the background,
        // keeping the screen in step with the drag; the entries take each other's ids as the
        // stored rows do.
        ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(sourcePosition)).setId(targetId);
        ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(targetPosition)).setId(sourceId);
        // With A (id 5) at 0 and B (id 8) at 1, the ids are swapped first and then the entries,
        // leaving B with id 5 at position 0 and A with id 8 at position 1, so ids keep following
        // positions.
        Collections.swap((ArrayList) SettingsStore.getInstance().cityWeathers, sourcePosition, targetPosition);
        locationsAdapter.notifyItemMoved(sourcePosition, targetPosition);
        activity.refreshAdapter();
      } else {
        // Pinned entries cannot be moved
        locationsAdapter.showConfirmDialog();
        locationsAdapter.activity.locationsRecycler.post(new TaskRunner(locationsAdapter, 12));
      }
    }
    return true;
  }

  @Override
  public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    final int adapterPosition = viewHolder.getAdapterPosition();
    // The list gets a new adapter on every fill and refresh; the one it has now is told of changes.
    final LocationsAdapter locationsAdapter = (LocationsAdapter) ((LocationsAdapter) adapter).activity.locationsRecycler.getAdapter();
    if (adapterPosition < ((ArrayList) SettingsStore.getInstance().cityWeathers).size()) {
      if (((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(adapterPosition)).isDefaultLocation()) {
        // Pinned entries cannot be removed
        locationsAdapter.showConfirmDialog();
        locationsAdapter.activity.locationsRecycler.post(new TaskRunner(locationsAdapter, 12));
      } else {
        final long cityId = ((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(adapterPosition)).getId();
        final BaseAdActivity activity = locationsAdapter.activity;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Confirming deletes the city by id and position. The negative button and a cancel both go
        // through ConfirmDialogListener kind 1, so dismissing the dialog acts like choosing the
        // negative button.
        builder.setMessage(activity.strings.getString2(2131886195) + "\n").setCancelable(true)
            .setPositiveButton(activity.strings.getString2(2131886584),
                new DeleteLocationListener(locationsAdapter, cityId, adapterPosition));
        builder.setNegativeButton(activity.strings.getString2(2131886150), new ConfirmDialogListener(locationsAdapter, 1));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            new ConfirmDialogListener(locationsAdapter, 1).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
          }
        });
        builder.create().show();
      }
    }
  }

  @Override
  public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // When a drag or swipe begins, the held row loses its divider and gets a highlight color;
    // clearView reverses both.
    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
      if (viewHolder instanceof touch.ItemBinder) {
        final ForecastViewHolder itemViewHolder = (ForecastViewHolder) viewHolder;
        itemViewHolder.divider.setVisibility(View.GONE);
        itemViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(
            itemViewHolder.itemView.getContext(), 2131099716));
      }
    }

    super.onSelectedChanged(viewHolder, actionState);
  }

  @Override
  public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
      float dX, float dY,
      int actionState, boolean isCurrentlyActive) {
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      // Alpha falls with distance: a row 540px wide swiped 270px draws at 0.5 alpha. Drags keep
      // the default drawing.
      final float fadeRatio = Math.abs(dX) / viewHolder.itemView.getWidth();
      viewHolder.itemView.setAlpha(1.0f - fadeRatio);
      viewHolder.itemView.setTranslationX(dX);
    } else {
      super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
  }

}

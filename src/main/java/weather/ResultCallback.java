/*
 * onWriteComplete is called from RefreshViewModel's worker thread, so an implementation that
 * changes views has to post to the main thread.
 */
package weather;

import java.util.List;

import app.widget.CityEntry;

/**
 * What a widget hears from RefreshViewModel: the stored widget rows, and that a row was written.
 */
public interface ResultCallback {
    void onResult(List<CityEntry> entries);

    void onWriteComplete();
}

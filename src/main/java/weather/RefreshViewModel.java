/*
 * Queues all widget-row database work on one static worker thread, which every instance shares.
 * Reads go through TaskRunner. Writes go through ConnectionAction inside Room's blocking helper.
 */
package weather;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.room.util.DBUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.runnables.TaskRunner;
import app.weather.db.ConnectionAction;
import app.weather.db.LocationDao;
import app.weather2.GeocodeCallback;
import app.widget.CityEntry;

/**
 * Reads and writes the widget rows (which saved location each widget shows) off the main thread.
 * A write ends with listener.onWriteComplete(); a read hands the rows to listener.onResult.
 */
public final class RefreshViewModel extends AndroidViewModel {
    // One thread, so a read asked for after a write sees that write.
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Must be set before any call is queued. Writes call it from the worker thread, not the main
     * thread.
     */
    public ResultCallback listener;
    // Kind 7 holds the widget-row data-access object (LocationDao).
    public final GeocodeCallback dbHelper;

    public RefreshViewModel(Application application) {
        super(application);
        // Built once per view model and read on the worker thread.
        this.dbHelper = new GeocodeCallback(application, 7);
    }

    // Adds the row of a widget that has none yet.
    public void loadLocationAsync(CityEntry entry) {
        write(entry, 0);
    }

    // Stores a widget's new location index.
    public void saveLocationAsync(CityEntry entry) {
        write(entry, 1);
    }

    // Reads all widget rows again and hands them to the listener (TaskRunner case 9).
    public void clearCacheAsync() {
        executor.execute(new TaskRunner(this, 9));
    }

    private void write(CityEntry entry, int kind) {
        // Each write waits until the database call returns. Only after that is onWriteComplete
        // called, so the listener hears of a write only once the write is done.
        executor.execute(() -> {
            try {
                LocationDao dao = (LocationDao) dbHelper.holder;
                // kind 0 adds a row and kind 1 updates one, as the two callers above pass it.
                DBUtil.performBlocking(dao.database, false, true, new ConnectionAction(dao, entry, kind));
                listener.onWriteComplete();
            } catch (Exception e) {
                // On failure the error is only logged, and the listener gets no call.
                Log.e("wxapp_WidgetRows", e.getMessage(), e);
            }
        });
    }
}

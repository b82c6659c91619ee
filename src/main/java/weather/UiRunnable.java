package weather;

import android.os.Looper;
import android.widget.Toast;

import com.drabeto.weatheradvanced.R;

/* Runs one of several UI steps for a BackgroundUpdater, chosen by type. */
public final class UiRunnable implements Runnable {

    /* Which step to execute. */
    public final int type;

    /* The BackgroundUpdater whose fields are used. */
    public final BackgroundUpdater outer;

    public UiRunnable(BackgroundUpdater outer, int type) {
        this.type = type;
        this.outer = outer;
    }

    @Override
    public final void run() {
        switch (type) {
            // Cases 0, 1 and 3 do the same work and must run on the UI thread, since they touch
            // views.
            case 0:
                /* stop the refresh indicator and redraw the pages */
                BackgroundUpdater backgroundUpdater = this.outer;
                backgroundUpdater.activity.swipeRefresh.setRefreshing(false);
                backgroundUpdater.activity.restorePage();
                backgroundUpdater.activity.refreshPager();
                return;
            case 1:
                /* same as case 0 */
                BackgroundUpdater backgroundUpdater2 = this.outer;
                backgroundUpdater2.activity.swipeRefresh.setRefreshing(false);
                backgroundUpdater2.activity.restorePage();
                backgroundUpdater2.activity.refreshPager();
                return;
            case 2:
                /* called from a worker thread: post the error toast to the handler */
                BackgroundUpdater backgroundUpdater3 = this.outer;
                // This runs on a fresh thread that has no Looper. The toast itself is posted to
                // the updater's handler, which is bound to the thread that built the updater.
                Looper.prepare();
                backgroundUpdater3.handler.post(new UiRunnable(backgroundUpdater3, 4));
                return;
            case 3:
                BackgroundUpdater backgroundUpdater4 = this.outer;
                backgroundUpdater4.activity.swipeRefresh.setRefreshing(false);
                backgroundUpdater4.activity.restorePage();
                backgroundUpdater4.activity.refreshPager();
                return;
            default:
                // Type 4 lands here. Toast length 1 is LENGTH_LONG.
                BackgroundUpdater backgroundUpdater5 = this.outer;
                String text = backgroundUpdater5.strings.getString2(R.string.update_error);
                Toast.makeText(backgroundUpdater5.context, text, 1).show();
                // Marks the shared settings as changed after the error is shown.
                backgroundUpdater5.alertSettings.requestRefresh(true);
                return;
        }
    }
}

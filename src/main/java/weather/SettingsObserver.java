package weather;

import android.database.ContentObserver;
import android.os.Handler;

import com.drabeto.weatheradvanced.control.AppContext;

/* ContentObserver that resets the stored settings flag and refreshes
 * the app context's helper whenever the observed content changes. */
public final class SettingsObserver extends ContentObserver {
    public final AppContext appContext;

    /**
     * Callbacks arrive on the given handler's thread.
     */
    public SettingsObserver(AppContext appContext, Handler handler) {
        super(handler);
        this.appContext = appContext;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        // Returning true means changes this app makes itself also trigger onChange.
        return true;
    }

    @Override
    public final void onChange(boolean z) {
        AppContext appContext = this.appContext;
        // The flag is cleared before the refresh, so a refresh that reads it sees the reset value.
        appContext.settings.requestRefresh(false);
        appContext.calendarHelper.refresh();
        super.onChange(z);
    }
}

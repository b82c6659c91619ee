/*
 * Runs a weather reload for WeatherReceiver in one of two modes chosen at construction. Mode 0
 * reloads only when the receiver's locations object reports an empty connection message and at
 * least one city is stored, and it clears force. Any other mode skips the connection check and
 * sets force. Reload failures are logged under one tag rather than rethrown.
 */
package weather;

import android.util.Log;

import app.messaging.SettingsStore;

import java.util.ArrayList;

public final class ReceiverTask implements Runnable {

    public final int mode;
    public final WeatherReceiver receiver;

    public ReceiverTask(WeatherReceiver receiver, int mode) {
        this.mode = mode;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Auto update
                WeatherReceiver receiver = this.receiver;
                if (receiver.locations.getConnectionMessage().isEmpty() &&
                        ((ArrayList) SettingsStore.getInstance().cityWeathers).size() > 0) {
                    BackgroundUpdater updater = receiver.updater;
                    try {
                        // force is assigned before reload is called, so this mode's value is
                        // already in place while reload runs.
                        updater.force = false;
                        updater.viewModel.reload();
                    } catch (Exception e) {
                        Log.e("wxapp_UpdateJob", e.getMessage(), e);
                    }
                }
                break;
            }
            default: {
                // Enforced update
                WeatherReceiver receiver = this.receiver;
                if (((ArrayList) SettingsStore.getInstance().cityWeathers).size() > 0) {
                    BackgroundUpdater updater = receiver.updater;
                    try {
                        updater.force = true;
                        updater.viewModel.reload();
                    } catch (Exception e) {
                        Log.e("wxapp_UpdateJob", e.getMessage(), e);
                    }
                }
                break;
            }
        }
    }
}

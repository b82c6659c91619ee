/*
 * Handles a click in a confirmation dialog by posting a TaskRunner with code 12 for the adapter
 * onto the adapter's handler, then closing the dialog.
 */
package app.weather.ui;

import android.content.DialogInterface;

import app.runnables.TaskRunner;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final LocationsAdapter adapter;

    public ConfirmDialogListener(final LocationsAdapter adapter, final int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Both modes post the same task; mode 0 closes with dismiss, any other mode with cancel,
        // which also fires the dialog's cancel listener if one is set.
        switch (mode) {
            case 0:
                adapter.handler.post(new TaskRunner(adapter, 12));
                dialog.dismiss();
                break;
            default:
                adapter.handler.post(new TaskRunner(adapter, 12));
                dialog.cancel();
                break;
        }
    }

}

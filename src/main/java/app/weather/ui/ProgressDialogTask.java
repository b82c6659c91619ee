/*
 * Runnable that carries a kind and a message to the thread that runs it and then shows or hides
 * the BaseAdActivity's progress dialog.
 */
package app.weather.ui;

import android.app.ProgressDialog;

/**
 * The activity base's progress dialog step, run on the UI thread: kind 1 shows the dialog with
 * the message, kind 2 hides it.
 */
public final class ProgressDialogTask implements Runnable {
    public final BaseAdActivity activity;
    public final int kind;
    public final String message;

    public ProgressDialogTask(BaseAdActivity activity, int kind, String message, int variant) {
        this.activity = activity;
        this.kind = kind;
        this.message = message;
    }

    @Override
    public final void run() {
        ProgressDialog dialog = activity.progressDialog;
        // Any kind other than 1 takes the hide branch, not only 2.
        if (kind == 1) {
            dialog.setMessage(message);
            // A dialog is not shown on a window that is going away, so a finishing activity only
            // gets the message set.
            if (!activity.isFinishing())
                dialog.show();
        } else if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

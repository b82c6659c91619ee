/*
 * Dismisses a dialog when it is cancelled. WidgetPrefClickListener attaches this listener to the
 * widget style dialog.
 */
package app.weather.ui;

import android.content.DialogInterface;

/** Cierra el diálogo al cancelarlo. */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}

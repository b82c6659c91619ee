/*
 * Cancels the dialog when its negative button is pressed. It is used for the dialog built in
 * MainPrefClickListener's default mode.
 */
package app.weather.ui;

import android.content.DialogInterface;

import com.drabeto.weatheradvanced.view.MainPreferencesActivity;

/** Cancela el diálogo. */
public final class NegativeClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

/*
 * Button handler for a dialog with a checkbox: a ticked box turns off the show_perm_hint
 * preference, and the dialog is dismissed in either case.
 */
package app.weather.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

public final class DontAskAgainListener implements View.OnClickListener {
    public final BaseAdActivity activity;
    public final CheckBox checkBox;
    public final Dialog dialog;

    public DontAskAgainListener(BaseAdActivity activity, CheckBox checkBox, Dialog dialog) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        BaseAdActivity activity = this.activity;
        activity.getClass();
        // An unticked box leaves the stored flag as it was, so the hint can appear again.
        if (this.checkBox.isChecked()) {
            activity.prefStore.putBoolean("show_perm_hint", false);
        }
        this.dialog.dismiss();
    }
}

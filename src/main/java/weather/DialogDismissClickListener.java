/*
 * A click listener that dismisses the dialog it was built with; the action number is stored, but
 * each branch of onClick does the same thing.
 */
package weather;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    public DialogDismissClickListener(Dialog dialog, int n) {
        this.action = n;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 and any other value both end in dismiss(), so the choice of action has no
        // effect.
        switch (this.action) {
            case 0: {
                this.dialog.dismiss();
                return;
            }

            default: {
                this.dialog.dismiss();
                return;
            }
        }
    }
}

/*
 * Click handler whose stored type picks the action and how payload is read. Types 0 to 2 treat
 * payload as a Dialog to dismiss after acting, and any other type treats it as a URI string to
 * open. Types 0 and 1 record accept or decline in personalized_ads. Type 2 turns off the
 * permission hint and opens this app's system settings page.
 */
package app.weather.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int type;
    public final BaseAdActivity activity;
    public final Object payload;

    public DialogClickListener(BaseAdActivity activity, Object payload, int type) {
        this.type = type;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0:
                BaseAdActivity activity = this.activity;
                // Accept stores 1 and asks for consent; ConsentCallbacks reads 1 as the cue to
                // show the consent form.
                activity.prefStore.putInt(1, "personalized_ads");
                activity.requestConsent();
                ((Dialog) this.payload).dismiss();
                return;
            case 1:
                activity = this.activity;
                // Decline stores 2 and loads the banner at once, with no further consent step.
                activity.prefStore.putInt(2, "personalized_ads");
                activity.loadBannerAd();
                ((Dialog) this.payload).dismiss();
                return;
            case 2:
                activity = this.activity;
                // The hint flag is cleared before the settings screen opens, so it stays off even
                // if the launch fails.
                activity.prefStore.putBoolean("show_perm_hint", false);
                // Any exception from starting the settings screen is ignored, so the dialog below
                // is still dismissed.
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                } catch (Exception ignored) {}
                ((Dialog) this.payload).dismiss();
                return;
            default:
                Context context = this.activity;
                context.getClass();
                Intent intent = new Intent("android.intent.action.VIEW");
                // The link opens in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The payload must be a String here, or the cast throws ClassCastException before
                // anything opens.
                intent.setData(Uri.parse((String) this.payload));
                context.startActivity(intent);
        }
    }
}

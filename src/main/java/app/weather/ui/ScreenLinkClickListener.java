/*
 * One click listener shared by screens and switched on kind: 1 opens the URL string resource in an
 * outside viewer, and any other value behaves like the back button.
 */
package app.weather.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.drabeto.weatheradvanced.R;

/** Click listener of the screens: kind 1 opens the privacy policy link, kind 2 is the up button. */
public final class ScreenLinkClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public ScreenLinkClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url)));
            // NEW_TASK lets the viewer start in its own task, apart from this activity's back
            // stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            // Any kind other than 1 ends up here and uses the activity's own onBackPressed
            // handling.
            activity.onBackPressed();
        }
    }
}

/*
 * One listener class serves two About-screen buttons, told apart by the action int fixed at
 * construction; onClick builds the matching Intent and starts it from the stored activity.
 */
package app.weather.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.view.AboutActivity;

/** The About screen's buttons: action 0 shares the app's store link, action 1 opens its store page. */
public final class ActionClickListener implements View.OnClickListener {
    public final AboutActivity activity;
    public final int action;

    public ActionClickListener(AboutActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        // Only 0 shares; every other value, such as 1 or 5, opens the store page.
        if (action == 0) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.about_share_text) + activity.getPackageName());
            intent = Intent.createChooser(intent, activity.getString(R.string.about_share));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }
}

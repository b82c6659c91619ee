/*
 * Runnable that opens one of four detail screens chosen by a stored action code, passing the page
 * index and theme as extras and starting the screen for a result. ForecastClickListener posts
 * instances to the activity's uiHandler, so the launch runs later on that handler's thread, not
 * inside the click callback. Each screen has its own request code, from 120 to 123, which the
 * activity gets back in onActivityResult to tell which screen returned.
 */
package app.weather.ui;

import android.content.Intent;

import com.drabeto.weatheradvanced.view.DetailedDailyActivity;
import com.drabeto.weatheradvanced.view.DetailedHourlyActivity;
import com.drabeto.weatheradvanced.view.DetailedMoonPhaseActivity;
import com.drabeto.weatheradvanced.view.RadarActivity;

public final class ActivityStarter implements Runnable {
    /**
     * Selects the screen: 0 daily, 1 radar, 2 moon phase, and any other value hourly.
     */
    public final int action;
    public final BaseAdActivity activity;
    public final int pageIndex;
    public final int theme;

    public ActivityStarter(BaseAdActivity activity, int pageIndex, int theme, int action) {
        this.action = action;
        this.activity = activity;
        this.pageIndex = pageIndex;
        this.theme = theme;
    }

    @Override
    public final void run() {
        Intent intent;
        switch (action) {
            case 0:
                BaseAdActivity activity = this.activity;
                activity.getClass();
                // The explicit Intent is built from the application context, but the activity
                // itself must start it, because startActivityForResult delivers the result to the
                // activity that called it.
                intent = new Intent(activity.getApplicationContext(), DetailedDailyActivity.class);
                intent.setPackage("com.drabeto.weatheradvanced");
                // With FLAG_ACTIVITY_CLEAR_TOP an existing instance of the
                // screen is brought forward and those above it are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Every branch puts the same two extras under the keys PageIndex and theme, so
                // each target screen reads them the same way.
                intent.putExtra("PageIndex", this.pageIndex);
                intent.putExtra("theme", this.theme);
                // Request code 121 marks the daily screen, against 123 for radar, 122 for moon
                // phase and 120 for hourly.
                activity.startActivityForResult(intent, 121);
                break;
            case 1:
                activity = this.activity;
                activity.getClass();
                intent = new Intent(activity.getApplicationContext(), RadarActivity.class);
                intent.setPackage("com.drabeto.weatheradvanced");
                intent.setPackage("com.drabeto.weatheradvanced");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PageIndex", this.pageIndex);
                intent.putExtra("theme", this.theme);
                activity.startActivityForResult(intent, 123);
                break;
            case 2:
                activity = this.activity;
                activity.getClass();
                intent = new Intent(activity.getApplicationContext(), DetailedMoonPhaseActivity.class);
                intent.setPackage("com.drabeto.weatheradvanced");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PageIndex", this.pageIndex);
                intent.putExtra("theme", this.theme);
                activity.startActivityForResult(intent, 122);
                break;
            // Any action outside 0 to 2, including 3 and negative values, lands on the hourly
            // screen.
            default:
                activity = this.activity;
                activity.getClass();
                intent = new Intent(activity.getApplicationContext(), DetailedHourlyActivity.class);
                intent.setPackage("com.drabeto.weatheradvanced");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PageIndex", this.pageIndex);
                intent.putExtra("theme", this.theme);
                activity.startActivityForResult(intent, 120);
                break;
        }
    }
}

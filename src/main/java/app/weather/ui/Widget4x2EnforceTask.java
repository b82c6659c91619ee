/*
 * Redraws the 4x2 widgets and, for actions other than 0 and 1, also requests a forced data update.
 * Actions 0 and 1 redraw with the widget's current showProgress flag. Any other action sets that
 * flag first, redraws with progress shown and then broadcasts the update request.
 */
package app.weather.ui;

import android.content.Context;
import android.content.Intent;

import com.drabeto.weatheradvanced.view.Widget4x2;

public final class Widget4x2EnforceTask implements Runnable {
    public final int action;
    public final Widget4x2 widget;
    public final Context context;

    public Widget4x2EnforceTask(Widget4x2 widget4x2, Context context, int i) {
        this.action = i;
        this.widget = widget4x2;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        Widget4x2 widget4x2 = this.widget;
        switch (this.action) {
            case 0:
                widget4x2.updateWidgets(context, widget4x2.showProgress);
                return;
            case 1:
                widget4x2.updateWidgets(context, widget4x2.showProgress);
                return;
            default:
                // Set before the broadcast, so later redraws here or in Widget4x2RefreshTask keep
                // drawing progress while the flag stays true.
                widget4x2.showProgress = true;
                widget4x2.updateWidgets(context, true);
                // setPackage limits delivery to receivers in the app's own package, and PageIndex
                // 0 goes with the request.
                context.sendBroadcast(new Intent("com.drabeto.weatheradvanced.ENFORCE_SERVICE_UPDATE").setPackage("com.drabeto.weatheradvanced").putExtra("PageIndex", 0));
                return;
        }
    }
}

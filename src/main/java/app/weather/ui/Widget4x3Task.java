/*
 * A Runnable that refreshes all Widget4x3 instances from a Context. Modes 0 and 1 only redraw,
 * passing the widget's current suppressProgress flag. Any other mode sets suppressProgress to
 * true, redraws with true and then asks the update service for fresh data.
 */
package app.weather.ui;

import android.content.Context;
import android.content.Intent;

import com.drabeto.weatheradvanced.view.Widget4x3;

public final class Widget4x3Task implements Runnable {
    public final int mode;
    public final Widget4x3 widget;
    public final Context context;

    public Widget4x3Task(Widget4x3 widget3x4, Context context3x4, int mode) {
        this.mode = mode;
        widget = widget3x4;
        context = context3x4;
    }

    @Override
    public final void run() {
        Context localContext = context;
        Widget4x3 widgetInstance = widget;
        switch (mode) {
            case 0:
                boolean suppressProgress = widgetInstance.suppressProgress;
                widgetInstance.updateAllWidgets(localContext, suppressProgress);
                break;
            case 1:
                boolean suppressProgress1 = widgetInstance.suppressProgress;
                widgetInstance.updateAllWidgets(localContext, suppressProgress1);
                break;
            default:
                // The flag stays true after this run, so later mode 0 or 1 refreshes also pass
                // true.
                widgetInstance.suppressProgress = true;
                Context localContext1 = context;
                widgetInstance.updateAllWidgets(localContext1, true);
                // The broadcast is restricted to the app's own package and carries PageIndex 0.
                Intent intent = new Intent("com.drabeto.weatheradvanced.ENFORCE_SERVICE_UPDATE");

                intent.setPackage("com.drabeto.weatheradvanced");
                intent.putExtra("PageIndex", 0);
                localContext1.sendBroadcast(intent);
                break;
        }
    }
}

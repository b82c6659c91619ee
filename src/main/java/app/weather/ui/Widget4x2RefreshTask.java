/*
 * Redraws the 4x2 widgets with the widget's own appContext and current showProgress flag, so
 * unlike Widget4x2EnforceTask it needs no Context from the caller; both actions make the same
 * call.
 */
package app.weather.ui;

import com.drabeto.weatheradvanced.view.Widget4x2;

public final class Widget4x2RefreshTask implements Runnable {
    public final int action;
    public final Widget4x2 widget;

    public Widget4x2RefreshTask(Widget4x2 widget4x2, int i) {
        this.action = i;
        this.widget = widget4x2;
    }

    @Override
    public final void run() {
        Widget4x2 widget4x2 = this.widget;
        switch (this.action) {
            case 0:
                widget4x2.updateWidgets(widget4x2.appContext, widget4x2.showProgress);
                return;
            default:
                widget4x2.updateWidgets(widget4x2.appContext, widget4x2.showProgress);
                return;
        }
    }
}

/*
 * A Runnable that redraws the 2x1 widgets by calling Widget2x1.updateAllWidgets with the Context
 * captured at construction. Both branches make the same call, so the action value does not change
 * the result.
 */
package app.weather.ui;

import android.content.Context;

import com.drabeto.weatheradvanced.view.Widget2x1;

public final class Widget2x1UpdateTask implements Runnable {
    public final int action;
    public final Widget2x1 widget;
    /**
     * Kept until run, so whoever builds the task decides which Context the redraw uses.
     */
    public final Context context;

    public Widget2x1UpdateTask(Widget2x1 widget2x1, Context context, int i) {
        this.action = i;
        this.widget = widget2x1;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        Widget2x1 widget2x1 = this.widget;
        switch (this.action) {
            case 0:
                int i = Widget2x1.DEFAULT_VALUE;
                widget2x1.updateAllWidgets(context);
                return;
            default:
                widget2x1.updateAllWidgets(context);
                return;
        }
    }
}

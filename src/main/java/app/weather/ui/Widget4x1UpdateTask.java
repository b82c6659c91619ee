/*
 * A Runnable that refreshes the 4x1 widgets by passing its stored Context to
 * Widget4x1.updateAllWidgets. Both switch branches call the same method, so the action given at
 * construction does not alter the outcome.
 */
package app.weather.ui;

import android.content.Context;

import com.drabeto.weatheradvanced.view.Widget4x1;

public final class Widget4x1UpdateTask implements Runnable {
    public final int action;
    public final Widget4x1 widget;
    public final Context context;

    public Widget4x1UpdateTask(Widget4x1 widget4x1, Context context, int i) {
        this.action = i;
        this.widget = widget4x1;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        Widget4x1 widget4x1 = this.widget;
        switch (this.action) {
            case 0:
                int i = Widget4x1.DEFAULT_INDEX;
                widget4x1.updateAllWidgets(context);
                return;
            default:
                widget4x1.updateAllWidgets(context);
                return;
        }
    }
}

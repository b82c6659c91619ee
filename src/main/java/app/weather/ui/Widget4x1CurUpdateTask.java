/*
 * A Runnable that redraws through Widget4x1Cur.updateAllWidgets, using the Context handed to the
 * constructor. Case 0 and the default case make the same call, so any action value produces the
 * same redraw of these widgets.
 */
package app.weather.ui;

import android.content.Context;

import com.drabeto.weatheradvanced.view.Widget4x1Cur;

public final class Widget4x1CurUpdateTask implements Runnable {
    public final int action;
    public final Widget4x1Cur widget;
    public final Context context;

    public Widget4x1CurUpdateTask(Widget4x1Cur widget4x1Cur, Context context, int i) {
        this.action = i;
        this.widget = widget4x1Cur;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        Widget4x1Cur widget4x1Cur = this.widget;
        switch (this.action) {
            case 0:
                int i = Widget4x1Cur.defaultIndex;
                widget4x1Cur.updateAllWidgets(context);
                return;
            default:
                widget4x1Cur.updateAllWidgets(context);
                return;
        }
    }
}

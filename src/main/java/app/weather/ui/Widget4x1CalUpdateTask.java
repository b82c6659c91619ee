/*
 * A Runnable that calls Widget4x1Cal.updateAllWidgets with the Context stored when the task was
 * built. Both switch branches make that same call, so the action number passed in has no effect on
 * what gets redrawn.
 */
package app.weather.ui;

import android.content.Context;

import com.drabeto.weatheradvanced.view.Widget4x1Cal;

public final class Widget4x1CalUpdateTask implements Runnable {
    public final int action;
    public final Widget4x1Cal widget;
    public final Context context;

    public Widget4x1CalUpdateTask(Widget4x1Cal widget4x1Cal, Context context, int i) {
        this.action = i;
        this.widget = widget4x1Cal;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        Widget4x1Cal widget4x1Cal = this.widget;
        switch (this.action) {
            case 0:
                int i = Widget4x1Cal.defaultIndex;
                widget4x1Cal.updateAllWidgets(context);
                return;
            default:
                widget4x1Cal.updateAllWidgets(context);
                return;
        }
    }
}

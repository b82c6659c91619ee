/*
 * Runnable that calls updateAllWidgets on the stored Widget4x2FctCal with the stored context. Both
 * switch branches make the same call, so kind has no effect on what runs.
 */
package app.weather.ui;

import android.content.Context;

import com.drabeto.weatheradvanced.view.Widget4x2FctCal;

public final class Widget4x2FctCalUpdater implements Runnable {
    public final Context context;
    public final Widget4x2FctCal widget;
    public final int kind;

    public Widget4x2FctCalUpdater(Widget4x2FctCal widget, Context context, int kind) {
        // The widget and context are fixed at construction and read when run executes.
        this.kind = kind;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public final void run() {
        Context ctx = context;
        Widget4x2FctCal widget = this.widget;
        switch (kind) {
            case 0:
                widget.updateAllWidgets(ctx);
                return;
            default:
                widget.updateAllWidgets(ctx);
        }
    }
}

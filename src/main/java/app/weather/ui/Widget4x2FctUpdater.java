/*
 * Runnable that calls updateAllWidgets on the stored Widget4x2Fct with the stored context. The
 * switch has two branches that make an identical call, so the kind value does not alter the
 * result.
 */
package app.weather.ui;

import android.content.Context;

import com.drabeto.weatheradvanced.view.Widget4x2Fct;

public final class Widget4x2FctUpdater implements Runnable {
    public final Context context;
    public final Widget4x2Fct widget;
    public final int kind;

    public Widget4x2FctUpdater(Widget4x2Fct widget, Context context, int kind) {
        // Fields are final and set once, here, before run can execute.
        this.kind = kind;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public final void run() {
        Context ctx = context;
        Widget4x2Fct widget = this.widget;
        switch (kind) {
            case 0:
                widget.updateAllWidgets(ctx);
                return;
            default:
                widget.updateAllWidgets(ctx);
        }
    }
}

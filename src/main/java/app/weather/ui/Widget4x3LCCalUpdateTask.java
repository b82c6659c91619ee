/*
 * Wraps one Widget4x3LCCal and a Context as a Runnable, so a refresh of every such widget can be
 * queued and run later on whatever thread executes it.
 */
package app.weather.ui;

import android.content.Context;

import com.drabeto.weatheradvanced.view.Widget4x3LCCal;

/** Actualiza todos los widgets {@link Widget4x3LCCal} con el contexto dado. */
public final class Widget4x3LCCalUpdateTask implements Runnable {

    public final int mode;
    public final Widget4x3LCCal widget;
    public final Context context;

    /**
     * Nothing is checked here, and the fields are final, so the task always refreshes through this
     * widget and context.
     */
    public Widget4x3LCCalUpdateTask(Widget4x3LCCal widget, Context context, int mode) {
        this.mode = mode;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        // The Context is the one captured at construction, not one obtained at run time.
        Context c = context;
        Widget4x3LCCal w = widget;
        // Both branches call updateAllWidgets, so every mode value, known or not, refreshes all
        // Widget4x3LCCal instances with the stored context.
        switch (mode) {
            case 0:
                w.updateAllWidgets(c);
                break;
            default:
                w.updateAllWidgets(c);
                break;
        }
    }
}

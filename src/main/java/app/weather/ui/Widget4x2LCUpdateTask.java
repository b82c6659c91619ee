/*
 * Wraps a Widget4x2LC and a Context in a Runnable, so the refresh of all such widgets can be
 * posted to a handler or thread and run later.
 */
package app.weather.ui;

import android.content.Context;

import com.drabeto.weatheradvanced.view.Widget4x2LC;

/**
 * Runnable that refreshes every 4x2 widget with the given context. Every mode value, 0 or not,
 * runs the same refresh.
 */
public final class Widget4x2LCUpdateTask implements Runnable 
{
  public final int mode;
  public final Widget4x2LC widget;
  public final Context context;

  public Widget4x2LCUpdateTask(Widget4x2LC widget, Context context, int mode)
  {
    this.mode = mode;
    this.widget = widget;
    this.context = context;
  }

  @Override
  public final void run()
  {
    // The refresh uses the Context captured at construction, not one looked up when the task runs.
    Context localContext = context;
    Widget4x2LC widgetInstance = widget;
    switch (mode)
      {
        default:
          widgetInstance.updateAllWidgets(localContext);
          break;
        // Case 0 comes last and simply falls out of the switch, so each mode calls
        // updateAllWidgets exactly once.
        case 0:
          widgetInstance.updateAllWidgets(localContext);
      }
  }
}

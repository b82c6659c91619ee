/*
 * A Runnable that refreshes every instance of a Widget4x3Cal widget. Modes 0 and 1 redraw with the
 * widget's current isUpdating flag. Any other mode first sets the flag to true, redraws with true
 * and then broadcasts a forced service update.
 */
package app.weather.ui;

import android.content.Context;
import android.content.Intent;

import com.drabeto.weatheradvanced.view.Widget4x3Cal;

public final class Widget4x3CalTask implements Runnable 
{
  public final int mode;
  public final Widget4x3Cal widget;
  public final Context context;

  public Widget4x3CalTask(Widget4x3Cal widget4x3Cal, Context context2, int mode)
  {
    this.mode = mode;
    widget = widget4x3Cal;
    context = context2;
  }

  @Override
  public final void run()
  {
    Context localContext = context;
    Widget4x3Cal widgetInstance = widget;
    switch (mode)
      {
        default:
          widgetInstance.isUpdating = true;
          Context localContext1 = context;
          widgetInstance.updateAllWidgets(localContext1, true);
          // setPackage limits the broadcast to receivers in that package, and PageIndex 0 is sent
          // as an extra.
          Intent intent = new Intent("com.drabeto.weatheradvanced.ENFORCE_SERVICE_UPDATE");
          intent.setPackage("com.drabeto.weatheradvanced");
          intent.putExtra("PageIndex", 0);
          localContext1.sendBroadcast(intent);
          break;
        case 1:
          boolean isUpdating = widgetInstance.isUpdating;
          widgetInstance.updateAllWidgets(localContext, isUpdating);
          break;
        case 0:
          boolean isUpdating1 = widgetInstance.isUpdating;
          widgetInstance.updateAllWidgets(localContext, isUpdating1);
          break;
      }
  }
}

/*
 * A WebView built on a context recreated from the caller's current resource configuration.
 */
package app.weather.ui;

import android.content.Context;
import android.webkit.WebView;

public final class ConfigWebView extends WebView
{
  public ConfigWebView(Context context)
  {
    super(context.createConfigurationContext(context.getResources().getConfiguration()));
  }
}

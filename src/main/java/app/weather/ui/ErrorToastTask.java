/*
 * Reports an error on the UI thread. Kind 0 shows the given message as a long toast; any other
 * kind shows a fixed string resource and logs the message instead. Both first hide the activity's
 * progress indicator.
 */
package app.weather.ui;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class ErrorToastTask implements Runnable
{
    public final int kind;
    public final BaseAdActivity activity;
    public final String message;

    public ErrorToastTask(BaseAdActivity activity, String message, int kind)
    {
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run()
    {
        switch (this.kind)
        {
            case 0:
                BaseAdActivity baseAdActivity0 = activity;
                baseAdActivity0.hideProgress();
                final Context applicationContext = baseAdActivity0.getApplicationContext();
                Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show();
                return;
            default:
                BaseAdActivity baseAdActivity1 = activity;
                baseAdActivity1.hideProgress();
                Toast.makeText(baseAdActivity1, baseAdActivity1.strings.getString2(2131886401), Toast.LENGTH_LONG).show();
                // Strip service hosts from the logged message
                String darkSkyHost = "https://api.darksky.net".replace("https://", "").replace("/", "");
                String geocoderHost = "https://nominatim.openstreetmap.org".replace("https://", "").replace("/", "");
                String widgetHost = "http://weather-service.example/".replace("http://", "").replace("/", "");
                // Each host above is its address with the scheme prefix and every slash dropped,
                // and each one is then cut out of the message before it is logged.
                String msg = message.replace(darkSkyHost, "");
                msg = msg.replace(geocoderHost, "");
                msg = msg.replace(widgetHost, "");
                Log.e("wxapp_Error", msg);
        }
    }
}

/*
 * Runs the splash screen's steps by kind. Kind 0 opens the main screen and closes the splash; kind
 * 1 shows the progress bar and image. Any other kind opens the main screen if saved cities exist,
 * or the location manager if none exist, then closes the splash.
 */
package app.weather.ui;

import android.content.Intent;
import android.view.View;

import app.messaging.SettingsStore;
import com.drabeto.weatheradvanced.view.ManageLocationsActivity;
import com.drabeto.weatheradvanced.view.Splash;

import java.util.ArrayList;

public final class SplashRunnable implements Runnable
{
    public final int kind;
    public final Splash splash;

    public SplashRunnable(Splash splash, int kind)
    {
        this.kind = kind;
        this.splash = splash;
    }

    @Override
    public final void run()
    {
        Splash splash = this.splash;
        switch (this.kind)
        {
            case 0:
                splash.progressBar.setVisibility(View.VISIBLE);
                final Intent mainIntent = splash.buildMainIntent();
                // launchStarted keeps the main screen from being started twice when more than one
                // runnable reaches this point, and finish runs either way.
                if (!splash.launchStarted)
                {
                    splash.launchStarted = true;
                    splash.startActivity(mainIntent);
                }
                splash.finish();
                return;
            case 1:
                splash.progressBar.setVisibility(View.VISIBLE);
                splash.imageView.setVisibility(View.VISIBLE);
                return;
            default:
                // With no saved cities the user is sent to add one first; this start is not
                // guarded by launchStarted.
                if (((ArrayList) SettingsStore.getInstance().cityWeathers).size() > 0)
                {
                    splash.progressBar.setVisibility(View.VISIBLE);
                    final Intent mainIntent2 = splash.buildMainIntent();
                    if (!splash.launchStarted)
                    {
                        splash.launchStarted = true;
                        splash.startActivity(mainIntent2);
                    }
                }
                else
                {
                    splash.startActivity(new Intent(splash.getApplicationContext(), ManageLocationsActivity.class));
                }
                splash.finish();
        }
    }
}

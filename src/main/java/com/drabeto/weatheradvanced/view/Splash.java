/*
 * Runs the splash screen and decides where to send the user next, depending on whether a
 * "PageIndex" extra came with the launch and whether any city weather is already stored in the
 * SettingsStore singleton. onCreate takes the fast path when cities are already present.
 * onListLoaded, called back through the base activity with the loaded list, handles the remaining
 * cases. With the extra, both methods build the MainActivity intent through buildMainIntent, and
 * launchStarted keeps that activity from being started twice. Without the extra, the next step is
 * left to a delayed SplashRunnable.
 */
package com.drabeto.weatheradvanced.view;

import app.messaging.SettingsStore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drabeto.weatheradvanced.R;

import java.util.List;

import app.weather.ui.SplashRunnable;
import app.weather.ui.BaseAdActivity;

public class Splash extends BaseAdActivity {

    /**
     * Fallback page for getIntExtra when "PageIndex" is absent; Widget2x1 sets this extra to the
     * widget's city position when its clock area is tapped.
     */
    public static final int DEFAULT_PAGE_INDEX = 0;

    public ProgressBar progressBar;
    public ImageView imageView;
    /**
     * Set just before startActivity, so that whichever of onCreate and onListLoaded reaches the
     * launch path first is the only one to start MainActivity from this instance.
     */
    public boolean launchStarted;

    @Override
    public final void onListLoaded(List list) {
        super.onListLoaded(list);

        // With the extra, the activity always finishes here: it either forwards to MainActivity
        // with the page index or, with no stored cities, opens ManageLocationsActivity.
        if (getIntent().hasExtra("PageIndex")){
            Log.i("devex_HAS_EXTR2", "" + getIntent().getIntExtra("PageIndex", DEFAULT_PAGE_INDEX));
            if (SettingsStore.getInstance().cityWeathers.size()>0){
                // Posted before the launch so the runnable runs on the UI handler after this
                // callback returns; its mode code 1 differs from the delayed codes used elsewhere.
                uiHandler.post(new SplashRunnable(this, 1));
                Intent mainIntent = buildMainIntent();
                mainIntent.setPackage("com.drabeto.weatheradvanced");
                mainIntent.putExtra("PageIndex", getIntent().getIntExtra("PageIndex", DEFAULT_PAGE_INDEX));
                if (!launchStarted){
                    launchStarted = true;
                    startActivity(mainIntent);
                }
            }else{
                Intent mainIntent = new Intent(getApplicationContext(), ManageLocationsActivity.class);
                startActivity(mainIntent);
            }
            finish();
        } else {
            // Plain launch with no page index: nothing is started here, and the next step is
            // handed to a runnable after 3100 ms.
            uiHandler.postDelayed(new SplashRunnable(this, 2), 3100);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // Views are looked up only when the fields are not already set, so a field assigned
        // earlier is kept.
        if (progressBar == null){
            progressBar = findViewById(R.id.splash_progress);
        }

        if (imageView == null){
            imageView = findViewById(R.id.image_view);
        }
        // With the extra but no stored cities, onCreate does nothing further and leaves the
        // activity open, so the decision falls to onListLoaded.
        if (getIntent().hasExtra("PageIndex")){
            if (SettingsStore.getInstance().cityWeathers.size()>0){
                progressBar.setVisibility(ProgressBar.VISIBLE);
                imageView.setVisibility(ImageView.VISIBLE);
                Intent mainIntent = buildMainIntent();
                mainIntent.setPackage("com.drabeto.weatheradvanced");
                mainIntent.putExtra("PageIndex", getIntent().getIntExtra("PageIndex", DEFAULT_PAGE_INDEX));
                if (!launchStarted){
                    launchStarted = true;
                    startActivity(mainIntent);
                }
                // Finishing right after startActivity removes the splash from the back stack, so
                // Back from MainActivity does not return to it.
                finish();
            }
        } else{
            progressBar.setVisibility(ProgressBar.VISIBLE);
            imageView.setVisibility(ImageView.VISIBLE);
            if (SettingsStore.getInstance().cityWeathers.size()>0){
                // The 3000 ms runnable is posted only when cities are already stored; otherwise
                // the 3100 ms post in onListLoaded is the one that fires.
                uiHandler.postDelayed(new SplashRunnable(this, 0), 3000);
            }
        }
    }

    /**
     * Copies the four optional string extras only when the launch intent has them, so keys that
     * are absent stay absent instead of being put as null.
     */
    public final Intent buildMainIntent(){
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.setPackage("com.drabeto.weatheradvanced");
        if (getIntent().hasExtra("title")){
            mainIntent.putExtra("title", getIntent().getStringExtra("title"));
        }
        if (getIntent().hasExtra("body")){
            mainIntent.putExtra("body", getIntent().getStringExtra("body"));
        }
        if (getIntent().hasExtra("image")){
            mainIntent.putExtra("image", getIntent().getStringExtra("image"));
        }
        if (getIntent().hasExtra("link")){
            mainIntent.putExtra("link", getIntent().getStringExtra("link"));
        }
        return mainIntent;
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();

        if (isFinishing()) {
            try {
                // throws a NullPointerException that is caught and ignored
                throw null;
            } catch (Exception e) {
            }
        }
    }

}

/*
 * Sets up what the app's screens share and handles their callbacks. onCreate builds the helpers,
 * view model and views, each only where the field is still null, then registers the activity as
 * listener of the view model and the location helper. The callback methods update the shared
 * location cache, the status bar, dialogs and toasts, and anything that may arrive off the main
 * thread is posted with runOnUiThread. Ads follow a fixed order: the consent status and the stored
 * personalized_ads value decide between requestConsent and loadBannerAd, and the banner is then
 * paused, resumed and destroyed with the activity. adjustBackground paints the screen gradient for
 * backgroundMode.
 */
package app.weather.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import app.collections.AdSizeProvider;
import app.messaging.SettingsStore;
import app.runnables.ContextTask;
import app.weather.db.WeatherNetworkCallback;
import R.ResourceHelper;
import consent.ConsentParams;
import consent.ConsentRequest;
import consent.ConsentRequestBuilder;
import consent.ConsentConfig;
import weather.CalendarHelper;
import weather.DialogDismissClickListener;
import weather.LocationController;
import weather.LocationResultHandler;
import weather.AlertNotifier;
import weather.WeatherLoadListener;
import weather.WeatherUtils;
import weather.WeatherViewModel;

import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.view.MainActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzj;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

/**
 * Abstract, with most callbacks non-final, so subclasses supply the screen and may override
 * onCreate, onListLoaded, onCountLoaded, onUpdated and others; the final methods (ad lifecycle
 * hooks, permission results, consent and dialog helpers) behave the same on every screen.
 */
@SuppressLint("NonConstantResourceId")
@SuppressWarnings({"CanBeFinal", "deprecation"})
public abstract class BaseAdActivity extends AppCompatActivity implements WeatherLoadListener, LocationResultHandler {
    // Created once by loadBannerAd and reused for each later request, then destroyed only when the
    // activity finishes.
    public AdView adView = null;
    // May be null when the layout has no drawer_layout; onBackPressed checks it before use.
    public DrawerLayout drawerLayout;
    public CalendarHelper themeManager;
    public AlertNotifier widgetUpdater;
    public NavigationView navigationView;
    public LinearLayout navHeaderLayout;
    public TextView navHeaderTitle, navHeaderSubtitle, toolbarTitle;
    public ImageView headerImage, primaryBgView, secondaryBgView, overlayView;
    public ProgressDialog progressDialog;
    public Toolbar toolbar;

    // Read only by adjustBackground: 0 picks the grad colours with the card_shape header and the
    // first background view, and 1 picks the org colours with card_shape_orange and the second
    // view.
    public int backgroundMode = 0;

    public LocationController locationPermissionHelper;
    public ResourceHelper strings;
    public LinearLayout adContainer;
    // Set in onCreate and refreshed by requestConsent; its status codes decide whether the consent
    // flow runs or the ad loads directly.
    public zzj consentInfo;
    // Built with 9, and separate from settingsStore, which is built with 11; it holds the
    // personalized_ads, ask_post_notification and background_location_requested values read and
    // written here.
    public SettingsStore prefStore;
    public WeatherViewModel viewModel;
    public Handler uiHandler;
    public WeatherNetworkCallback weatherRepository;
    public SettingsStore settingsStore;
    // The same objects under the names that the list adapters and pages use.
    public SettingsStore units;
    public CalendarHelper calendarHelper;

    // Final, so every subclass gets the wrapped context; it runs before onCreate, so resources
    // loaded there already go through it.
    @Override
    public final void attachBaseContext(Context base) {
        // Wrapping the base context here means every resource lookup made through this activity
        // uses the app's chosen language.
        super.attachBaseContext(WeatherUtils.applyAppLanguage(base));
    }

    // Paints a radial gradient sized to the screen for the current backgroundMode and fades it in,
    // hiding the other background views; any failure is caught and only logged under
    // devex_AdjustBG.
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void adjustBackground() {
        try {
            int colorCode0 = 0, colorCode1 = 0;
            // Any backgroundMode other than 0 or 1 leaves both colour codes at 0.
            // ContextCompat.getColor then throws, and the catch below logs the error, so no
            // background is changed.
            switch (backgroundMode) {
                case 0:
                    // The drawer header gets its card drawable before the gradient is built, so if
                    // a later step throws, the header has already changed.
                    navHeaderLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.card_shape));
                    colorCode0 = R.color.grad0;
                    colorCode1 = R.color.grad3;
                    break;
                case 1:
                    navHeaderLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.card_shape_orange));
                    colorCode0 = R.color.org0;
                    colorCode1 = R.color.org3;
                    break;
            }
            // Colours given without positions are spread evenly, so the three stops sit at the
            // centre, halfway and the edge, and the second colour holds flat over the outer half
            // of the radius.
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{
                            ContextCompat.getColor(getApplicationContext(), colorCode0),
                            ContextCompat.getColor(getApplicationContext(), colorCode1),
                            ContextCompat.getColor(getApplicationContext(), colorCode1)
                    });

            float part1, part2;
            // for landscape
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                part1 = this.getResources().getDisplayMetrics().widthPixels;
                part2 = this.getResources().getDisplayMetrics().heightPixels;
            } else {
                part1 = this.getResources().getDisplayMetrics().heightPixels;
                part2 = this.getResources().getDisplayMetrics().widthPixels;
            }
            // The long screen side divided by the short side, whatever the orientation. For a
            // 1080x1920 portrait screen this gives 1920/1080 ≈ 1.78, so the radius set below is
            // 1080 * 1.78 ≈ 1920 px.
            float ratio = part1 / part2;

            gradient.setGradientType( GradientDrawable.RADIAL_GRADIENT);
            // Scaling the width by the ratio gives the long side in portrait. In landscape the
            // width is already the long side, so the radius grows beyond it.
            gradient.setGradientRadius(this.getResources().getDisplayMetrics().widthPixels * ratio);
            switch (backgroundMode) {
                case 0:
                    primaryBgView.setBackground(gradient);
                    // Only one gradient view is shown at a time: mode 0 hides the second view and
                    // the overlay before the first is shown.
                    secondaryBgView.setVisibility(View.GONE);
                    overlayView.setVisibility(View.GONE);

                    // The fade-in runs only when the view is switching from hidden to shown.
                    // Calling this again in the same mode replaces the gradient without animating.
                    if (primaryBgView.getVisibility() == View.GONE) {
                        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
                        primaryBgView.startAnimation(fadeInAnimation);
                        primaryBgView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    secondaryBgView.setBackground(gradient);
                    // The overlay is shown only on MainActivity. In mode 0 it is always hidden.
                    if (this instanceof MainActivity)
                        overlayView.setVisibility(View.VISIBLE);
                    // Mode 1 hides the first view before the second is faded in.
                    primaryBgView.setVisibility(View.GONE);
                    if (secondaryBgView.getVisibility() == View.GONE) {
                        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
                        secondaryBgView.startAnimation(fadeInAnimation);
                        secondaryBgView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } catch (Exception ex) {
            Log.e("devex_AdjustBG", ex.getMessage(), ex);
        }
    }

    // Other request codes reach only the superclass.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 88 is the result that triggers a new location request.
        if (requestCode == 88) {
            locationPermissionHelper.requestLocation();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, so the activity is not closed while the
        // drawer is showing.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    // The id argument is not used; any completion triggers a fresh load of the saved location
    // through the view model.
    @Override
    public void onComplete(long id) {
        viewModel.loadSavedLocation();
    }

    // Empty and non-final, so a subclass overrides it to use the count.
    @Override
    public void onCountLoaded(int count) {
    }

    // Order matters here: setContentView must come before any findViewById, the helpers before the
    // listener wiring, and the toolbar lookup before setSupportActionBar. Each field is filled
    // only when still null, so a subclass that sets one before calling super.onCreate keeps its
    // own.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation);

        // Takes the layout direction from the default locale, so a right-to-left language mirrors
        // the whole window.
        getWindow().getDecorView().setLayoutDirection(
                TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()));

        if (strings == null)
            strings = new ResourceHelper(getApplicationContext());

        // The no-argument Handler binds to the looper of the calling thread, which here is the
        // main thread running onCreate.
        if (uiHandler == null)
            uiHandler = new Handler();

        if (themeManager == null)
            themeManager = new CalendarHelper(getApplicationContext(), 1);

        if (prefStore == null)
            prefStore = new SettingsStore(getApplicationContext(), 9);

        if (weatherRepository == null)
            weatherRepository = new WeatherNetworkCallback(getApplicationContext());

        if (settingsStore == null)
            settingsStore = new SettingsStore(getApplicationContext(), 11);
        // Reassigned on every onCreate, so units always refers to the same object as
        // settingsStore, and calendarHelper to themeManager.
        units = settingsStore;
        calendarHelper = themeManager;

        if (widgetUpdater == null)
            widgetUpdater = new AlertNotifier(getApplicationContext());

        if (locationPermissionHelper == null)
            locationPermissionHelper = new LocationController(this);

        if (viewModel == null) {
            // The view model comes from the factory's create(), not from a ViewModelProvider bound
            // to this activity, so a new instance is built each time this field is null, and that
            // includes every recreated activity.
            viewModel = ViewModelProvider
                    .AndroidViewModelFactory
                    .getInstance(getApplication())
                    .create(WeatherViewModel.class);
        }

        // The view model and location helper keep a reference back to this activity so they can
        // deliver results to it. They are reassigned on every onCreate, including recreation after
        // a configuration change.
        viewModel.listener = this;
        locationPermissionHelper.logger = this;

        if (drawerLayout == null)
            drawerLayout = findViewById(R.id.drawer_layout);
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by tapping outside; it is closed through dismissProgress.
        progressDialog.setCanceledOnTouchOutside(false);

        if (navigationView == null)
            navigationView = findViewById(R.id.nav_view);

        // getHeaderView(0) is the drawer's first header; the title and subtitle below are searched
        // inside that header, not in the activity layout.
        if (navHeaderLayout == null)
            navHeaderLayout = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.linearLayout);

        if (navHeaderTitle == null)
            navHeaderTitle = navHeaderLayout.findViewById(R.id.lbl_title);

        if (navHeaderSubtitle == null)
            navHeaderSubtitle = navHeaderLayout.findViewById(R.id.lbl_subtitle);

        if (toolbar == null)
            toolbar = findViewById(R.id.toolbar);

        if (toolbarTitle == null)
            toolbarTitle = findViewById(R.id.lbl_toolbar_title);

        if (headerImage == null)
            headerImage = findViewById(R.id.imgView_header);

        // init background views
        if (primaryBgView == null)
            primaryBgView = findViewById(R.id.image_bg_landscape1);

        if (secondaryBgView == null)
            secondaryBgView = findViewById(R.id.image_bg_landscape2);

        if (overlayView == null)
            overlayView = findViewById(R.id.image_bg_overlay);

        // Needs the toolbar found above; the up arrow enabled here is routed to onBackPressed by
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        navHeaderTitle.setText(strings.getString2(R.string.app_name2));
        // no cached locations yet: load the saved location
        if (SettingsStore.getInstance().cityWeathers.size() == 0)
            viewModel.loadSavedLocation();

        // check consent
        consentInfo = zza.zza(this).zzb();

        // 3: consent obtained, 1: consent not required
        if (consentInfo.getConsentStatus() != 3
                && consentInfo.getConsentStatus() != 1) {
            // A stored value of 0 starts the consent request; any other value loads the ad at
            // once, and loadBannerAd reads the same value to choose the request type.
            if (prefStore.getPersonalizedAds() == 0) {
                requestConsent();
            } else {
                loadBannerAd();
            }
        } else {
            // The value comes first: 1 is stored under personalized_ads. Only 2 adds the npa
            // extra, so the banner that loads next uses a plain request.
            prefStore.putInt(1, "personalized_ads");
            loadBannerAd();
        }

        // The notification permission is requested only until a grant has been recorded. The flag
        // is set in onRequestPermissionsResult only when the permission is granted, so a denial
        // leads to asking again on a later onCreate.
        if (!prefStore.preferences.getBoolean("ask_post_notification", false)) {
            // check permissions for android 13
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, 18);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown happens only when the activity is really finishing, not when it is destroyed
        // for a configuration change.
        if (isFinishing()) {
            // Posted to the UI thread like every other progress-dialog change in this class.
            dismissProgress();
            try {
                // adView stays null until loadBannerAd runs, and the catch absorbs that case. The
                // same applies in onPause and onResume.
                adView.destroy();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The toolbar's up button behaves exactly like back, so it closes the drawer first
            // when it is open.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Final, so no subclass can drop the ad pause; the same holds for onResume.
    @Override
    public final void onPause() {
        try {
            // The ad is paused before super.onPause() and resumed after super.onResume() is
            // reached, which mirrors the lifecycle order.
            adView.pause();
        } catch (Exception ignored) {
        }
        super.onPause();
    }

    // Replaces the shared location cache in SettingsStore.getInstance() with the loaded list.
    // Clearing and then calling trimToSize drops the old backing array before addAll copies the
    // new items, so the cache ends with exactly the loaded entries.
    @Override
    public void onListLoaded(List list) {
        // update cached locations
        SettingsStore.getInstance().cityWeathers.clear();
        SettingsStore.getInstance().cityWeathers.trimToSize();
        SettingsStore.getInstance().cityWeathers.addAll(list);
        // Records that the shared location list was replaced, for readers of settingsStore.
        settingsStore.requestRefresh(true);

        // The status bar is refreshed only when there is at least one location to show.
        if (list.size() > 0)
            widgetUpdater.updateStatusBar();
    }

    // The Location is handed to a ContextTask built with 11 and this activity; that task decides
    // what is done with the location.
    @Override
    public final void onLocation(android.location.Location l) {
        // Location callbacks may arrive off the main thread, so the handling is posted to the UI
        // thread.
        runOnUiThread(new ContextTask(
                11, this, l));
    }

    @Override
    public void onUpdated() {
    }

    // ErrorToastTask gets 1 here and 0 from showError; the two paths differ only in that int.
    @Override
    public void onError(String message) {
        // Posted to the UI thread because a Toast must be shown from a looper thread.
        runOnUiThread(new ErrorToastTask(this, message, 1));
    }

    // Handles two request codes: 13, which is also the code used below for background location,
    // and 18, the notification request made in onCreate.
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 13:
                // request location updates after granting location permissions
                if (locationPermissionHelper.hasLocationPermission(this) &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                                || prefStore.preferences.getBoolean("background_location_requested",
                                false))) {
                    locationPermissionHelper.requestLocation();
                }

                // request background location if it isn't granted yet
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // The background-location permission is requested only on API R (30) and
                    // above, but the flag below is stored whenever the permission is not granted,
                    // whatever the API level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                13);
                    // Once this flag is set, a later result for request code 13 asks for a
                    // location when location permission is held.
                    prefStore.putBoolean("background_location_requested", true);
                }
                // Returns so the notification handling after the switch never runs for code 13.
                return;
            case 18:
                break;
            // Any request code other than 18 returns here, so the status-bar update and toast
            // below run only for the notification permission.
            default:
                return;
        }

        // grantResults is empty when the request was interrupted, which is treated as a denial and
        // shows the toast.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            widgetUpdater.updateStatusBar();
            prefStore.putBoolean("ask_post_notification", true);
        } else {
            Toast.makeText(this, strings.getString2(R.string.notification_permission_text),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onResume() {
        try {
            adView.resume();
        } catch (Exception ignored) {
        }
        super.onResume();
    }

    // Builds the consent request and asks for a consent-info update; ConsentCallbacks handles the
    // outcome, not this method.
    public final void requestConsent() {
        ConsentRequestBuilder consentBuilder = new ConsentRequestBuilder(this);
        // Debug settings for this request: a debug geography of 1 and three test device ids go
        // into the config passed below.
        consentBuilder.debugGeography = 1;

        consentBuilder.testDeviceIds.add("6731B818FF9D4E16BA5ED9FC10C929D0");
        consentBuilder.testDeviceIds.add("0061596BAEA31C6BB4F55FB3D135DCA6");
        consentBuilder.testDeviceIds.add("5930D21C215B938B19FA21AF48B8F369");
        ConsentConfig consentConfig = consentBuilder.build();

        ConsentParams consentRequestParameters = new ConsentParams();
        // The request is not tagged as under the age of consent.
        consentRequestParameters.tagForUnderAgeOfConsent = false;
        consentRequestParameters.debugSettings = consentConfig;
        ConsentRequest consentRequest = new ConsentRequest(consentRequestParameters);

        zzj consentInformation = zza.zza(this).zzb();
        // The field is refreshed so later status checks read the instance that was just updated.
        consentInfo = consentInformation;
        // Two separate ConsentCallbacks instances fill the two listener slots, each holding this
        // activity.
        consentInformation.requestConsentInfoUpdate(this, consentRequest,
                new ConsentCallbacks(this),
                new ConsentCallbacks(this));
    }

    // Posts a ProgressDialogTask with 2 and empty text; showMessage posts the same task type with
    // 1 and a string, so the two calls differ only in those arguments.
    public final void dismissProgress() {
        runOnUiThread(new ProgressDialogTask(this, 2, "", 1));
    }

    // Simply delegates to dismissProgress.
    public final void hideProgress() {
        dismissProgress();
    }

    // The user declined to turn location on: the location request that showed the progress
    // dialog has ended.
    public void onLocationDialogCancelled() {
        dismissProgress();
    }

    // Creates the banner on first use and requests an ad, choosing personalized or
    // non-personalized from prefStore; any failure is logged under devex_ads and the method
    // returns.
    public final void loadBannerAd() {
        try {
            if (adContainer == null)
                adContainer = findViewById(R.id.banner_container_fl);

            // The AdView is created and added to the container only once. Later calls reuse it and
            // only build a new request.
            if (adView == null) {
                adView = new AdView(this);
                // Clears whatever the container held before the single AdView is added.
                adContainer.removeAllViews();

                // The size and unit id are set only here, before the view's first loadAd, because
                // an AdView accepts each of them only once.
                AdSize adSize = AdSizeProvider.getAdSize(this);
                adView.setAdSize(adSize);
                adView.setAdUnitId("0");

                // first add adView to adContainer
                adContainer.addView(adView);
            }

            AdRequest.Builder adRequest;
            // A stored value of 2 selects non-personalized ads, sent to the AdMob adapter as the
            // "npa" extra.
            if (prefStore.getPersonalizedAds() == 2) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras);
            } else
                adRequest = new AdRequest.Builder();

            // Each call sends a new request to the same AdView.
            adView.loadAd(adRequest.build());

            // Each call installs a new AdLoadListener, replacing the one set by an earlier call.
            adView.setAdListener(new AdLoadListener(this));
        } catch (Exception ex) {
            Log.e("devex_ads", "Error", ex);
        }
    }

    // Shows a one-button message dialog with an optional image and image link; a null or empty
    // imageUrl hides the image, and any exception, such as a missing view, ends the method with no
    // dialog.
    public final void showInfoDialog(String title, String msg, String imageUrl, String link) {
        try {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog);
            dialog.setCanceledOnTouchOutside(false);

            TextView lblTitle = dialog.findViewById(R.id.lbl_alert_title);
            TextView lblText = dialog.findViewById(R.id.lbl_alert_text);
            Button btn1 = dialog.findViewById(R.id.btn_alert_ok);
            Button btn2 = dialog.findViewById(R.id.btn_alert_cancel);
            ImageView imageView = dialog.findViewById(R.id.imageView);

            // Set dialog components
            lblTitle.setText(title);
            lblText.setText(msg);
            btn1.setText(strings.getString2(R.string.ok));
            // The cancel button is hidden, leaving OK as the only button.
            btn2.setVisibility(View.GONE);

            // Load images for info-dialog.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                imageView.setVisibility(View.VISIBLE);
                // Picasso loads the image asynchronously, so the dialog can appear before the
                // picture does.
                Picasso.get().load(imageUrl)
                        .into(imageView);
            } else
                imageView.setVisibility(View.GONE);

            // Set on click listener for image view.
            if (link != null && !link.isEmpty()) {
                // Set only when a link is given; otherwise the image has no click listener.
                imageView.setOnClickListener(new DialogClickListener(this, link, 3));
            }

            // show links
            Linkify.addLinks(lblText, Linkify.ALL);

            // OK dismisses the dialog through DialogDismissClickListener built with 1.
            btn1.setOnClickListener(new DialogDismissClickListener(dialog, 1));

            // A dialog shown on a finishing activity throws a window-leak/bad-token error, so it
            // is shown only while the activity is live. The same check appears in
            // showConsentDialog.
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    // Shows the two-button consent dialog with a checkbox; continue is handled by
    // DialogClickListener with 2, and the other button by DontAskAgainListener, which also
    // receives the checkbox.
    public final void showConsentDialog(String title, String msg) {
        try {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog);
            dialog.setCanceledOnTouchOutside(false);

            TextView lblTitle = dialog.findViewById(R.id.lbl_alert_title),
                    lblText = dialog.findViewById(R.id.lbl_alert_text);
            Button btn1 = dialog.findViewById(R.id.btn_alert_ok),
                    btn2 = dialog.findViewById(R.id.btn_alert_cancel);
            ImageView img = dialog.findViewById(R.id.imageView);
            CheckBox box = dialog.findViewById(R.id.checkbox);
            // Made visible here; showInfoDialog never touches it.
            box.setVisibility(View.VISIBLE);

            // Set dialog components
            lblTitle.setText(title);
            SpannableStringBuilder sbText = new SpannableStringBuilder(msg);
            int startIndex = msg.indexOf("["), endIndex = msg.indexOf("]");
            // The bracket span is applied only when "[" is not the first character (startIndex >
            // 0) and "]" is present (endIndex >= 0). A message that starts with "[" is shown with
            // no styling.
            if (startIndex > 0 && endIndex + 1 > 0)
                try {
                    sbText.setSpan(new StyleSpan(Typeface.BOLD),
                            startIndex, endIndex + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sbText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff88aaee")),
                            startIndex, endIndex + 1, 0);
                    // Deleting "[" moves every later character back by one, so the "]" that was at
                    // endIndex is now at endIndex - 1. For "a [b] c" the indices are 2 and 4: "["
                    // is removed at 2, then "]" is removed at 3. The spans cover the range the
                    // brackets enclosed.
                    lblText.setText(sbText.replace(startIndex, startIndex + 1, "")
                            .replace(endIndex - 1, endIndex, ""));

                } catch (Exception ignored) {
                }
            // The builder was already changed in place by replace(), so this sets the same text
            // with the brackets removed. When no span was applied, the text is the unchanged
            // message.
            lblText.setText(sbText);
            // The continue label is the resource string followed by three dots.
            btn1.setText(strings.getString2(R.string.continue_string) + "...");
            btn2.setText(strings.getString2(R.string.dontask));
            img.setVisibility(View.GONE);

            // show links
            Linkify.addLinks(lblText, Linkify.ALL);

            btn1.setOnClickListener(new DialogClickListener(this, dialog, 2));

            btn2.setOnClickListener(new DontAskAgainListener(this, box, dialog));

            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    // Final, so every screen shows errors the same way; the toast is posted to the UI thread.
    @Override
    public final void showError(String errorString) {
        runOnUiThread(new ErrorToastTask(this, errorString, 0));
    }

    // Looks the string up by resource id first, then posts a ProgressDialogTask with 1 and that
    // text.
    public final void showMessage(int resId) {
        String errorString = strings.getString2(resId);
        runOnUiThread(new ProgressDialogTask(this, 1, errorString, 1));
    }
}

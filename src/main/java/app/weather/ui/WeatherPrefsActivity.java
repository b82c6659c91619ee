/*
 * Base class for preference screens built on the framework PreferenceActivity. It applies the
 * chosen app language when the base context is attached. onCreate then sets the toolbar layout,
 * creates any shared helpers not yet assigned and wires the back button, flipping its arrow for
 * right-to-left locales. A RESULT_OK for request 100 is passed back to the caller, and
 * openMainActivity restarts the main screen in a fresh task.
 */
package app.weather.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.LayoutDirection;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;

import app.messaging.SettingsStore;
import R.ResourceHelper;
import weather.AlertNotifier;
import weather.WeatherUtils;

import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.view.MainActivity;

import java.util.Locale;

@SuppressWarnings("deprecation")
public abstract class WeatherPrefsActivity extends PreferenceActivity {

    public ResourceHelper strings;
    public SharedPreferences prefs;
    public AlertNotifier settings;
    public SettingsStore units;
    public SettingsStore formatter;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView backButton;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Apply the app's selected language
        Context context = WeatherUtils.applyAppLanguage(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 with RESULT_OK is forwarded, and the activity's own intent is
        // returned as data.
        if ((requestCode == 100) && (resultCode == RESULT_OK))
            setResult(RESULT_OK, this.getIntent());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.content_toolbar);

        // Each helper is created only while still null, so values already present are kept; the
        // two SettingsStore instances differ only in their int argument.
        if (this.prefs == null)
            this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (this.strings == null)
            this.strings = new ResourceHelper(this.getApplicationContext());
        if (this.units == null)
            this.units = new SettingsStore(this.getApplicationContext(), 9);
        if (this.formatter == null)
            this.formatter = new SettingsStore(this.getApplicationContext(), 11);
        if (this.settings == null)
            this.settings = new AlertNotifier(this.getApplicationContext());
        // Views are looked up after setContentView; backButton is used without a null check below,
        // so content_toolbar must contain up_button.
        if (this.backButton == null)
            this.backButton = findViewById(R.id.up_button);
        if (this.titleView == null)
            this.titleView = findViewById(R.id.title);
        if (this.subtitleView == null)
            this.subtitleView = findViewById(R.id.toolbar_subtitle);

        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == LayoutDirection.RTL)
            this.backButton.setImageResource(R.drawable.ic_arrow_right_white_24dp);

        this.backButton.setOnClickListener(new ScreenLinkClickListener(this, 2));

        // The window direction follows the default locale, matching the arrow choice above.
        this.getWindow().getDecorView().setLayoutDirection(TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()));
    }

    public final void openMainActivity() {
        try {
            // Clears the existing task and starts MainActivity on page 0 with noUpdate set to
            // true; failures to start are logged.
            Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setPackage("com.drabeto.weatheradvanced");
            intent.putExtra("PageIndex", 0);
            intent.putExtra("noUpdate", true);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("wxapp_PrefeActivity", e.getMessage(), e);
        }
    }
}

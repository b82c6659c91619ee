/*
 * Provides a preference row with two radio buttons, each beside a preview image, for choosing
 * between two icon sets. A SettingsStore created with the argument 9 is read to decide which
 * button starts checked: icon set 0 checks the first, and any other value checks the second.
 * onCreateView and onBindView set up the same views, and each attaches an IconSetCheckListener to
 * each button with the other button as its partner. Creation uses the codes 2 and 3 and binding
 * uses 0 and 1, so binding replaces the listeners set at creation.
 */
package com.drabeto.weatheradvanced.view;

import app.messaging.SettingsStore;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.weather.ui.IconSetCheckListener;

public class IconSetSelectorPreference extends Preference {
    public static final int DEFAULT_VALUE = 0;
    public final SettingsStore iconSetStore;

    public IconSetSelectorPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The store is built once per preference and kept in a final field, so both view methods
        // read the icon set through the same object.
        iconSetStore = new SettingsStore(context, 9);
    }

    @Override
    public View onCreateView(ViewGroup parent)
    {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup layout = null;
        // If no inflater service is returned, layout stays null, all the setup below is skipped,
        // and null is returned as the row's view.
        if (layoutInflater != null) {
            layout = (ViewGroup) layoutInflater.inflate(2131492945, parent, false);
        }

        RadioButton rbLight;
        RadioButton rbDark;
        if (layout != null) {
            TextView tvTitle = layout.findViewById(2131297001);
            TextView tvSummary = layout.findViewById(2131296962);
            ImageView imgLightTheme = layout.findViewById(2131296634);
            ImageView imgDarkTheme = layout.findViewById(2131296635);
            rbLight = layout.findViewById(2131296871);
            rbDark = layout.findViewById(2131296872);
            rbLight.setButtonDrawable(ContextCompat.getDrawable(getContext(), 2131230865));
            rbDark.setButtonDrawable(ContextCompat.getDrawable(getContext(), 2131230865));

            tvTitle.setText(getTitle());
            tvSummary.setText(getSummary());

            imgLightTheme.setImageResource(2131230880);
            imgDarkTheme.setImageResource(2131230950);

            // Each listener receives the button it watches, then its partner, then a code; this
            // creation path uses 2 and 3.
            rbLight.setOnCheckedChangeListener(new IconSetCheckListener(this, rbLight, rbDark, 2));
            rbDark.setOnCheckedChangeListener(new IconSetCheckListener(this, rbDark, rbLight, 3));

            // The listeners are attached before setChecked, so a state change made here goes
            // through them.
            if (iconSetStore.getIconSet() == 0) {
                rbLight.setChecked(true);
                rbDark.setChecked(false);
            }
            else {
                rbLight.setChecked(false);
                rbDark.setChecked(true);
            }
        }

        // The base class's view is created but its result is discarded; the custom layout is
        // returned instead.
        super.onCreateView(parent);

        return layout;
    }

    @Override
    public void onBindView(View view)
    {
        // These lookups have no null checks, so the view passed in must come from the layout
        // inflated above, or the calls below throw.
        TextView tvTitle = view.findViewById(2131297001);
        TextView tvSummary = view.findViewById(2131296962);
        ImageView imgLightTheme = view.findViewById(2131296634);
        ImageView imgDarkTheme = view.findViewById(2131296635);
        RadioButton rbLight = view.findViewById(2131296871);
        RadioButton rbDark = view.findViewById(2131296872);

        tvTitle.setText(getTitle());
        tvSummary.setText(getSummary());

        imgLightTheme.setImageResource(2131230880);
        imgDarkTheme.setImageResource(2131230950);

        // A button holds only one checked-change listener, so these listeners with codes 0 and 1
        // replace the ones attached at creation.
        rbLight.setOnCheckedChangeListener(new IconSetCheckListener(this, rbLight, rbDark, 0));
        rbDark.setOnCheckedChangeListener(new IconSetCheckListener(this, rbDark, rbLight, 1));

        if (iconSetStore.getIconSet() == 0) {
            rbLight.setChecked(true);
            rbDark.setChecked(false);
        }
        else {
            rbLight.setChecked(false);
            rbDark.setChecked(true);
        }

        // The base binding runs last, after the buttons already show the stored icon set.
        super.onBindView(view);
    }
}

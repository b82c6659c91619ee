/*
 * Restyles preference category headers after the base class binds them. The title is shown in
 * upper case, in a fixed colour at 16 sp. The row gets a background drawable, software rendering,
 * full width and a height of 45 dp.
 */
package com.drabeto.weatheradvanced.view;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import weather.WeatherUtils;

public class AdvPreferenceCategory extends PreferenceCategory {
    public AdvPreferenceCategory (Context context, AttributeSet attrs) {super(context, attrs);}

    @Override
    public void onBindView(View view) {
        // The base binding must run first so the title text is already in place when it is
        // upper-cased below.
        super.onBindView(view);

        TextView title = view.findViewById(android.R.id.title);

        // toUpperCase without an argument uses the device's default locale.
        title.setText(title.getText().toString().toUpperCase());
        title.setTextColor(ContextCompat.getColor(getContext(), 2131099699));
        title.setTextSize(16);

        view.setBackgroundResource(2131231098);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // These LinearLayout params replace whatever layout params the row had, fixing its height
        // at 45 dp converted to pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                WeatherUtils.dpToPx(45));
        view.setLayoutParams(layoutParams);
    }
}

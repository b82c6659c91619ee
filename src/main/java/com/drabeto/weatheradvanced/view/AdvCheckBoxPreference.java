/*
 * Restyles a checkbox preference row each time it is bound. It sets a custom checkbox drawable and
 * picks the title and summary colours according to whether the preference is enabled, then lets
 * the base class do its usual binding.
 */
package com.drabeto.weatheradvanced.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class AdvCheckBoxPreference extends CheckBoxPreference {
    public AdvCheckBoxPreference (Context context, AttributeSet attrs) {super(context, attrs);}

    @Override
    public void onBindView(View view) {
        TextView titleText = (TextView)view.findViewById(android.R.id.title);
        TextView summaryText = (TextView)view.findViewById(android.R.id.summary);
        CheckBox checkBox = (CheckBox)view.findViewById(android.R.id.checkbox);

        checkBox.setButtonDrawable(ContextCompat.getDrawable(getContext(), 2131230848));

        if(isEnabled()) {
            titleText.setTextColor(ContextCompat.getColor(getContext(), 2131100465));
            summaryText.setTextColor(ContextCompat.getColor(getContext(), 2131099711));
        }
        else {
            titleText.setTextColor(ContextCompat.getColor(getContext(), 2131099725));
            summaryText.setTextColor(ContextCompat.getColor(getContext(), 2131099709));
        }

        // The base binding runs after the styling, so it still sets the title, the summary text
        // and the checked state on the restyled views.
        super.onBindView(view);
    }
}

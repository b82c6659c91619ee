/*
 * Pairs two radio buttons so that checking one clears the other, and records the chosen icon set
 * in the preference's iconSetStore. The mode fixed at construction decides which value is stored:
 * modes 0 and 2 store 0, while mode 1 and any other value store 1. Several instances with
 * different modes can share one preference.
 */
package app.weather.ui;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.drabeto.weatheradvanced.view.IconSetSelectorPreference;

public final class IconSetCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final RadioButton onButton;
    public final IconSetSelectorPreference preference;
    public final RadioButton offButton;
    public final int mode;

    public IconSetCheckListener(IconSetSelectorPreference preference, RadioButton onButton, RadioButton offButton, int mode) {
        this.mode = mode;
        this.preference= preference;
        this.onButton = onButton;
        this.offButton = offButton;

    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        CompoundButton offButton = this.offButton;
        CompoundButton onButton = this.onButton;
        IconSetSelectorPreference preference = this.preference;
        switch (mode) {
            case 0:
                if (onButton.isChecked()) {
                    offButton.setChecked(false);
                    preference.iconSetStore.setIconSet(0);
                }
                break;
            case 1:
                if (onButton.isChecked()) {
                    offButton.setChecked(false);
                    preference.iconSetStore.setIconSet(1);
                }
                break;
            case 2:
                if (onButton.isChecked()) {
                    offButton.setChecked(false);
                    preference.iconSetStore.setIconSet(0);
                }
                break;
            default:
                if (onButton.isChecked()) {
                    offButton.setChecked(false);
                    preference.iconSetStore.setIconSet(1);
                }
                break;
        }
    }
}

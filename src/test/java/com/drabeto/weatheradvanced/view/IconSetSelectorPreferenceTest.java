/*
 * Checks that checking the dark radio button in IconSetSelectorPreference's inflated row unchecks
 * the light one and stores icon set 1. The stored value is read back through a new SettingsStore.
 */
package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import app.messaging.SettingsStore;

import com.drabeto.weatheradvanced.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconSetSelectorPreferenceTest {

    @Test
    public void checkingTheDarkSetStoresIt() {
        Context context = RuntimeEnvironment.getApplication();
        IconSetSelectorPreference preference = new IconSetSelectorPreference(context, Robolectric.buildAttributeSet().build());
        // onCreateView inflates the row with both radio buttons. The parent passed in is only used
        // for inflation here.
        View row = preference.onCreateView(new FrameLayout(context));
        RadioButton light = row.findViewById(R.id.icon_set_light_button);
        RadioButton dark = row.findViewById(R.id.icon_set_dark_button);
        // Only dark is checked directly. Light becoming unchecked shows the two buttons are tied
        // together.
        dark.setChecked(true);
        assertEquals(false, light.isChecked());
        // A separate SettingsStore instance reads 1, so the choice was written where later reads
        // find it, not just held by the preference.
        assertEquals(1, new SettingsStore(context, 9).getIconSet());
    }
}

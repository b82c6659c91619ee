/*
 * Sets the preference's title to the text ResourceHelper returns for the preference's own title
 * resource id.
 */
package com.google.android.gms.internal.ads;

import android.preference.Preference;

import R.ResourceHelper;

/** Gives a preference its title in the app's chosen language (no ads involved). */
public final class a {
    public static void e(Preference preference, ResourceHelper strings) {
        preference.setTitle(strings.getString2(preference.getTitleRes()));
    }
}

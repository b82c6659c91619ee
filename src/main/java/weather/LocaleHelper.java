/*
 * Reads the default locale on every call instead of caching it.
 */
package weather;

import java.util.Locale;

public final class LocaleHelper {

    private LocaleHelper() {
    }

    /** The device's current language code, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}

package R;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Binder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;

import platform.SdkCheck;

import weather.WeatherUtils;

import java.util.Locale;

public final class ResourceHelper {

    public Context context;

    public ResourceHelper() {
    }

    public ResourceHelper(Context context) {
        this.context = context;
    }

    /**
     * Turns "Title: -a -b" into the title followed by one bulleted paragraph per dash item, e.g.
     * "Rain: -wind -hail" gives "Rain: " then bullets "wind" and "hail".
     */
    public static SpannableStringBuilder formatBulletList(String text) {
        try {
            String[] firstBreak = text.split(":");
            // Without a colon or without at least two dash pieces, the plain text is returned
            // unchanged.
            if (firstBreak.length > 1) {

                // Only the part between the first and second colon is split; text after a second
                // colon is dropped.
                String[] dashList = firstBreak[1].split("-");

                if (dashList.length > 1) {
                    int rad = WeatherUtils.dpToPx(10);
                    SpannableStringBuilder ssb = new SpannableStringBuilder();

                    ssb.append(firstBreak[0]).append(": ").append("\r\n\r\n");

                    for (String str : dashList) {

                        // Pieces of one character or less after trimming are skipped, which drops
                        // the empty piece before the first dash.
                        if (str.trim().length() > 1) {
                            String value = str.trim() + "\r\n\r\n";
                            SpannableString line = new SpannableString(value);
                            line.setSpan(new BulletSpan(rad), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.append(line);
                        }

                    }
                    return ssb;
                }
            }
        } catch (Exception e) {
            // eat
        }

        //Default response for any kind of error.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);

        return ssb;
    }


    /**
     * get Application info for the given package.
     *
     * @param flag flags passed to the package manager
     * @return App info for the package
     */
    public ApplicationInfo getApplicationInfo2(int flag, String packageName) throws PackageManager.NameNotFoundException {

        return this.context.getPackageManager().getApplicationInfo(packageName, flag);
    }

    /**
     * Looks up key in the keyID array, ignoring case and surrounding spaces, and returns the value
     * at the same index in valuesId.
     */
    public String getLocalizedString(int valuesId, int keyID, String key) {
        try {
            String[] values = getStringArray2(valuesId);
            String[] keys = getStringArray2(keyID);

            int index = 0;
            // If no key matches, index ends at keys.length, values[index] then throws and "" is
            // returned; a null array or key does the same.
            for (int i = 0; i < keys.length && !keys[i].equalsIgnoreCase(key.trim()); i++) {
                index++;
            }
            return values[index];

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * get package info for the given package
     *
     * @param flag        Get flag for including or not other info
     * @return PackageInfo
     */
    public PackageInfo getPackageInfo2(int flag, String packageName) throws PackageManager.NameNotFoundException {

        return this.context.getPackageManager().getPackageInfo(packageName, flag);
    }

    /**
     * Returns the string array for the resource id after applying the default locale.
     *
     * @param resId Resource id
     * @return if success return the string array otherwise null
     */
    public String[] getStringArray2(int resId) {

        Context mContext = this.context;

        try {
            Configuration conf = mContext.getResources().getConfiguration();
            conf.locale = Locale.getDefault();
            mContext.getResources().updateConfiguration(conf, mContext.getResources().getDisplayMetrics());

            return mContext.getResources().getStringArray(resId);
        } catch (Resources.NotFoundException e) {
            // Only a missing resource yields null; other failures propagate.
            return null;
        }
    }

    /**
     * get string by passing the key name
     *
     * @param keyName key string for finding value of associated key
     * @return the value for the provided key on success or the key itself on error.
     */
    public String getStringByName(String keyName) {
        Context mContext = this.context;

        try {
            // make filter
            keyName = keyName.replace("-", "_");

            // The fully qualified "package:string/name" form is passed, so the type and package
            // arguments are not needed to resolve it.
            String packName = this.context.getPackageName() + ":string/" + keyName;

            int resId = this.context.getResources().getIdentifier(packName, "string", mContext.getPackageName());


            Configuration conf = mContext.getResources().getConfiguration();
            conf.locale = Locale.getDefault();
            mContext.getResources().updateConfiguration(conf, mContext.getResources().getDisplayMetrics());

            return mContext.getResources().getString(resId);

        } catch (Exception e) {
            // Returns the dash-replaced name, not the original, when the lookup fails
            // (getIdentifier gives 0 for an unknown name).
            return keyName;
        }
    }

    /**
     * Returns the string for the resource id after applying the default locale.
     *
     * @return empty if not found or error occurs otherwise return the string on this method.
     */

    public String getString2(int resId) {

        Context mContext = this.context;
        try {
            Configuration conf = mContext.getResources().getConfiguration();
            conf.locale = Locale.getDefault();
            mContext.getResources().updateConfiguration(conf, mContext.getResources().getDisplayMetrics());

            return mContext.getResources().getString(resId);

        } catch (Resources.NotFoundException e) {
            // Only a missing resource yields ""; other failures propagate.
            return "";
        }
    }

    /**
     * @return true if the calling app is an instant app or false if it is not.
     */

    public boolean isCallingAppInstant() {
        Context mContext = this.context;

        if (Binder.getCallingUid() == android.os.Process.myUid()) {

            return Logger.isInstantContext(mContext);

        } else {
            // isInstantApp(String) exists only from API 26, so older versions report false for
            // foreign callers.
            if (SdkCheck.atLeastO()) {
                String packName = mContext.getPackageManager().getNameForUid(Binder.getCallingUid());

                // A uid with no package name counts as not instant.
                if (packName != null)
                    return mContext.getPackageManager().isInstantApp(packName);
            }
        }

        return false;
    }
}

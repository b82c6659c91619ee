/*
 * Reads Build.VERSION.SDK_INT once by reflection at class load. sdkVersion is null if the lookup
 * throws, yields a non-Integer, or is not positive.
 */
package app.platform;

public abstract class AndroidSdkVersion {
    public static final Integer sdkVersion;

    static {
        Integer num;
        try {
            Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            num = obj instanceof Integer ? (Integer) obj : null;
        } catch (Throwable unused) {
            num = null;
        }
        sdkVersion = num != null && num.intValue() > 0 ? num : null;
    }

}

/*
 * Resolves a font name to a Typeface. The five built-in names map to system typefaces; any other
 * value is treated as an asset path, loaded once and kept in a process-wide cache.
 * overrideTypefaceField uses that lookup to replace a static Typeface field by reflection, which
 * changes what every later read of that field returns.
 */
package weather;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.util.Hashtable;

public abstract class TypefaceCache {
    public static final Hashtable typefaceCache = new Hashtable();

    public static Typeface getTypeface(Context context, String fontPath) {
        if(fontPath.equals("DEFAULT")) {
            return Typeface.DEFAULT;
        }
        if(fontPath.equals("DEFAULT_BOLD")) {
            return Typeface.DEFAULT_BOLD;
        }
        if(fontPath.equals("SANS_SERIF")) {
            return Typeface.SANS_SERIF;
        }
        if(fontPath.equals("SERIF")) {
            return Typeface.SERIF;
        }
        if(fontPath.equals("MONOSPACE")) {
            return Typeface.MONOSPACE;
        }
        // Locking the table makes check-and-load atomic, so concurrent first requests load a path
        // only once. A load that throws stores nothing and is retried on the next call.
        synchronized(typefaceCache) {
            if(!typefaceCache.containsKey(fontPath)) {
                AssetManager assets = context.getAssets();
                Typeface typeface = Typeface.createFromAsset(assets, fontPath);
                typefaceCache.put(fontPath, typeface);
            }
            Object obj2 = typefaceCache.get(fontPath);
            return (Typeface) obj2;
        }
    }

    public static float getScaledDensity() {
        return Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    public static void overrideTypefaceField(Context context, String fieldName, String fontPath) {
        Typeface typeface = getTypeface(context, fontPath);
        try {
            Field declaredField = Typeface.class.getDeclaredField(fieldName);
            declaredField.setAccessible(true);

            // The target is null because the field is static. A missing or inaccessible field is
            // ignored, but a font load failure in getTypeface above propagates.
            declaredField.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException ex3) {
        }
    }
}

/*
 * Room creates this class itself for the non-static converter, using the implicit no-argument
 * constructor, and a new Gson is built on every call.
 */
package R;

import android.content.Context;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

import java.util.List;

/**
 * Stores the flags sources list as JSON text, and tells whether a context is an instant app.
 */
public final class Logger {

    // A null list is stored as NULL.
    @TypeConverter
    public String toJson(List sources) {
        return sources == null ? null : new Gson().toJson(sources);
    }

    // Instant apps exist from API 26; before that nothing is one.
    public static boolean isInstantContext(Context context) {
        // The && skips isInstantApp, which needs API 26, on older devices.
        return android.os.Build.VERSION.SDK_INT >= 26 && context.getPackageManager().isInstantApp();
    }
}

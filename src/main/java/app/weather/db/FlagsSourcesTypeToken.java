package app.weather.db;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The element type of the stored flags sources list, for Gson. */
public final class FlagsSourcesTypeToken extends TypeToken<List<String>> {
}

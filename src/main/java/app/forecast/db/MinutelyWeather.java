/*
 * Room entity with its own table, tied to a CityWeather row through MinutelyWeatherLocationId. The
 * same class is also embedded in CityWeather, so its columns also appear on that row, and Gson
 * fills it from the forecast's minutely object. Only summary, icon and the minute list come from
 * the body; the two ids are set on the app side.
 */
package app.forecast.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import app.weather.db.MinutelyConverter;

/**
 * The minute-by-minute part of a forecast. Rows are removed with their CityWeather, and their
 * MinuteWeather rows in turn.
 */
@Entity(tableName = "MinutelyWeather", indices = {@Index(value = {"MinutelyWeatherLocationId", "MinutelyWeatherId"}, unique = true)},
        foreignKeys = @ForeignKey(entity = CityWeather.class,
                parentColumns = "WeatherLocationId",
                childColumns = "MinutelyWeatherLocationId",
                onDelete = ForeignKey.CASCADE))
public class MinutelyWeather implements Serializable {

    // Both ids are transient. Gson skips transient fields by default, so the body never sets them
    // despite @SerializedName, and Java serialization drops them, so they read 0 after
    // deserializing.
    @SerializedName("LocationId")
    @ColumnInfo(name = "MinutelyWeatherLocationId")
    private transient long locationId;

    @SerializedName("Id")
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "MinutelyWeatherId")
    private transient long minutelyWeatherId;

    @SerializedName("summary")
    @ColumnInfo(name = "MinutelyWeathersummary")
    private String summary;

    @SerializedName("icon")
    @ColumnInfo(name = "MinutelyWeathericon")
    private String icon;

    // Stored in the single column minuteWeathers as JSON text.
    @SerializedName("data")
    @ColumnInfo(name = "minuteWeathers")
    @TypeConverters(MinutelyConverter.class)
    private List<MinuteWeather> minutes;

    public MinutelyWeather() {
    }

    // The argument is not used.
    public MinutelyWeather(int ignored) {
    }

    public final long getLocationId() {
        return locationId;
    }

    public final void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public final long getMinutelyWeatherId() {
        return minutelyWeatherId;
    }

    public final void setMinutelyWeatherId(long minutelyWeatherId) {
        this.minutelyWeatherId = minutelyWeatherId;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getIcon() {
        return icon;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    // These use the raw List type, so the setter accepts any list, but the field and
    // MinutelyConverter expect MinuteWeather elements.
    public final List getMinutes() {
        return minutes;
    }

    public final void setMinutes(List minutes) {
        this.minutes = minutes;
    }
}

/*
 * Stores a location's daily forecast block as one Room row in DailyWeather, linked to CityWeather
 * by location id and removed with it by cascade. Gson fills summary, icon and the day list from
 * JSON. Both ids are transient, so they are set from code.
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

import app.weather.db.DailyConverter;

@Entity(tableName = "DailyWeather", indices = {@Index(value = {"DailyWeatherLocationId", "DailyWeatherId"}, unique = true)},
        foreignKeys = @ForeignKey(entity = CityWeather.class,
                parentColumns = "WeatherLocationId",
                childColumns = "DailyWeatherLocationId",
                onDelete = ForeignKey.CASCADE))
public class DailyWeather implements Serializable {

    @SerializedName("LocationId")
    @ColumnInfo(name = "DailyWeatherLocationId")
    private transient long locationId;

    @SerializedName("Id")
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "DailyWeatherId")
    private transient long dailyWeatherId;


    @SerializedName("summary")
    @ColumnInfo(name = "DailyWeathersummary")
    private String summary;
    @SerializedName("icon")
    @ColumnInfo(name = "DailyWeathericon")
    private String icon;
    // With no @ColumnInfo, Room names this column after the field, and DailyConverter turns the
    // whole list into one column value and back.
    @SerializedName("data")
    @TypeConverters(DailyConverter.class)
    private List<DayWeather> data;

    public DailyWeather() {
    }

    // The argument is not used.
    public DailyWeather(int ignored) {
    }

    public final long getDailyWeatherId() {
        return dailyWeatherId;
    }

    // Returns a raw List, so callers cast the entries to DayWeather themselves. The result is null
    // when the JSON had no "data" key.
    public final List getData() {
        return data;
    }

    public final String getIcon() {
        return icon;
    }

    public final long getLocationId() {
        return locationId;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setDailyWeatherId(long dailyWeatherId) {
        this.dailyWeatherId = dailyWeatherId;
    }

    public final void setData(List data) {
        this.data = data;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    // The value must match an existing CityWeather WeatherLocationId, or the foreign key rejects
    // the insert.
    public final void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }
}

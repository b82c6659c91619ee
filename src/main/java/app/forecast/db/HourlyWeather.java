/*
 * Stores a location's hourly forecast block as a Room row in HourlyWeather, linked to CityWeather
 * by location id with cascade delete. Gson fills summary, icon and the hour list, reading the list
 * from the JSON "data" key into the field named hours. The row's generated id is the parent key
 * that HourWeather rows point to.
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

import app.weather.db.HourlyConverter;

@Entity(tableName = "HourlyWeather", indices = {@Index(value = {"HourlyWeatherLocationId", "HourlyWeatherId"}, unique = true)},
        foreignKeys = @ForeignKey(entity = CityWeather.class,
                parentColumns = "WeatherLocationId",
                childColumns = "HourlyWeatherLocationId",
                onDelete = ForeignKey.CASCADE))
public class HourlyWeather implements Serializable {

    @SerializedName("LocationId")
    @ColumnInfo(name = "HourlyWeatherLocationId")
    private transient long locationId;


    @SerializedName("Id")
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "HourlyWeatherId")
    private transient long hourlyWeatherId;


    @SerializedName("summary")
    @ColumnInfo(name = "HourlyWeathersummary")
    private String summary;
    @SerializedName("icon")
    @ColumnInfo(name = "HourlyWeathericon")
    private String icon;
    // With no @ColumnInfo, Room names this column hours and stores the list through
    // HourlyConverter.
    @SerializedName("data")
    @TypeConverters(HourlyConverter.class)
    private List<HourWeather> hours;

    public HourlyWeather() {
    }

    // The argument is not used.
    public HourlyWeather(int ignored) {
    }

    // Returns a raw List of HourWeather entries, or null if the JSON had no "data" key.
    public final List getHours() {
        return hours;
    }

    // HourWeather rows must carry this value in HourWeatherHourId. It stays 0 until set, because
    // Gson skips transient fields.
    public final long getHourlyWeatherId() {
        return hourlyWeatherId;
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

    public final void setHours(List hours) {
        this.hours = hours;
    }

    public final void setHourlyWeatherId(long hourlyWeatherId) {
        this.hourlyWeatherId = hourlyWeatherId;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    // The value must equal an existing CityWeather WeatherLocationId, or the foreign key rejects
    // the insert.
    public final void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }
}

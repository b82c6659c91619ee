/*
 * Room entity and Gson model in one class. Gson fills the fields marked @SerializedName from a
 * forecast body, and Room stores the same object, flattening each @Embedded part into columns of
 * this row. The embedded parts get no column prefix, so every column name across all of them must
 * differ, and the table-name prefixes keep them apart. Java serialization writes the embedded
 * parts too, so each of them must also be Serializable.
 */
package app.forecast.db;

import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One saved location (table WeatherLocation) with its last forecast. The forecast parts are
 * embedded: their columns live on the same row, and the lists inside them are stored as JSON text.
 */
@Entity(tableName = "WeatherLocation", indices = {@Index(value = {"WeatherLocationId"}, unique = true)})
public class CityWeather implements Serializable {

    // 0 until the row is inserted; the insert turns 0 into a new row id.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "WeatherLocationId")
    private long id;

    // The first saved location is the default one (the device's own location).
    @ColumnInfo(name = "WeatherLocationDefaultLocation")
    private boolean defaultLocation;

    @SerializedName("latitude")
    @ColumnInfo(name = "WeatherLocationlatitude")
    private double latitude;

    @SerializedName("longitude")
    @ColumnInfo(name = "WeatherLocationlongitude")
    private double longitude;

    @SerializedName("timezone")
    @ColumnInfo(name = "WeatherLocationtimezone")
    private String timezone;

    @ColumnInfo(name = "WeatherLocationLocationName")
    private String locationName;

    @ColumnInfo(name = "WeatherLocationLocationAddress")
    private String locationAddress;

    @ColumnInfo(name = "WeatherLocationserviceLang")
    private String serviceLang;

    @SerializedName("offset")
    @ColumnInfo(name = "WeatherLocationoffset")
    private double offset;

    // When every column of an embedded part is null in a row, Room reads the field back as null,
    // so code reading this or the parts below must allow for null.
    @SerializedName("currently")
    @Embedded
    private CurrentWeather currentWeather;

    @SerializedName("minutely")
    @Embedded
    private MinutelyWeather minutelyWeather;

    @SerializedName("hourly")
    @Embedded
    private HourlyWeather hourlyWeather;

    @SerializedName("daily")
    @Embedded
    private DailyWeather dailyWeather;

    // The flags part has lists of its own, which Room stores as JSON text through a converter such
    // as Logger.toJson.
    @SerializedName("flags")
    @Embedded
    private Flags flags;

    // Gson builds instances through this constructor, so any key missing from the body leaves its
    // field at the default value: 0, false or null.
    public CityWeather() {
    }

    // The argument is not used.
    public CityWeather(int ignored) {
    }

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final boolean isDefaultLocation() {
        return defaultLocation;
    }

    public final void setDefaultLocation(boolean defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final String getTimezone() {
        return timezone;
    }

    public final void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public final String getLocationName() {
        return locationName;
    }

    public final void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public final String getLocationAddress() {
        return locationAddress;
    }

    public final void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public final String getServiceLang() {
        return serviceLang;
    }

    public final void setServiceLang(String serviceLang) {
        this.serviceLang = serviceLang;
    }

    public final double getOffset() {
        return offset;
    }

    public final void setOffset(double offset) {
        this.offset = offset;
    }

    public final CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public final void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    public final MinutelyWeather getMinutelyWeather() {
        return minutelyWeather;
    }

    public final void setMinutelyWeather(MinutelyWeather minutelyWeather) {
        this.minutelyWeather = minutelyWeather;
    }

    public final HourlyWeather getHourlyWeather() {
        return hourlyWeather;
    }

    public final void setHourlyWeather(HourlyWeather hourlyWeather) {
        this.hourlyWeather = hourlyWeather;
    }

    public final DailyWeather getDailyWeather() {
        return dailyWeather;
    }

    public final void setDailyWeather(DailyWeather dailyWeather) {
        this.dailyWeather = dailyWeather;
    }

    public final Flags getFlags() {
        return flags;
    }

    public final void setFlags(Flags flags) {
        this.flags = flags;
    }
}

/*
 * Holds one hourly forecast entry as a Room row in HourWeather and as a Gson target, with the
 * current-conditions fields except the two storm fields. Its parent is an HourlyWeather row
 * matched on HourlyWeatherId. Deleting that row, or the CityWeather row above it, removes these
 * hour rows by chained cascade. HourlyWeather also keeps a converted list of these objects in its
 * own column, so an hour can be held both ways.
 */
package app.forecast.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The index leads with HourWeatherHourId, the foreign key column, so cascade deletes from
 * HourlyWeather can find child rows through it.
 */
@Entity(tableName = "HourWeather", indices = {@Index(value = {"HourWeatherHourId", "HourWeatherId"}, unique = true)},
        foreignKeys = @ForeignKey(entity = HourlyWeather.class,
                parentColumns = "HourlyWeatherId",
                childColumns = "HourWeatherHourId",
                onDelete = ForeignKey.CASCADE))
public class HourWeather implements Serializable {

    // Despite the name, this field holds the parent HourlyWeather row's id. It is transient, so it
    // never comes from JSON and must be set before insert to satisfy the foreign key.
    @SerializedName("HourId")
    @ColumnInfo(name = "HourWeatherHourId")
    private transient long hourId;

    // This id stays 0 on parsed objects, so an insert lets SQLite generate it.
    @SerializedName("Id")
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "HourWeatherId")
    private transient long hourWeatherId;

    // The JSON number is copied unchanged. When the key is absent, the value stays 0, like every
    // primitive field here.
    @SerializedName("time")
    @ColumnInfo(name = "HourWeathertime")
    private long time;

    @SerializedName("summary")
    @ColumnInfo(name = "HourWeathersummary")
    private String summary;

    @SerializedName("icon")
    @ColumnInfo(name = "HourWeathericon")
    private String icon;

    @SerializedName("precipIntensity")
    @ColumnInfo(name = "HourWeatherprecipIntensity")
    private double precipIntensity;

    @SerializedName("precipProbability")
    @ColumnInfo(name = "HourWeatherprecipProbability")
    private double precipProbability;

    @SerializedName("temperature")
    @ColumnInfo(name = "HourWeathertemperature")
    private double temperature;

    @SerializedName("apparentTemperature")
    @ColumnInfo(name = "HourWeatherapparentTemperature")
    private double apparentTemperature;

    @SerializedName("dewPoint")
    @ColumnInfo(name = "HourWeatherdewPoint")
    private double dewPoint;

    @SerializedName("humidity")
    @ColumnInfo(name = "HourWeatherhumidity")
    private double humidity;

    @SerializedName("pressure")
    @ColumnInfo(name = "HourWeatherpressure")
    private double pressure;

    @SerializedName("windSpeed")
    @ColumnInfo(name = "HourWeatherwindSpeed")
    private double windSpeed;

    @SerializedName("windGust")
    @ColumnInfo(name = "HourWeatherwindGust")
    private double windGust;

    // windBearing and uvIndex are int, so a fractional JSON number here makes Gson throw
    // NumberFormatException instead of truncating.
    @SerializedName("windBearing")
    @ColumnInfo(name = "HourWeatherwindBearing")
    private int windBearing;

    @SerializedName("cloudCover")
    @ColumnInfo(name = "HourWeathercloudCover")
    private double cloudCover;

    @SerializedName("uvIndex")
    @ColumnInfo(name = "HourWeatheruvIndex")
    private int uvIndex;

    @SerializedName("visibility")
    @ColumnInfo(name = "HourWeathervisibility")
    private double visibility;

    @SerializedName("ozone")
    @ColumnInfo(name = "HourWeatherozone")
    private double ozone;

    // Room builds rows through this constructor, because the int constructor has no parameter
    // named after a field. Gson uses it too, leaving absent keys at 0 or null.
    public HourWeather() {
    }

    // The argument is not used.
    public HourWeather(int ignored) {
    }

    public final long getHourId() {
        return hourId;
    }

    // Copy the parent's id here before inserting hour rows. For example, set 5 when the parent
    // HourlyWeather row has HourlyWeatherId 5.
    public final void setHourId(long hourId) {
        this.hourId = hourId;
    }

    public final long getHourWeatherId() {
        return hourWeatherId;
    }

    // Leave this at 0 to get a generated id. A value already in use collides with the primary key.
    public final void setHourWeatherId(long hourWeatherId) {
        this.hourWeatherId = hourWeatherId;
    }

    public final double getApparentTemperature() {
        return apparentTemperature;
    }

    public final double getCloudCover() {
        return cloudCover;
    }

    public final double getDewPoint() {
        return dewPoint;
    }

    public final double getHumidity() {
        return humidity;
    }

    public final String getIcon() {
        return icon;
    }

    public final double getPrecipIntensity() {
        return precipIntensity;
    }

    public final double getPrecipProbability() {
        return precipProbability;
    }

    public final double getPressure() {
        return pressure;
    }

    public final String getSummary() {
        return summary;
    }

    public final double getTemperature() {
        return temperature;
    }

    // Returns whatever number the JSON "time" key held, or 0 if the key was absent.
    public final long getTime() {
        return time;
    }

    public final int getUvIndex() {
        return uvIndex;
    }

    public final double getVisibility() {
        return visibility;
    }

    public final int getWindBearing() {
        return windBearing;
    }

    public final double getWindGust() {
        return windGust;
    }

    public final double getWindSpeed() {
        return windSpeed;
    }

    public final double getOzone() {
        return ozone;
    }

    // Every column field has a setter.
    public final void setApparentTemperature(double apparentTemperature) {
        this.apparentTemperature = apparentTemperature;
    }

    public final void setDewPoint(double dewPoint) {
        this.dewPoint = dewPoint;
    }

    public final void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final void setPrecipIntensity(double precipIntensity) {
        this.precipIntensity = precipIntensity;
    }

    public final void setPrecipProbability(double precipProbability) {
        this.precipProbability = precipProbability;
    }

    public final void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    public final void setVisibility(double visibility) {
        this.visibility = visibility;
    }

    public final void setWindBearing(int windBearing) {
        this.windBearing = windBearing;
    }

    public final void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public final void setWindGust(double windGust) {
        this.windGust = windGust;
    }

    public final void setCloudCover(double cloudCover) {
        this.cloudCover = cloudCover;
    }

    // Gson never calls these setters, because it writes the fields by reflection. The setters
    // serve Room and any code that builds hours by hand.
    public final void setOzone(double ozone) {
        this.ozone = ozone;
    }
}

/*
 * Holds one current-conditions reading in two forms: a Gson target and a Room row in table
 * CurrentWeather, tied to a parent CityWeather row by location id. Gson fills the non-transient
 * fields by JSON name. The two transient ids stay at 0 after parsing: the location id is set
 * through its setter, and the row id is left for Room to generate. Room reads and writes each
 * private column field through its getter and setter pair. Deleting the parent CityWeather row
 * removes this row by cascade.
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
 * The index leads with CurrentWeatherLocationId, the foreign key column, so lookups and cascade
 * deletes by location can use it. CurrentWeatherId alone is the primary key, so each pair in the
 * index is already distinct.
 */
@Entity(tableName = "CurrentWeather", indices = {@Index(value = {"CurrentWeatherLocationId", "CurrentWeatherId"}, unique = true)},
        foreignKeys = @ForeignKey(entity = CityWeather.class,
                parentColumns = "WeatherLocationId",
                childColumns = "CurrentWeatherLocationId",
                onDelete = ForeignKey.CASCADE))
public class CurrentWeather implements Serializable {

    // With autoGenerate, inserting a row whose id is 0 lets SQLite assign the next id. Transient
    // keeps this field out of Gson parsing and out of Java serialization, so a parsed or
    // deserialized object arrives with 0 here.
    @SerializedName("Id")
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "CurrentWeatherId")
    private transient long currentWeatherId;

    // This field shares the JSON name "Id" with the field above. Gson skips transient fields by
    // default, so neither field is bound and the two names do not clash. At insert, the foreign
    // key needs a CityWeather row whose WeatherLocationId equals this value.
    @SerializedName("Id")
    @ColumnInfo(name = "CurrentWeatherLocationId")
    private transient long locationId;
    // The JSON number is copied unchanged. A missing key leaves 0, because no field here has an
    // initializer.
    @SerializedName("time")
    @ColumnInfo(name = "CurrentWeathertime")
    private long time;
    @SerializedName("summary")
    @ColumnInfo(name = "CurrentWeathersummary")
    private String summary;
    @SerializedName("icon")
    @ColumnInfo(name = "CurrentWeathericon")
    private String icon;
    @SerializedName("precipIntensity")
    @ColumnInfo(name = "CurrentWeatherprecipIntensity")
    private double precipIntensity;
    @SerializedName("precipProbability")
    @ColumnInfo(name = "CurrentWeatherprecipProbability")
    private double precipProbability;
    @SerializedName("temperature")
    @ColumnInfo(name = "CurrentWeathertemperature")
    private double temperature;
    @SerializedName("apparentTemperature")
    @ColumnInfo(name = "CurrentWeatherapparentTemperature")
    private double apparentTemperature;
    @SerializedName("dewPoint")
    @ColumnInfo(name = "CurrentWeatherdewPoint")
    private double dewPoint;
    @SerializedName("humidity")
    @ColumnInfo(name = "CurrentWeatherhumidity")
    private double humidity;
    @SerializedName("pressure")
    @ColumnInfo(name = "CurrentWeatherpressure")
    private double pressure;
    @SerializedName("windSpeed")
    @ColumnInfo(name = "CurrentWeatherwindSpeed")
    private double windSpeed;
    @SerializedName("windGust")
    @ColumnInfo(name = "CurrentWeatherwindGust")
    private double windGust;
    // windBearing, uvIndex and the two storm fields are int, so Gson throws NumberFormatException
    // when the JSON gives a fractional number for them. The double fields accept any JSON number.
    @SerializedName("windBearing")
    @ColumnInfo(name = "CurrentWeatherwindBearing")
    private int windBearing;
    @SerializedName("cloudCover")
    @ColumnInfo(name = "CurrentWeathercloudCover")
    private double cloudCover;
    @SerializedName("uvIndex")
    @ColumnInfo(name = "CurrentWeatheruvIndex")
    private int uvIndex;
    @SerializedName("visibility")
    @ColumnInfo(name = "CurrentWeathervisibility")
    private double visibility;
    @SerializedName("ozone")
    @ColumnInfo(name = "CurrentWeatherozone")
    private double ozone;
    // When the JSON lacks these keys, both storm values stay 0, which cannot be told apart from a
    // reported zero.
    @SerializedName("nearestStormDistance")
    @ColumnInfo(name = "CurrentWeathernearestStormDistance")
    private int nearestStormDistance;
    @SerializedName("nearestStormBearing")
    @ColumnInfo(name = "CurrentWeathernearestStormBearing")
    private int nearestStormBearing;

    // Room can build rows only through this constructor, because the one-argument constructor has
    // no parameter named after a field. Gson also uses it, so every absent key leaves 0 or null.
    public CurrentWeather() {
    }

    // The argument is not used.
    public CurrentWeather(int ignored) {
    }

    public final double getApparentTemperature() {
        return apparentTemperature;
    }

    public final double getCloudCover() {
        return cloudCover;
    }

    // Returns 0 until a value is set here. An object parsed by a default Gson never carries one.
    public final long getCurrentWeatherId() {
        return currentWeatherId;
    }

    public final double getDewPoint() {
        return dewPoint;
    }

    public final double getHumidity() {
        return humidity;
    }

    // Null when the JSON had no "icon" key. The same holds for getSummary.
    public final String getIcon() {
        return icon;
    }

    // Room writes this value to CurrentWeatherLocationId and checks it against the parent's
    // WeatherLocationId.
    public final long getLocationId() {
        return locationId;
    }

    public final int getNearestStormBearing() {
        return nearestStormBearing;
    }

    public final int getNearestStormDistance() {
        return nearestStormDistance;
    }

    public final double getOzone() {
        return ozone;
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

    public final void setApparentTemperature(double apparentTemperature) {
        this.apparentTemperature = apparentTemperature;
    }

    public final void setCloudCover(double cloudCover) {
        this.cloudCover = cloudCover;
    }

    // Leave this at 0 before insert to get a generated id. A nonzero id that already exists
    // collides with the primary key.
    public final void setCurrentWeatherId(long currentWeatherId) {
        this.currentWeatherId = currentWeatherId;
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

    // Call this before inserting a parsed object, since the location id never comes from JSON. For
    // example, a parent row with WeatherLocationId 3 needs setLocationId(3).
    public final void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public final void setNearestStormBearing(int nearestStormBearing) {
        this.nearestStormBearing = nearestStormBearing;
    }

    public final void setNearestStormDistance(int nearestStormDistance) {
        this.nearestStormDistance = nearestStormDistance;
    }

    public final void setOzone(double ozone) {
        this.ozone = ozone;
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

    public final void setWindGust(double windGust) {
        this.windGust = windGust;
    }

    public final void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }
}

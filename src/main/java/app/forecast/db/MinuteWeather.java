/*
 * Holds one minute-by-minute precipitation entry as a Room row in MinuteWeather, a child of a
 * MinutelyWeather row matched on MinutelyWeatherId and removed with it by cascade. Gson fills time
 * and the two precipitation values. Both ids are transient and left at 0 after parsing. The class
 * has no explicit constructor, so Room and Gson use the default one.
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
 * The leading MinuteWeatherMinuteId column covers the foreign key, so deletes on the parent can
 * find these rows through the index.
 */
@Entity(tableName = "MinuteWeather", indices = {@Index(value = {"MinuteWeatherMinuteId", "MinuteWeatherId"}, unique = true)},
        foreignKeys = @ForeignKey(entity = MinutelyWeather.class,
                parentColumns = "MinutelyWeatherId",
                childColumns = "MinuteWeatherMinuteId",
                onDelete = ForeignKey.CASCADE))
public class MinuteWeather implements Serializable {

    // Holds the parent MinutelyWeather id. Set it before insert, since it never comes from JSON.
    @SerializedName("MinuteId")
    @ColumnInfo(name = "MinuteWeatherMinuteId")
    private transient long minuteId;

    // At 0, an insert lets SQLite generate the id.
    @SerializedName("Id")
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "MinuteWeatherId")
    private transient long minuteWeatherId;

    @SerializedName("time")
    @ColumnInfo(name = "MinuteWeathertime")
    private long time;

    // A missing key leaves 0, which looks the same as a reported zero.
    @SerializedName("precipIntensity")
    @ColumnInfo(name = "MinuteWeatherprecipIntensity")
    private double precipIntensity;

    @SerializedName("precipProbability")
    @ColumnInfo(name = "MinuteWeatherprecipProbability")
    private double precipProbability;

    // Setters serve Room; other values come from reflection-based filling.
    public final long getMinuteId() {
        return minuteId;
    }

    public final void setMinuteId(long minuteId) {
        this.minuteId = minuteId;
    }

    public final long getMinuteWeatherId() {
        return minuteWeatherId;
    }

    public final void setMinuteWeatherId(long minuteWeatherId) {
        this.minuteWeatherId = minuteWeatherId;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setPrecipIntensity(double precipIntensity) {
        this.precipIntensity = precipIntensity;
    }

    public final void setPrecipProbability(double precipProbability) {
        this.precipProbability = precipProbability;
    }

    public final double getPrecipIntensity() {
        return precipIntensity;
    }

    public final double getPrecipProbability() {
        return precipProbability;
    }

    public final long getTime() {
        return time;
    }
}

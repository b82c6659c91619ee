package app.forecast.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Rows depend on a MinutelyWeather parent by its MinutelyWeatherId and are deleted with it.
 */
@Entity(tableName = "MinuteWeather", indices = {@Index(value = {"MinuteWeatherMinuteId", "MinuteWeatherId"}, unique = true)},
        foreignKeys = @ForeignKey(entity = MinutelyWeather.class,
                parentColumns = "MinutelyWeatherId",
                childColumns = "MinuteWeatherMinuteId",
                onDelete = ForeignKey.CASCADE))
public class MinuteWeather implements Serializable {

    // This must hold an existing MinutelyWeatherId on insert. It is transient, so it reads 0 after
    // Java serialization.
    @g0.b("MinuteId")
    @ColumnInfo(name = "MinuteWeatherMinuteId")
    private transient long minuteId;

    @g0.b("Id")
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "MinuteWeatherId")
    private transient long minuteWeatherId;

    @g0.b("time")
    @ColumnInfo(name = "MinuteWeathertime")
    private long time;

    @g0.b("precipIntensity")
    @ColumnInfo(name = "MinuteWeatherprecipIntensity")
    private double precipIntensity;

    @g0.b("precipProbability")
    @ColumnInfo(name = "MinuteWeatherprecipProbability")
    private double precipProbability;

    // There are no setters, so values come only from Room or reflection-based filling.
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

/*
 * Keeps a forecast's sources list, nearest-station value and units as a Room row in table flags,
 * tied to CityWeather by location id with cascade delete. Gson fills the three non-transient
 * fields, while both ids are transient and set from code. The class has no explicit constructor,
 * so Room and Gson build it through the default one.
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

import R.Logger;

@Entity(tableName = "flags", indices = {@Index(value = {"flagsLocationId", "flagsId"}, unique = true)},
        foreignKeys = @ForeignKey(entity = CityWeather.class,
                parentColumns = "WeatherLocationId",
                childColumns = "flagsLocationId",
                onDelete = ForeignKey.CASCADE))
public class Flags implements Serializable {

    @SerializedName("LocationId")
    @ColumnInfo(name = "flagsLocationId")
    private transient long locationId;


    @SerializedName("Id")
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "flagsId")
    private transient long flagId;

    // Assigning null explicitly matches the default. The list stays null when the JSON has no
    // "sources" key, and Room stores it through the Logger type converter.
    @SerializedName("sources")
    @ColumnInfo(name = "flagssources")
    @TypeConverters(Logger.class)
    private List<String> sources = null;

    // The JSON key contains a hyphen, which no Java name can hold, so the name is given
    // explicitly. The boxed Double lets a missing key stay null instead of becoming 0.
    @SerializedName("nearest-station")
    @ColumnInfo(name = "flagsnearest-station")
    private Double nearestStation;

    @SerializedName("units")
    @ColumnInfo(name = "flagsunits")
    private String units;

    public final long getFlagId() {
        return flagId;
    }

    public final long getLocationId() {
        return locationId;
    }

    public final Double getNearestStation() {
        return nearestStation;
    }

    public final List getSources() {
        return sources;
    }

    public final String getUnits() {
        return units;
    }

    public final void setFlagId(long flagId) {
        this.flagId = flagId;
    }

    public final void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public final void setNearestStation(Double nearestStation) {
        this.nearestStation = nearestStation;
    }

    public final void setSources(List sources) {
        this.sources = sources;
    }

    public final void setUnits(String units) {
        this.units = units;
    }
}

/*
 * Runs one of two statements against a given SQLite connection for one weather location id, chosen
 * by the kind given at construction. Kind 0 reads the WeatherLocation row and copies its own
 * columns into a CityWeather. It also rebuilds the current, minutely, hourly, daily and flags
 * parts from column groups in that same row, and decodes their list columns from JSON with Gson.
 * Every other kind deletes the row with that id and yields null. Each branch prepares its own
 * statement and closes it in a finally block, even when binding, reading or decoding throws.
 */
package app.weather.db;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.forecast.db.CityWeather;
import app.forecast.db.CurrentWeather;
import app.forecast.db.DailyWeather;
import app.forecast.db.Flags;
import app.forecast.db.HourlyWeather;
import app.forecast.db.MinutelyWeather;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kotlin.jvm.functions.Function1;

import java.util.Collections;
import java.util.List;

/**
 * Works as a Kotlin function object: invoke takes the connection and returns the loaded
 * CityWeather, or null when no row matches or after a delete.
 */
public final class WeatherLocationQuery implements Function1 {
   /**
    * Picks the operation: 0 loads and any other value deletes, since nothing limits it to those
    * two values.
    */
   public final int kind;
   /**
    * Bound to the single placeholder of whichever statement runs.
    */
   public final long locationId;

   /**
    * The id comes first and the kind second, the reverse of the field order, so callers must pass
    * the long before the int.
    */
   public WeatherLocationQuery(long locationId, int kind) {
      this.kind = kind;
      this.locationId = locationId;
   }

   @Override
   public final Object invoke(Object connection) {
      // Copied into a local once so that either branch binds the same value.
      long locationId = this.locationId;
      switch (this.kind) {
      case 0: {
         // Loads a single location together with its joined weather rows
         SQLiteStatement statement = ((SQLiteConnection) connection)
               .prepare("SELECT * FROM WeatherLocation WHERE WeatherLocationId= ?");
         // Stays null when the query finds no row, and that null is what the caller gets back.
         CityWeather cityWeather;
         try {
            // Binding happens inside the try, so a failure here still reaches the close in
            // finally. SQLite placeholders are 1-based, so index 1 is the only question mark in
            // the query.
            statement.bindLong(1, locationId);
            // Every column index is found by name before the first step. getColumnIndexOrThrow
            // throws if a listed column is missing from the result, so a renamed column fails here
            // rather than reading the wrong value later.
            int locationIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "WeatherLocationId");
            int defaultLocationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "WeatherLocationDefaultLocation");
            int latitudeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "WeatherLocationlatitude");
            int longitudeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "WeatherLocationlongitude");
            int timezoneIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "WeatherLocationtimezone");
            int locationNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "WeatherLocationLocationName");
            int locationAddressIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "WeatherLocationLocationAddress");
            int serviceLangIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "WeatherLocationserviceLang");
            int offsetIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "WeatherLocationoffset");
            int currentIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatherId");
            int currentLocationIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatherLocationId");
            int currentTimeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeathertime");
            int currentSummaryIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeathersummary");
            int currentIconIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeathericon");
            int precipIntensityIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatherprecipIntensity");
            int precipProbabilityIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatherprecipProbability");
            int temperatureIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeathertemperature");
            int apparentTemperatureIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatherapparentTemperature");
            int dewPointIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatherdewPoint");
            int humidityIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatherhumidity");
            int pressureIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatherpressure");
            int windSpeedIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatherwindSpeed");
            int windGustIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatherwindGust");
            int windBearingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatherwindBearing");
            int cloudCoverIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeathercloudCover");
            int uvIndexIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatheruvIndex");
            int visibilityIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeathervisibility");
            int ozoneIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeatherozone");
            int nearestStormDistanceIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeathernearestStormDistance");
            int nearestStormBearingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "CurrentWeathernearestStormBearing");
            int minutelyIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "MinutelyWeatherId");
            int minutelyLocationIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "MinutelyWeatherLocationId");
            int minutelySummaryIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "MinutelyWeathersummary");
            int minutelyIconIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "MinutelyWeathericon");
            int minuteWeathersIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "minuteWeathers");
            int hourlyIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "HourlyWeatherId");
            int hourlyLocationIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "HourlyWeatherLocationId");
            int hourlySummaryIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "HourlyWeathersummary");
            int hourlyIconIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "HourlyWeathericon");
            int hourWeathersIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hourWeathers");
            int dailyIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "DailyWeatherId");
            int dailyLocationIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "DailyWeatherLocationId");
            int dailySummaryIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "DailyWeathersummary");
            int dailyIconIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "DailyWeathericon");
            int dayWeathersIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "dayWeathers");
            int flagsIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flagsId");
            int flagsLocationIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flagsLocationId");
            int flagsSourcesIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flagssources");
            // This name contains a hyphen and must match the schema exactly. The column holds a
            // nullable double that is read further down.
            int flagsNearestStationIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flagsnearest-station");
            int flagsUnitsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flagsunits");

            // Only the first result row is used. step returns false when no row has this id, which
            // leads to the null result.
            if (statement.step()) {
               // An embedded object is null only when all of its columns are null
               CurrentWeather currentWeather;
               // Building starts as soon as any one of these columns holds a value. Any other
               // numeric column that is still NULL then reads as 0 through SQLite's NULL
               // conversion. For example, a row with only temperature set to 21.5 gives a
               // CurrentWeather whose temperature is 21.5 and whose time, humidity and the rest
               // are 0.
               if (statement.isNull(currentIdIndex) && statement.isNull(currentLocationIdIndex)
                     && statement.isNull(currentTimeIndex) && statement.isNull(currentSummaryIndex)
                     && statement.isNull(currentIconIndex) && statement.isNull(precipIntensityIndex)
                     && statement.isNull(precipProbabilityIndex) && statement.isNull(temperatureIndex)
                     && statement.isNull(apparentTemperatureIndex) && statement.isNull(dewPointIndex)
                     && statement.isNull(humidityIndex) && statement.isNull(pressureIndex)
                     && statement.isNull(windSpeedIndex) && statement.isNull(windGustIndex)
                     && statement.isNull(windBearingIndex) && statement.isNull(cloudCoverIndex)
                     && statement.isNull(uvIndexIndex) && statement.isNull(visibilityIndex)
                     && statement.isNull(ozoneIndex) && statement.isNull(nearestStormDistanceIndex)
                     && statement.isNull(nearestStormBearingIndex)) {
                  currentWeather = null;
               } else {
                  // Only the text columns get an explicit null check, so a NULL summary or icon
                  // stays null. Numeric columns go straight through getLong or getDouble.
                  currentWeather = new CurrentWeather(0);
                  currentWeather.setCurrentWeatherId(statement.getLong(currentIdIndex));
                  currentWeather.setLocationId(statement.getLong(currentLocationIdIndex));
                  currentWeather.setTime(statement.getLong(currentTimeIndex));
                  currentWeather.setSummary(statement.isNull(currentSummaryIndex) ? null
                        : statement.getText(currentSummaryIndex));
                  currentWeather.setIcon(statement.isNull(currentIconIndex) ? null
                        : statement.getText(currentIconIndex));
                  currentWeather.setPrecipIntensity(statement.getDouble(precipIntensityIndex));
                  currentWeather.setPrecipProbability(statement.getDouble(precipProbabilityIndex));
                  currentWeather.setTemperature(statement.getDouble(temperatureIndex));
                  currentWeather.setApparentTemperature(statement.getDouble(apparentTemperatureIndex));
                  currentWeather.setDewPoint(statement.getDouble(dewPointIndex));
                  currentWeather.setHumidity(statement.getDouble(humidityIndex));
                  currentWeather.setPressure(statement.getDouble(pressureIndex));
                  currentWeather.setWindSpeed(statement.getDouble(windSpeedIndex));
                  currentWeather.setWindGust(statement.getDouble(windGustIndex));
                  // SQLite integers come back as 64-bit longs and are narrowed to int here, as are
                  // the uvIndex and the two storm fields below.
                  currentWeather.setWindBearing((int) statement.getLong(windBearingIndex));
                  currentWeather.setCloudCover(statement.getDouble(cloudCoverIndex));
                  currentWeather.setUvIndex((int) statement.getLong(uvIndexIndex));
                  currentWeather.setVisibility(statement.getDouble(visibilityIndex));
                  currentWeather.setOzone(statement.getDouble(ozoneIndex));
                  currentWeather.setNearestStormDistance((int) statement.getLong(nearestStormDistanceIndex));
                  currentWeather.setNearestStormBearing((int) statement.getLong(nearestStormBearingIndex));
               }

               MinutelyWeather minutelyWeather;
               if (statement.isNull(minutelyIdIndex) && statement.isNull(minutelyLocationIdIndex)
                     && statement.isNull(minutelySummaryIndex) && statement.isNull(minutelyIconIndex)
                     && statement.isNull(minuteWeathersIndex)) {
                  minutelyWeather = null;
               } else {
                  minutelyWeather = new MinutelyWeather(0);
                  minutelyWeather.setMinutelyWeatherId(statement.getLong(minutelyIdIndex));
                  minutelyWeather.setLocationId(statement.getLong(minutelyLocationIdIndex));
                  minutelyWeather.setSummary(statement.isNull(minutelySummaryIndex) ? null
                        : statement.getText(minutelySummaryIndex));
                  minutelyWeather.setIcon(statement.isNull(minutelyIconIndex) ? null
                        : statement.getText(minutelyIconIndex));
                  // The whole minute list is stored as JSON text in one column.
                  String json = statement.isNull(minuteWeathersIndex) ? null
                        : statement.getText(minuteWeathersIndex);
                  // The converter comes from a static field on MinutelyConverter and is reused
                  // across calls. The hourly and daily blocks follow the same pattern, each with
                  // its own converter and token.
                  Gson converter = MinutelyConverter.converter;
                  List list;
                  // A NULL column becomes an immutable empty list rather than null. Readers of the
                  // minutes can loop over it without a null check, but they cannot add to it.
                  if (json == null) {
                     list = Collections.emptyList();
                  } else {
                     // The TypeToken subclass carries the generic list type, so Gson decodes each
                     // element as the type that token declares.
                     TypeToken token = new MinutelyTypeToken();
                     list = (List) converter.fromJson(json, token.getType());
                  }
                  minutelyWeather.setMinutes(list);
               }

               // Follows the same all-null rule and JSON decoding as the minutely block, with the
               // decoded list passed to setHours.
               HourlyWeather hourlyWeather;
               if (statement.isNull(hourlyIdIndex) && statement.isNull(hourlyLocationIdIndex)
                     && statement.isNull(hourlySummaryIndex) && statement.isNull(hourlyIconIndex)
                     && statement.isNull(hourWeathersIndex)) {
                  hourlyWeather = null;
               } else {
                  hourlyWeather = new HourlyWeather(0);
                  hourlyWeather.setHourlyWeatherId(statement.getLong(hourlyIdIndex));
                  hourlyWeather.setLocationId(statement.getLong(hourlyLocationIdIndex));
                  hourlyWeather.setSummary(statement.isNull(hourlySummaryIndex) ? null
                        : statement.getText(hourlySummaryIndex));
                  hourlyWeather.setIcon(statement.isNull(hourlyIconIndex) ? null
                        : statement.getText(hourlyIconIndex));
                  String json = statement.isNull(hourWeathersIndex) ? null
                        : statement.getText(hourWeathersIndex);
                  Gson converter = HourlyConverter.converter;
                  List list;
                  if (json == null) {
                     list = Collections.emptyList();
                  } else {
                     TypeToken token = new HourlyTypeToken();
                     list = (List) converter.fromJson(json, token.getType());
                  }
                  hourlyWeather.setHours(list);
               }

               // Follows the same rule again for daily data, with the decoded list stored through
               // setData.
               DailyWeather dailyWeather;
               if (statement.isNull(dailyIdIndex) && statement.isNull(dailyLocationIdIndex)
                     && statement.isNull(dailySummaryIndex) && statement.isNull(dailyIconIndex)
                     && statement.isNull(dayWeathersIndex)) {
                  dailyWeather = null;
               } else {
                  dailyWeather = new DailyWeather(0);
                  dailyWeather.setDailyWeatherId(statement.getLong(dailyIdIndex));
                  dailyWeather.setLocationId(statement.getLong(dailyLocationIdIndex));
                  dailyWeather.setSummary(statement.isNull(dailySummaryIndex) ? null
                        : statement.getText(dailySummaryIndex));
                  dailyWeather.setIcon(statement.isNull(dailyIconIndex) ? null
                        : statement.getText(dailyIconIndex));
                  String json = statement.isNull(dayWeathersIndex) ? null
                        : statement.getText(dayWeathersIndex);
                  Gson converter = DailyConverter.converter;
                  List list;
                  if (json == null) {
                     list = Collections.emptyList();
                  } else {
                     TypeToken token = new DailyTypeToken();
                     list = (List) converter.fromJson(json, token.getType());
                  }
                  dailyWeather.setData(list);
               }

               // Flags are decoded differently from the three blocks above: there is no empty-list
               // fallback, and a new Gson instance is created for each row.
               Flags flags;
               if (statement.isNull(flagsIdIndex) && statement.isNull(flagsLocationIdIndex)
                     && statement.isNull(flagsSourcesIndex) && statement.isNull(flagsNearestStationIndex)
                     && statement.isNull(flagsUnitsIndex)) {
                  flags = null;
               } else {
                  flags = new Flags();
                  flags.setFlagId(statement.getLong(flagsIdIndex));
                  flags.setLocationId(statement.getLong(flagsLocationIdIndex));
                  String json = statement.isNull(flagsSourcesIndex) ? null
                        : statement.getText(flagsSourcesIndex);
                  TypeToken token = new FlagsSourcesTypeToken();
                  // Gson.fromJson returns null for a null string, so sources ends up null, not
                  // empty, when its column is NULL.
                  flags.setSources((List) new Gson().fromJson(json, token.getType()));
                  // The nearest station is boxed into a Double so that a NULL column stays null
                  // instead of reading as 0.0.
                  flags.setNearestStation(statement.isNull(flagsNearestStationIndex) ? null
                        : Double.valueOf(statement.getDouble(flagsNearestStationIndex)));
                  flags.setUnits(statement.isNull(flagsUnitsIndex) ? null
                        : statement.getText(flagsUnitsIndex));
               }

               // The location object is built only after all of its parts, which are attached at
               // the end. Any of those parts may be null under the all-null rule above.
               cityWeather = new CityWeather(0);
               cityWeather.setId(statement.getLong(locationIdIndex));
               // Stored as an integer: 1 or any other nonzero value becomes true, while 0 or NULL
               // becomes false.
               cityWeather.setDefaultLocation((int) statement.getLong(defaultLocationIndex) != 0);
               cityWeather.setLatitude(statement.getDouble(latitudeIndex));
               cityWeather.setLongitude(statement.getDouble(longitudeIndex));
               cityWeather.setTimezone(statement.isNull(timezoneIndex) ? null : statement.getText(timezoneIndex));
               cityWeather.setLocationName(statement.isNull(locationNameIndex) ? null : statement.getText(locationNameIndex));
               cityWeather.setLocationAddress(statement.isNull(locationAddressIndex) ? null : statement.getText(locationAddressIndex));
               cityWeather.setServiceLang(statement.isNull(serviceLangIndex) ? null : statement.getText(serviceLangIndex));
               // A NULL offset reads as 0.0, like the other numeric columns.
               cityWeather.setOffset(statement.getDouble(offsetIndex));
               cityWeather.setCurrentWeather(currentWeather);
               cityWeather.setMinutelyWeather(minutelyWeather);
               cityWeather.setHourlyWeather(hourlyWeather);
               cityWeather.setDailyWeather(dailyWeather);
               cityWeather.setFlags(flags);
            } else {
               cityWeather = null;
            }
         } finally {
            // The prepared statement is released whether the row was read, was missing, or a JSON
            // decode threw partway through.
            statement.close();
         }
         // A Gson parse error never reaches this line; it propagates to the caller after the
         // statement is closed.
         return cityWeather;
      }
      // Every kind other than 0 lands here, so an unexpected kind runs the delete rather than
      // throwing.
      default: {
         SQLiteStatement statement = ((SQLiteConnection) connection)
               .prepare("DELETE FROM WeatherLocation WHERE WeatherLocationId= ?");
         try {
            statement.bindLong(1, locationId);
            // One step runs the delete. When no row matches, it finishes without effect and
            // without an error.
            statement.step();
         } finally {
            statement.close();
         }
         // Always returns null, so the caller cannot tell how many rows were deleted.
         return null;
      }
      }
   }
}

/*
 * Fills the placeholders of a Room insert statement from a CityWeather or a CityEntry, with kind
 * choosing the table. Room takes the SQL from createQuery and then calls bind, which sets each '?'
 * by its 1-based index, so the two methods must agree on column order and count. For kind 0, a
 * CityWeather and its nested parts (current, minutely, hourly, daily, flags) are flattened into
 * one 50-column WeatherLocation row, and the list fields become JSON text. Any other kind writes a
 * two-column WidgetInstance row.
 */
package app.weather.db;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import app.forecast.db.CityWeather;
import app.forecast.db.CurrentWeather;
import app.forecast.db.DailyWeather;
import app.forecast.db.Flags;
import app.forecast.db.HourlyWeather;
import app.forecast.db.MinutelyWeather;
import R.Logger;
import app.widget.CityEntry;

public final class WeatherEntityInsertAdapter extends EntityInsertAdapter {
    // 0: WeatherLocation rows, otherwise WidgetInstance rows
    public final int kind;

    /**
     * Any value other than 0 selects the WidgetInstance branch in both methods, so 1 and 5 behave
     * the same.
     */
    public WeatherEntityInsertAdapter(int i) {
        this.kind = i;
    }

    /**
     * Every path binds each placeholder from 1 up to the column count, using NULL where a value is
     * absent, so no index is left unset. That is 50 indexes for locations and 2 for widgets.
     */
    @Override
    public final void bind(SQLiteStatement statement, Object entity) {
        switch (this.kind) {
            case 0:
                // An adapter of kind 0 throws ClassCastException if it is given anything other
                // than a CityWeather.
                CityWeather cityWeather = (CityWeather) entity;
                // This value feeds nullif(?, 0) in the SQL, so an id of 0 is inserted as NULL
                // rather than the key 0. Any other id, such as 12, is written as given.
                statement.bindLong(1, cityWeather.getId());
                // The boolean is stored as the integer 1 for true and 0 for false.
                statement.bindLong(2, cityWeather.isDefaultLocation() ? 1L : 0L);
                statement.bindDouble(3, cityWeather.getLatitude());
                statement.bindDouble(4, cityWeather.getLongitude());
                // A nullable string goes to bindNull instead of bindText, so an absent value is
                // stored as SQL NULL.
                if (cityWeather.getTimezone() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, cityWeather.getTimezone());
                }
                if (cityWeather.getLocationName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, cityWeather.getLocationName());
                }
                if (cityWeather.getLocationAddress() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, cityWeather.getLocationAddress());
                }
                if (cityWeather.getServiceLang() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, cityWeather.getServiceLang());
                }
                statement.bindDouble(9, cityWeather.getOffset());
                // The current-weather part fills placeholders 10 to 30, which is 21 columns. Each
                // later part repeats this pattern over its own fixed range.
                CurrentWeather currentWeather = cityWeather.getCurrentWeather();
                if (currentWeather != null) {
                    statement.bindLong(10, currentWeather.getCurrentWeatherId());
                    statement.bindLong(11, currentWeather.getLocationId());
                    statement.bindLong(12, currentWeather.getTime());
                    if (currentWeather.getSummary() == null) {
                        statement.bindNull(13);
                    } else {
                        statement.bindText(13, currentWeather.getSummary());
                    }
                    if (currentWeather.getIcon() == null) {
                        statement.bindNull(14);
                    } else {
                        statement.bindText(14, currentWeather.getIcon());
                    }
                    statement.bindDouble(15, currentWeather.getPrecipIntensity());
                    statement.bindDouble(16, currentWeather.getPrecipProbability());
                    statement.bindDouble(17, currentWeather.getTemperature());
                    statement.bindDouble(18, currentWeather.getApparentTemperature());
                    statement.bindDouble(19, currentWeather.getDewPoint());
                    statement.bindDouble(20, currentWeather.getHumidity());
                    statement.bindDouble(21, currentWeather.getPressure());
                    statement.bindDouble(22, currentWeather.getWindSpeed());
                    statement.bindDouble(23, currentWeather.getWindGust());
                    // Bearings, UV index and storm distance are bound with bindLong, while the
                    // other measurements are bound as doubles.
                    statement.bindLong(24, currentWeather.getWindBearing());
                    statement.bindDouble(25, currentWeather.getCloudCover());
                    statement.bindLong(26, currentWeather.getUvIndex());
                    statement.bindDouble(27, currentWeather.getVisibility());
                    statement.bindDouble(28, currentWeather.getOzone());
                    statement.bindLong(29, currentWeather.getNearestStormDistance());
                    statement.bindLong(30, currentWeather.getNearestStormBearing());
                } else {
                    // With no current weather, all 21 of its columns are set to NULL, so the part
                    // reads back as absent.
                    statement.bindNull(10);
                    statement.bindNull(11);
                    statement.bindNull(12);
                    statement.bindNull(13);
                    statement.bindNull(14);
                    statement.bindNull(15);
                    statement.bindNull(16);
                    statement.bindNull(17);
                    statement.bindNull(18);
                    statement.bindNull(19);
                    statement.bindNull(20);
                    statement.bindNull(21);
                    statement.bindNull(22);
                    statement.bindNull(23);
                    statement.bindNull(24);
                    statement.bindNull(25);
                    statement.bindNull(26);
                    statement.bindNull(27);
                    statement.bindNull(28);
                    statement.bindNull(29);
                    statement.bindNull(30);
                }
                // The minutely part fills placeholders 31 to 35: its own id, the location id,
                // summary, icon, and the minutes list in 35.
                MinutelyWeather minutelyWeather = cityWeather.getMinutelyWeather();
                if (minutelyWeather != null) {
                    statement.bindLong(31, minutelyWeather.getMinutelyWeatherId());
                    statement.bindLong(32, minutelyWeather.getLocationId());
                    if (minutelyWeather.getSummary() == null) {
                        statement.bindNull(33);
                    } else {
                        statement.bindText(33, minutelyWeather.getSummary());
                    }
                    if (minutelyWeather.getIcon() == null) {
                        statement.bindNull(34);
                    } else {
                        statement.bindText(34, minutelyWeather.getIcon());
                    }
                    // MinutelyConverter turns the minutes list into JSON text, and a null result
                    // is stored as NULL.
                    String minutesJson = MinutelyConverter.toJson(minutelyWeather.getMinutes());
                    if (minutesJson != null) {
                        statement.bindText(35, minutesJson);
                    } else {
                        statement.bindNull(35);
                    }
                } else {
                    statement.bindNull(31);
                    statement.bindNull(32);
                    statement.bindNull(33);
                    statement.bindNull(34);
                    statement.bindNull(35);
                }
                // The hourly part uses placeholders 36 to 40 in the same shape, with the hours
                // list as JSON in 40.
                HourlyWeather hourlyWeather = cityWeather.getHourlyWeather();
                if (hourlyWeather != null) {
                    statement.bindLong(36, hourlyWeather.getHourlyWeatherId());
                    statement.bindLong(37, hourlyWeather.getLocationId());
                    if (hourlyWeather.getSummary() == null) {
                        statement.bindNull(38);
                    } else {
                        statement.bindText(38, hourlyWeather.getSummary());
                    }
                    if (hourlyWeather.getIcon() == null) {
                        statement.bindNull(39);
                    } else {
                        statement.bindText(39, hourlyWeather.getIcon());
                    }
                    String hoursJson = HourlyConverter.toJson(hourlyWeather.getHours());
                    if (hoursJson != null) {
                        statement.bindText(40, hoursJson);
                    } else {
                        statement.bindNull(40);
                    }
                } else {
                    statement.bindNull(36);
                    statement.bindNull(37);
                    statement.bindNull(38);
                    statement.bindNull(39);
                    statement.bindNull(40);
                }
                // The daily part uses placeholders 41 to 45, and its list comes from getData.
                DailyWeather dailyWeather = cityWeather.getDailyWeather();
                if (dailyWeather != null) {
                    statement.bindLong(41, dailyWeather.getDailyWeatherId());
                    statement.bindLong(42, dailyWeather.getLocationId());
                    if (dailyWeather.getSummary() == null) {
                        statement.bindNull(43);
                    } else {
                        statement.bindText(43, dailyWeather.getSummary());
                    }
                    if (dailyWeather.getIcon() == null) {
                        statement.bindNull(44);
                    } else {
                        statement.bindText(44, dailyWeather.getIcon());
                    }
                    String daysJson = DailyConverter.toJson(dailyWeather.getData());
                    if (daysJson != null) {
                        statement.bindText(45, daysJson);
                    } else {
                        statement.bindNull(45);
                    }
                } else {
                    statement.bindNull(41);
                    statement.bindNull(42);
                    statement.bindNull(43);
                    statement.bindNull(44);
                    statement.bindNull(45);
                }
                // The flags part covers placeholders 46 to 50. Column 50 is handled partly outside
                // this if/else.
                Flags flags = cityWeather.getFlags();
                if (flags != null) {
                    statement.bindLong(46, flags.getFlagId());
                    statement.bindLong(47, flags.getLocationId());
                    // A new Logger instance serializes the sources on each call, and a null result
                    // is stored as NULL.
                    String sourcesJson = new Logger().toJson(flags.getSources());
                    if (sourcesJson == null) {
                        statement.bindNull(48);
                    } else {
                        statement.bindText(48, sourcesJson);
                    }
                    if (flags.getNearestStation() == null) {
                        statement.bindNull(49);
                    } else {
                        // The nearest-station value is boxed and is unboxed only after the null
                        // check, since unboxing null would throw a NullPointerException.
                        statement.bindDouble(49, flags.getNearestStation().doubleValue());
                    }
                    // When units are present, the method returns right after binding them.
                    // Otherwise control falls through to the shared bindNull(50) below.
                    if (flags.getUnits() != null) {
                        statement.bindText(50, flags.getUnits());
                        return;
                    }
                } else {
                    statement.bindNull(46);
                    statement.bindNull(47);
                    statement.bindNull(48);
                    statement.bindNull(49);
                }
                // This line is reached when flags exist but units are null, or when flags are
                // absent. For example, flags with null units bind 46 to 49 from the object and 50
                // as NULL.
                statement.bindNull(50);
                return;
            default:
                // For widget rows, the id and page index fill the two placeholders in
                // createQuery's order.
                CityEntry cityEntry = (CityEntry) entity;
                statement.bindLong(1, cityEntry.getWidgetId());
                statement.bindLong(2, cityEntry.getPageIndex());
                return;
        }
    }

    /**
     * Returns the SQL for this kind. The column order in the returned text defines what each index
     * used in bind means.
     */
    @Override // androidx.room.EntityInsertAdapter
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                // This statement has 50 columns and 50 placeholders. INSERT OR REPLACE deletes any
                // row that conflicts on a unique key and writes the new one. Re-saving a location
                // that has an existing id therefore replaces the whole row, and any nested part
                // that is now absent becomes NULL.
                return "INSERT OR REPLACE INTO `WeatherLocation` (`WeatherLocationId`,`WeatherLocationDefaultLocation`,`WeatherLocationlatitude`,`WeatherLocationlongitude`,`WeatherLocationtimezone`,`WeatherLocationLocationName`,`WeatherLocationLocationAddress`,`WeatherLocationserviceLang`,`WeatherLocationoffset`,`CurrentWeatherId`,`CurrentWeatherLocationId`,`CurrentWeathertime`,`CurrentWeathersummary`,`CurrentWeathericon`,`CurrentWeatherprecipIntensity`,`CurrentWeatherprecipProbability`,`CurrentWeathertemperature`,`CurrentWeatherapparentTemperature`,`CurrentWeatherdewPoint`,`CurrentWeatherhumidity`,`CurrentWeatherpressure`,`CurrentWeatherwindSpeed`,`CurrentWeatherwindGust`,`CurrentWeatherwindBearing`,`CurrentWeathercloudCover`,`CurrentWeatheruvIndex`,`CurrentWeathervisibility`,`CurrentWeatherozone`,`CurrentWeathernearestStormDistance`,`CurrentWeathernearestStormBearing`,`MinutelyWeatherId`,`MinutelyWeatherLocationId`,`MinutelyWeathersummary`,`MinutelyWeathericon`,`minuteWeathers`,`HourlyWeatherId`,`HourlyWeatherLocationId`,`HourlyWeathersummary`,`HourlyWeathericon`,`hourWeathers`,`DailyWeatherId`,`DailyWeatherLocationId`,`DailyWeathersummary`,`DailyWeathericon`,`dayWeathers`,`flagsId`,`flagsLocationId`,`flagssources`,`flagsnearest-station`,`flagsunits`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            default:
                // OR ABORT makes a duplicate key fail the statement with a constraint error
                // instead of replacing the existing widget row.
                return "INSERT OR ABORT INTO `WidgetInstance` (`WidgetInstanceId`,`WidgetInstancePageIndex`) VALUES (?,?)";
        }
    }
}

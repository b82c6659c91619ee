/*
 * Fills the placeholders of a Room UPDATE statement from a CityWeather or a CityEntry, with kind
 * choosing the table. The SET list takes the row's new values in the same order the insert adapter
 * uses. One extra trailing placeholder then carries the key for the WHERE clause, so bind must set
 * one more index than there are columns. For kind 0 the nested weather parts are flattened into 50
 * columns with lists stored as JSON. Any other kind rewrites a WidgetInstance row.
 */
package app.weather.db;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

import app.forecast.db.CityWeather;
import app.forecast.db.CurrentWeather;
import app.forecast.db.DailyWeather;
import app.forecast.db.Flags;
import app.forecast.db.HourlyWeather;
import app.forecast.db.MinutelyWeather;
import R.Logger;
import app.widget.CityEntry;

public final class WeatherEntityUpdateAdapter extends EntityDeleteOrUpdateAdapter {
    // 0: WeatherLocation rows, otherwise WidgetInstance rows
    public final int kind;

    /**
     * Only 0 picks the WeatherLocation branch, and every other value picks the WidgetInstance
     * branch in both methods.
     */
    public WeatherEntityUpdateAdapter(int i) {
        this.kind = i;
    }

    /**
     * Binds 51 indexes for a location (50 SET values plus the WHERE key) or 3 for a widget. Each
     * nested part binds NULL across its whole range when absent, so no index is left unset.
     */
    @Override
    public final void bind(SQLiteStatement statement, Object entity) {
        switch (this.kind) {
            case 0:
                // An adapter of kind 0 throws ClassCastException here if it is given an object
                // other than a CityWeather.
                CityWeather cityWeather = (CityWeather) entity;
                // Unlike the insert, the id is bound as is, because the UPDATE text has no nullif.
                // Parameter 1 rewrites the key column with the same value that is later bound to
                // 51.
                statement.bindLong(1, cityWeather.getId());
                // The default-location flag is stored as 1 or 0.
                statement.bindLong(2, cityWeather.isDefaultLocation() ? 1L : 0L);
                statement.bindDouble(3, cityWeather.getLatitude());
                statement.bindDouble(4, cityWeather.getLongitude());
                // Each nullable text column gets SQL NULL through bindNull when its getter returns
                // null.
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
                // The zone offset is stored as a double in column 9.
                statement.bindDouble(9, cityWeather.getOffset());
                // The current-weather values occupy SET positions 10 to 30. A null part nulls all
                // 21 of them in the else branch.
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
                    // Wind bearing, UV index and the storm values are bound with bindLong, and the
                    // other readings are bound as doubles.
                    statement.bindLong(24, currentWeather.getWindBearing());
                    statement.bindDouble(25, currentWeather.getCloudCover());
                    statement.bindLong(26, currentWeather.getUvIndex());
                    statement.bindDouble(27, currentWeather.getVisibility());
                    statement.bindDouble(28, currentWeather.getOzone());
                    statement.bindLong(29, currentWeather.getNearestStormDistance());
                    statement.bindLong(30, currentWeather.getNearestStormBearing());
                } else {
                    // Updating a location whose current weather is now null clears its 21 stored
                    // columns rather than keeping the old values.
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
                // The minutely part writes positions 31 to 35: ids, summary, icon and the JSON
                // list.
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
                    // MinutelyConverter produces the JSON text for the minutes list, and a null
                    // result becomes NULL.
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
                // The hourly part writes positions 36 to 40 in the same layout.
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
                // The daily part writes positions 41 to 45, and its list comes from getData.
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
                // The flags part writes positions 46 to 50. Unlike the insert adapter, both
                // branches here bind all five positions themselves.
                Flags flags = cityWeather.getFlags();
                if (flags != null) {
                    statement.bindLong(46, flags.getFlagId());
                    statement.bindLong(47, flags.getLocationId());
                    // A new Logger instance serializes the sources list on each call, and a null
                    // result is stored as NULL.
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
                        // check, which avoids a NullPointerException.
                        statement.bindDouble(49, flags.getNearestStation().doubleValue());
                    }
                    // Units use an explicit else here, so control never needs to fall through to a
                    // shared binding.
                    if (flags.getUnits() != null) {
                        statement.bindText(50, flags.getUnits());
                    } else {
                        statement.bindNull(50);
                    }
                } else {
                    // When flags are absent, all five flags columns are cleared.
                    statement.bindNull(46);
                    statement.bindNull(47);
                    statement.bindNull(48);
                    statement.bindNull(49);
                    statement.bindNull(50);
                }
                // Parameter 51 is the WHERE key. For example, a CityWeather with id 7 binds 7 to
                // both 1 and 51, so row 7 is updated in place and keeps its id. If no row has id
                // 7, the update matches nothing and no row changes.
                statement.bindLong(51, cityWeather.getId());
                return;
            default:
                // An adapter of any non-zero kind throws ClassCastException here if it is given
                // anything other than a CityEntry.
                CityEntry cityEntry = (CityEntry) entity;
                statement.bindLong(1, cityEntry.getWidgetId());
                statement.bindLong(2, cityEntry.getPageIndex());
                // The widget id is bound twice, as the new key in 1 and the WHERE match in 3, so
                // the key never changes. For example, widget 42 with page 3 binds (42, 3, 42).
                statement.bindLong(3, cityEntry.getWidgetId());
                return;
        }
    }

    /**
     * Returns the SQL for this kind. Its placeholder order must match the indexes that bind uses.
     */
    @Override // androidx.room.EntityDeleteOrUpdateAdapter
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                // This statement has 50 SET placeholders and one WHERE placeholder. OR ABORT
                // undoes this statement's changes on a constraint violation and reports the error.
                return "UPDATE OR ABORT `WeatherLocation` SET `WeatherLocationId` = ?,`WeatherLocationDefaultLocation` = ?,`WeatherLocationlatitude` = ?,`WeatherLocationlongitude` = ?,`WeatherLocationtimezone` = ?,`WeatherLocationLocationName` = ?,`WeatherLocationLocationAddress` = ?,`WeatherLocationserviceLang` = ?,`WeatherLocationoffset` = ?,`CurrentWeatherId` = ?,`CurrentWeatherLocationId` = ?,`CurrentWeathertime` = ?,`CurrentWeathersummary` = ?,`CurrentWeathericon` = ?,`CurrentWeatherprecipIntensity` = ?,`CurrentWeatherprecipProbability` = ?,`CurrentWeathertemperature` = ?,`CurrentWeatherapparentTemperature` = ?,`CurrentWeatherdewPoint` = ?,`CurrentWeatherhumidity` = ?,`CurrentWeatherpressure` = ?,`CurrentWeatherwindSpeed` = ?,`CurrentWeatherwindGust` = ?,`CurrentWeatherwindBearing` = ?,`CurrentWeathercloudCover` = ?,`CurrentWeatheruvIndex` = ?,`CurrentWeathervisibility` = ?,`CurrentWeatherozone` = ?,`CurrentWeathernearestStormDistance` = ?,`CurrentWeathernearestStormBearing` = ?,`MinutelyWeatherId` = ?,`MinutelyWeatherLocationId` = ?,`MinutelyWeathersummary` = ?,`MinutelyWeathericon` = ?,`minuteWeathers` = ?,`HourlyWeatherId` = ?,`HourlyWeatherLocationId` = ?,`HourlyWeathersummary` = ?,`HourlyWeathericon` = ?,`hourWeathers` = ?,`DailyWeatherId` = ?,`DailyWeatherLocationId` = ?,`DailyWeathersummary` = ?,`DailyWeathericon` = ?,`dayWeathers` = ?,`flagsId` = ?,`flagsLocationId` = ?,`flagssources` = ?,`flagsnearest-station` = ?,`flagsunits` = ? WHERE `WeatherLocationId` = ?";
            default:
                // The widget update changes only the page index in practice, since the id is
                // rewritten to the value it is matched on.
                return "UPDATE OR ABORT `WidgetInstance` SET `WidgetInstanceId` = ?,`WidgetInstancePageIndex` = ? WHERE `WidgetInstanceId` = ?";
        }
    }
}

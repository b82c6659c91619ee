/*
 * Runs one fixed read against an open SQLiteConnection each time invoke is called and returns the
 * result as a plain Object. Every branch follows the same path: prepare a statement, resolve the
 * needed column indices by name, step through the rows building fresh objects, then close the
 * statement in finally. JSON list columns are parsed with the static Gson of the matching
 * converter class plus a type token, so reading mirrors how those columns were written. The only
 * state is the kind, so the same instance can be invoked again to rerun its query on any
 * connection.
 */
package app.weather.db;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.forecast.db.CityWeather;
import app.forecast.db.CurrentWeather;
import app.forecast.db.DailyWeather;
import app.forecast.db.Flags;
import app.forecast.db.HourlyWeather;
import app.forecast.db.MinutelyWeather;
import kotlin.jvm.functions.Function1;
import app.widget.CityEntry;

/**
 * Reads the weather database on a SQLiteConnection; the int passed at construction picks which
 * query runs. Kind 0 loads every WeatherLocation row as a CityWeather, kind 1 counts those rows,
 * and any other value loads the WidgetInstance rows as CityEntry objects.
 */
public final class WeatherDatabaseQuery implements Function1 {
    /**
     * Public and final, so a caller holding an instance can see which result type invoke will hand
     * back before casting it.
     */
    public final int kind;

    /**
     * The kind is fixed for the life of the instance, so one object always runs the same query.
     */
    public WeatherDatabaseQuery(int i) {
        this.kind = i;
    }

    /**
     * Called through Function1, so both the connection and the result are untyped. Kind 0 returns
     * an ArrayList of CityWeather, kind 1 an Integer or null, and the rest an ArrayList of
     * CityEntry, and the caller must cast to match. Each call prepares a new statement, so no
     * cursor or row object is kept between calls.
     */
    @Override
    public final Object invoke(Object obj) {
        // Shared by the two list-returning branches; each assigns it before it is returned.
        ArrayList arrayList;
        switch (this.kind) {
            case 0:
                // The argument must be a SQLiteConnection, or the cast throws ClassCastException
                // before any statement is prepared.
                SQLiteConnection sQLiteConnection = (SQLiteConnection) obj;
                // The query has no ORDER BY, so the list follows whatever order SQLite returns the
                // rows in, and callers must not rely on insertion order. A column added to the
                // table is ignored here until an index lookup is added for it.
                final SQLiteStatement prepare = sQLiteConnection.prepare("Select * From WeatherLocation");
                try {
                    // Columns are looked up by name once, before stepping, so a renamed column
                    // fails here instead of inside the row loop. The prefixed names mean the
                    // embedded objects' columns live on the same WeatherLocation row.
                    int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "WeatherLocationId");
                    // Indices 1 to 9 belong to the location itself and are read for every row,
                    // whatever the group tests below decide.
                    int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "WeatherLocationDefaultLocation");
                    int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "WeatherLocationlatitude");
                    int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "WeatherLocationlongitude");
                    int columnIndexOrThrow5 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "WeatherLocationtimezone");
                    int columnIndexOrThrow6 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "WeatherLocationLocationName");
                    int columnIndexOrThrow7 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "WeatherLocationLocationAddress");
                    int columnIndexOrThrow8 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "WeatherLocationserviceLang");
                    int columnIndexOrThrow9 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "WeatherLocationoffset");
                    // Indices 10 to 30 are the current-weather group; the all-null test and the
                    // setters below use exactly this range, so a column added to the group must be
                    // added to both.
                    int columnIndexOrThrow10 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatherId");
                    int columnIndexOrThrow11 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatherLocationId");
                    int columnIndexOrThrow12 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeathertime");
                    int columnIndexOrThrow13 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeathersummary");
                    int columnIndexOrThrow14 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeathericon");
                    int columnIndexOrThrow15 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatherprecipIntensity");
                    int columnIndexOrThrow16 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatherprecipProbability");
                    int columnIndexOrThrow17 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeathertemperature");
                    int columnIndexOrThrow18 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatherapparentTemperature");
                    int columnIndexOrThrow19 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatherdewPoint");
                    int columnIndexOrThrow20 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatherhumidity");
                    int columnIndexOrThrow21 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatherpressure");
                    int columnIndexOrThrow22 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatherwindSpeed");
                    int columnIndexOrThrow23 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatherwindGust");
                    int columnIndexOrThrow24 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatherwindBearing");
                    int columnIndexOrThrow25 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeathercloudCover");
                    int columnIndexOrThrow26 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatheruvIndex");
                    int columnIndexOrThrow27 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeathervisibility");
                    int columnIndexOrThrow28 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeatherozone");
                    int columnIndexOrThrow29 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeathernearestStormDistance");
                    int columnIndexOrThrow30 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "CurrentWeathernearestStormBearing");
                    // Indices 31 to 35 are the minutely group, with 35 holding its JSON list.
                    int columnIndexOrThrow31 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "MinutelyWeatherId");
                    int columnIndexOrThrow32 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "MinutelyWeatherLocationId");
                    int columnIndexOrThrow33 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "MinutelyWeathersummary");
                    int columnIndexOrThrow34 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "MinutelyWeathericon");
                    int columnIndexOrThrow35 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "minuteWeathers");
                    // Indices 36 to 40 are the hourly group, with 40 holding its JSON list.
                    int columnIndexOrThrow36 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "HourlyWeatherId");
                    int columnIndexOrThrow37 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "HourlyWeatherLocationId");
                    int columnIndexOrThrow38 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "HourlyWeathersummary");
                    int columnIndexOrThrow39 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "HourlyWeathericon");
                    int columnIndexOrThrow40 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "hourWeathers");
                    // Indices 41 to 45 are the daily group, with 45 holding its JSON list.
                    int columnIndexOrThrow41 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "DailyWeatherId");
                    int columnIndexOrThrow42 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "DailyWeatherLocationId");
                    int columnIndexOrThrow43 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "DailyWeathersummary");
                    int columnIndexOrThrow44 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "DailyWeathericon");
                    int columnIndexOrThrow45 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "dayWeathers");
                    // Indices 46 to 50 are the flags group: 48 holds the sources as JSON and 49
                    // the nearest-station number.
                    int columnIndexOrThrow46 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "flagsId");
                    int columnIndexOrThrow47 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "flagsLocationId");
                    int columnIndexOrThrow48 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "flagssources");
                    // This column name contains a hyphen and is matched as written, so it cannot
                    // be shortened or respelled without the lookup throwing.
                    int columnIndexOrThrow49 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "flagsnearest-station");
                    int columnIndexOrThrow50 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "flagsunits");
                    // The list stays empty, not null, when the table has no rows.
                    arrayList = new ArrayList();
                    // Each step() moves to the next row and returns false after the last one, so
                    // every pass reads only the current row's values through the indices resolved
                    // above.
                    while (prepare.step()) {
                        // An embedded object is left null when all of its columns are null
                        CurrentWeather currentWeather = (prepare.isNull(columnIndexOrThrow10) && prepare.isNull(columnIndexOrThrow11) && prepare.isNull(columnIndexOrThrow12) && prepare.isNull(columnIndexOrThrow13) && prepare.isNull(columnIndexOrThrow14) && prepare.isNull(columnIndexOrThrow15) && prepare.isNull(columnIndexOrThrow16) && prepare.isNull(columnIndexOrThrow17) && prepare.isNull(columnIndexOrThrow18) && prepare.isNull(columnIndexOrThrow19) && prepare.isNull(columnIndexOrThrow20) && prepare.isNull(columnIndexOrThrow21) && prepare.isNull(columnIndexOrThrow22) && prepare.isNull(columnIndexOrThrow23) && prepare.isNull(columnIndexOrThrow24) && prepare.isNull(columnIndexOrThrow25) && prepare.isNull(columnIndexOrThrow26) && prepare.isNull(columnIndexOrThrow27) && prepare.isNull(columnIndexOrThrow28) && prepare.isNull(columnIndexOrThrow29) && prepare.isNull(columnIndexOrThrow30)) ? null : new CurrentWeather(0);
                        // The minutely, hourly, daily and flags groups follow the same all-null
                        // rule as the current-weather group, so one group can be null while the
                        // others on the same row are filled.
                        MinutelyWeather minutelyWeather = (prepare.isNull(columnIndexOrThrow31) && prepare.isNull(columnIndexOrThrow32) && prepare.isNull(columnIndexOrThrow33) && prepare.isNull(columnIndexOrThrow34) && prepare.isNull(columnIndexOrThrow35)) ? null : new MinutelyWeather(0);
                        // For example, a row whose hourly columns hold only an id of 7 still gets
                        // an HourlyWeather, because a single non-null column defeats the test; its
                        // other fields then read as 0, null or an empty list.
                        HourlyWeather hourlyWeather = (prepare.isNull(columnIndexOrThrow36) && prepare.isNull(columnIndexOrThrow37) && prepare.isNull(columnIndexOrThrow38) && prepare.isNull(columnIndexOrThrow39) && prepare.isNull(columnIndexOrThrow40)) ? null : new HourlyWeather(0);
                        DailyWeather dailyWeather = (prepare.isNull(columnIndexOrThrow41) && prepare.isNull(columnIndexOrThrow42) && prepare.isNull(columnIndexOrThrow43) && prepare.isNull(columnIndexOrThrow44) && prepare.isNull(columnIndexOrThrow45)) ? null : new DailyWeather(0);
                        // Flags is built with its no-argument constructor, while the other groups
                        // and the location are built with 0.
                        Flags flags = prepare.isNull(columnIndexOrThrow46) && prepare.isNull(columnIndexOrThrow47) && prepare.isNull(columnIndexOrThrow48) && prepare.isNull(columnIndexOrThrow49) && prepare.isNull(columnIndexOrThrow50) ? null : new Flags();
                        // The location object is always created, even when every embedded group is
                        // null.
                        CityWeather cityWeather = new CityWeather(0);
                        // Each setter reads through its own resolved index, so the order of these
                        // calls does not depend on the column order in the table.
                        cityWeather.setId(prepare.getLong(columnIndexOrThrow));
                        // Stored as an integer; any nonzero value reads as true, so 0 gives false
                        // and both 1 and 2 give true.
                        cityWeather.setDefaultLocation(((int) prepare.getLong(columnIndexOrThrow2)) != 0);
                        // Latitude and longitude have no null check, so a NULL coordinate reads as
                        // 0.0, which is itself a valid position and cannot be told apart from a
                        // location at 0,0.
                        cityWeather.setLatitude(prepare.getDouble(columnIndexOrThrow3));
                        cityWeather.setLongitude(prepare.getDouble(columnIndexOrThrow4));
                        // Text columns are checked with isNull first so that a NULL stays null
                        // instead of going through getText.
                        cityWeather.setTimezone(prepare.isNull(columnIndexOrThrow5) ? null : prepare.getText(columnIndexOrThrow5));
                        cityWeather.setLocationName(prepare.isNull(columnIndexOrThrow6) ? null : prepare.getText(columnIndexOrThrow6));
                        cityWeather.setLocationAddress(prepare.isNull(columnIndexOrThrow7) ? null : prepare.getText(columnIndexOrThrow7));
                        cityWeather.setServiceLang(prepare.isNull(columnIndexOrThrow8) ? null : prepare.getText(columnIndexOrThrow8));
                        // A NULL in a numeric column reads as 0 through getLong or getDouble,
                        // because only the text columns and the nearest-station column are checked
                        // with isNull.
                        cityWeather.setOffset(prepare.getDouble(columnIndexOrThrow9));
                        // A group left null by its test is not read at all and stays null on the
                        // location.
                        if (currentWeather != null) {
                            // Ids and the time are read as long with no narrowing; only the fields
                            // with int setters are cast.
                            currentWeather.setCurrentWeatherId(prepare.getLong(columnIndexOrThrow10));
                            currentWeather.setLocationId(prepare.getLong(columnIndexOrThrow11));
                            currentWeather.setTime(prepare.getLong(columnIndexOrThrow12));
                            currentWeather.setSummary(prepare.isNull(columnIndexOrThrow13) ? null : prepare.getText(columnIndexOrThrow13));
                            currentWeather.setIcon(prepare.isNull(columnIndexOrThrow14) ? null : prepare.getText(columnIndexOrThrow14));
                            currentWeather.setPrecipIntensity(prepare.getDouble(columnIndexOrThrow15));
                            currentWeather.setPrecipProbability(prepare.getDouble(columnIndexOrThrow16));
                            currentWeather.setTemperature(prepare.getDouble(columnIndexOrThrow17));
                            currentWeather.setApparentTemperature(prepare.getDouble(columnIndexOrThrow18));
                            currentWeather.setDewPoint(prepare.getDouble(columnIndexOrThrow19));
                            currentWeather.setHumidity(prepare.getDouble(columnIndexOrThrow20));
                            currentWeather.setPressure(prepare.getDouble(columnIndexOrThrow21));
                            currentWeather.setWindSpeed(prepare.getDouble(columnIndexOrThrow22));
                            currentWeather.setWindGust(prepare.getDouble(columnIndexOrThrow23));
                            // Integer fields are read as long and narrowed with a cast, so a
                            // stored value beyond the int range wraps.
                            currentWeather.setWindBearing((int) prepare.getLong(columnIndexOrThrow24));
                            currentWeather.setCloudCover(prepare.getDouble(columnIndexOrThrow25));
                            // For example, a stored 4294967297 narrows to 1, and a stored
                            // 2147483648 narrows to -2147483648.
                            currentWeather.setUvIndex((int) prepare.getLong(columnIndexOrThrow26));
                            currentWeather.setVisibility(prepare.getDouble(columnIndexOrThrow27));
                            currentWeather.setOzone(prepare.getDouble(columnIndexOrThrow28));
                            currentWeather.setNearestStormDistance((int) prepare.getLong(columnIndexOrThrow29));
                            currentWeather.setNearestStormBearing((int) prepare.getLong(columnIndexOrThrow30));
                        }
                        if (minutelyWeather != null) {
                            minutelyWeather.setMinutelyWeatherId(prepare.getLong(columnIndexOrThrow31));
                            minutelyWeather.setLocationId(prepare.getLong(columnIndexOrThrow32));
                            minutelyWeather.setSummary(prepare.isNull(columnIndexOrThrow33) ? null : prepare.getText(columnIndexOrThrow33));
                            minutelyWeather.setIcon(prepare.isNull(columnIndexOrThrow34) ? null : prepare.getText(columnIndexOrThrow34));
                            List list;
                            // minuteWeathers holds a JSON array in a single text column; it is
                            // parsed back into a list here.
                            String text = prepare.isNull(columnIndexOrThrow35) ? null : prepare.getText(columnIndexOrThrow35);
                            // A NULL column gives an empty list, so setMinutes never gets null
                            // from this path.
                            if (text == null) {
                                // The shared empty list from Collections.emptyList() throws
                                // UnsupportedOperationException on add or remove, so code that
                                // later edits the minutes of a row stored as NULL must copy the
                                // list first.
                                list = Collections.emptyList();
                            } else {
                                // The type token keeps the generic element type of the list so the
                                // parser can build the right elements.
                                TypeToken typeToken = new MinutelyTypeToken();
                                // The result is a raw List cast without checking its elements.
                                // Text "[]" gives an empty list, and malformed JSON throws a
                                // JsonSyntaxException that leaves invoke, so the whole read fails,
                                // not just this row.
                                list = (List) MinutelyConverter.converter.fromJson(text, typeToken.getType());
                            }
                            minutelyWeather.setMinutes(list);
                        }
                        if (hourlyWeather != null) {
                            hourlyWeather.setHourlyWeatherId(prepare.getLong(columnIndexOrThrow36));
                            hourlyWeather.setLocationId(prepare.getLong(columnIndexOrThrow37));
                            hourlyWeather.setSummary(prepare.isNull(columnIndexOrThrow38) ? null : prepare.getText(columnIndexOrThrow38));
                            hourlyWeather.setIcon(prepare.isNull(columnIndexOrThrow39) ? null : prepare.getText(columnIndexOrThrow39));
                            // hourWeathers is parsed the same way as the minutely list, and a NULL
                            // column again gives an empty list.
                            List list2;
                            String text2 = prepare.isNull(columnIndexOrThrow40) ? null : prepare.getText(columnIndexOrThrow40);
                            if (text2 == null) {
                                // The same immutable empty list as in the minutely branch, with
                                // the same rule for later edits.
                                list2 = Collections.emptyList();
                            } else {
                                TypeToken typeToken2 = new HourlyTypeToken();
                                // Read with the Gson that HourlyConverter.toJson writes with, and
                                // the raw result is cast the same way as the minutely list.
                                list2 = (List) HourlyConverter.converter.fromJson(text2, typeToken2.getType());
                            }
                            hourlyWeather.setHours(list2);
                        }
                        if (dailyWeather != null) {
                            dailyWeather.setDailyWeatherId(prepare.getLong(columnIndexOrThrow41));
                            dailyWeather.setLocationId(prepare.getLong(columnIndexOrThrow42));
                            dailyWeather.setSummary(prepare.isNull(columnIndexOrThrow43) ? null : prepare.getText(columnIndexOrThrow43));
                            dailyWeather.setIcon(prepare.isNull(columnIndexOrThrow44) ? null : prepare.getText(columnIndexOrThrow44));
                            // dayWeathers is parsed the same way, and a NULL column again gives an
                            // empty list.
                            List list3;
                            String text3 = prepare.isNull(columnIndexOrThrow45) ? null : prepare.getText(columnIndexOrThrow45);
                            if (text3 == null) {
                                // Again the shared immutable empty list.
                                list3 = Collections.emptyList();
                            } else {
                                TypeToken typeToken3 = new DailyTypeToken();
                                // The same pattern through DailyConverter's Gson; the parsed days
                                // go to setData.
                                list3 = (List) DailyConverter.converter.fromJson(text3, typeToken3.getType());
                            }
                            dailyWeather.setData(list3);
                        }
                        if (flags != null) {
                            // The flag id and location id are read as long with no null check.
                            flags.setFlagId(prepare.getLong(columnIndexOrThrow46));
                            flags.setLocationId(prepare.getLong(columnIndexOrThrow47));
                            // Unlike the three lists above, a NULL sources column has no
                            // empty-list fallback; the value goes straight to a new Gson instance.
                            String text4 = prepare.isNull(columnIndexOrThrow48) ? null : prepare.getText(columnIndexOrThrow48);
                            TypeToken typeToken4 = new FlagsSourcesTypeToken();
                            // Gson returns null for a null input string, so a NULL sources column
                            // leaves the sources null, while "[]" gives an empty list. A new Gson
                            // is created for every row that has flags.
                            flags.setSources((List) new Gson().fromJson(text4, typeToken4.getType()));
                            // Nearest-station is kept boxed so that NULL stays null instead of
                            // reading as 0.
                            flags.setNearestStation(prepare.isNull(columnIndexOrThrow49) ? null : Double.valueOf(prepare.getDouble(columnIndexOrThrow49)));
                            // Units is plain text and stays null when the column is NULL.
                            flags.setUnits(prepare.isNull(columnIndexOrThrow50) ? null : prepare.getText(columnIndexOrThrow50));
                        }
                        // The groups are attached only after they are filled, and a null group is
                        // attached as null.
                        cityWeather.setCurrentWeather(currentWeather);
                        cityWeather.setMinutelyWeather(minutelyWeather);
                        cityWeather.setHourlyWeather(hourlyWeather);
                        cityWeather.setDailyWeather(dailyWeather);
                        cityWeather.setFlags(flags);
                        // Rows are added in the order step() returned them, one CityWeather per
                        // row.
                        arrayList.add(cityWeather);
                    }
                } finally {
                    // The statement is closed in finally, so it is released even when a column
                    // lookup or a JSON parse throws.
                    prepare.close();
                }
                // Reached only after finally has closed the statement; if any read or parse
                // throws, the partly filled list is dropped along with the exception.
                return arrayList;
            // Counts rows in the same WeatherLocation table that kind 0 reads, without building
            // any objects.
            case 1:
                // Returns the number of saved locations.
                SQLiteStatement prepare2 = ((SQLiteConnection) obj).prepare("SELECT Count(*) FROM WeatherLocation");
                try {
                    // Returns null, not 0, when no row comes back or the count is NULL; callers
                    // must handle null.
                    if (prepare2.step() && !prepare2.isNull(0)) {
                        // The count is narrowed from long to int.
                        return Integer.valueOf((int) prepare2.getLong(0));
                    }
                    // An empty table still gives one row with a count of 0, so the result there is
                    // Integer 0 rather than this null.
                    return null;
                } finally {
                    // finally runs after the return value is computed but before the method
                    // returns, so the Integer is already built when the statement closes.
                    prepare2.close();
                }
            default:
                // Reached for every kind other than 0 and 1.
                final SQLiteStatement prepare3 = ((SQLiteConnection) obj).prepare("Select * From WidgetInstance");
                try {
                    // Only the id and page-index columns are resolved, so any other WidgetInstance
                    // columns are never read.
                    int columnIndexOrThrow51 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare3, "WidgetInstanceId");
                    int columnIndexOrThrow52 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare3, "WidgetInstancePageIndex");
                    // A new list per call, so a table with no widget rows gives an empty list, not
                    // null.
                    arrayList = new ArrayList();
                    // One CityEntry per row; with no widget rows the loop body never runs.
                    while (prepare3.step()) {
                        // Built with 0 and then filled by setters, the same pattern as CityWeather
                        // above.
                        CityEntry cityEntry = new CityEntry(0);
                        // The widget id is kept as a long with no narrowing, unlike the page index
                        // below.
                        cityEntry.setWidgetId(prepare3.getLong(columnIndexOrThrow51));
                        // The page index is narrowed from long to int.
                        cityEntry.setPageIndex((int) prepare3.getLong(columnIndexOrThrow52));
                        arrayList.add(cityEntry);
                    }
                } finally {
                    // Closed in finally, as in the other branches.
                    prepare3.close();
                }
                // Returned after the statement is closed, in the order step() gave the rows.
                return arrayList;
        }
    }
}

/*
 * Defines the SQLite schema of a weather store for Room and checks that an existing database file
 * still matches it. Room calls createAllTables on a fresh file, dropAllTables when it discards the
 * schema, onPreMigrate and onPostMigrate around migrations, onValidateSchema to compare the file
 * with the expected layout, and onOpen whenever a connection opens. The tables form a tree rooted
 * at WeatherLocation: current, minutely, hourly, daily and flags rows point at a location, and
 * minute, hour and day rows point at their minutely, hourly and daily parents, every link declared
 * ON DELETE CASCADE. WidgetInstance stands apart from that tree. The SQL in createAllTables and
 * the TableInfo descriptions in onValidateSchema describe the same layout and must change
 * together, or validation fails on the next open.
 */
package app.weather.db;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.drabeto.weatheradvanced.control.Storage.WeatherDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps no state of its own besides the database reference, so each method acts only on the
 * connection Room passes in.
 */
public final class WeatherDatabaseOpenDelegate extends RoomOpenDelegate {
    /**
     * Database implementation whose invalidation tracker onOpen sets up; no other method here
     * reads it.
     */
    public final WeatherDatabase_Impl database;

    public WeatherDatabaseOpenDelegate(WeatherDatabase_Impl weatherDatabaseImpl) {
        // Schema version 1 is what Room compares with the file's stored version to choose between
        // creating, migrating or simply opening. The first hash must equal the identity_hash that
        // createAllTables writes into room_master_table, because Room compares the stored value
        // with it on later opens and rejects a file whose hash differs. The second hash is
        // accepted in its place as an older form of the same schema identity.
        super(1, "247b12713592035f2e8163dd72ad8284", "55fca49934509552079049b2502ad83d");
        this.database = weatherDatabaseImpl;
    }

    /**
     * Runs for a new file, executing statements in the order written: each entity table followed
     * by its index, then room_master_table. IF NOT EXISTS turns each statement into a no-op for an
     * object already present instead of an error. Several tables reference WeatherLocation before
     * it is created; SQLite allows this because a foreign key's parent table is only looked up
     * when rows are written, not when the child table is declared.
     */
    @Override // androidx.room.RoomOpenDelegate
    public void createAllTables(SQLiteConnection connection) {
        // One row of current readings per insert, tied to a location through
        // CurrentWeatherLocationId, so deleting that location deletes the row. AUTOINCREMENT keeps
        // SQLite from handing out the id of a deleted row again. Every numeric column is NOT NULL
        // and must be supplied on insert; summary and icon are the only columns that may be null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `CurrentWeather` (`CurrentWeatherId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `CurrentWeatherLocationId` INTEGER NOT NULL, `CurrentWeathertime` INTEGER NOT NULL, `CurrentWeathersummary` TEXT, `CurrentWeathericon` TEXT, `CurrentWeatherprecipIntensity` REAL NOT NULL, `CurrentWeatherprecipProbability` REAL NOT NULL, `CurrentWeathertemperature` REAL NOT NULL, `CurrentWeatherapparentTemperature` REAL NOT NULL, `CurrentWeatherdewPoint` REAL NOT NULL, `CurrentWeatherhumidity` REAL NOT NULL, `CurrentWeatherpressure` REAL NOT NULL, `CurrentWeatherwindSpeed` REAL NOT NULL, `CurrentWeatherwindGust` REAL NOT NULL, `CurrentWeatherwindBearing` INTEGER NOT NULL, `CurrentWeathercloudCover` REAL NOT NULL, `CurrentWeatheruvIndex` INTEGER NOT NULL, `CurrentWeathervisibility` REAL NOT NULL, `CurrentWeatherozone` REAL NOT NULL, `CurrentWeathernearestStormDistance` INTEGER NOT NULL, `CurrentWeathernearestStormBearing` INTEGER NOT NULL, FOREIGN KEY(`CurrentWeatherLocationId`) REFERENCES `WeatherLocation`(`WeatherLocationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The unique index leads with the location id, so lookups by location and the cascade
        // delete from WeatherLocation can use it. Because CurrentWeatherId is already the primary
        // key, the pair is unique whenever the id is.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_CurrentWeather_CurrentWeatherLocationId_CurrentWeatherId` ON `CurrentWeather` (`CurrentWeatherLocationId`, `CurrentWeatherId`)");
        // Summary row for a location's daily forecast; the individual days are separate DayWeather
        // rows that reference DailyWeatherId, while dayWeathers holds one TEXT value on this row.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `DailyWeather` (`DailyWeatherId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `DailyWeatherLocationId` INTEGER NOT NULL, `DailyWeathersummary` TEXT, `DailyWeathericon` TEXT, `dayWeathers` TEXT, FOREIGN KEY(`DailyWeatherLocationId`) REFERENCES `WeatherLocation`(`WeatherLocationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_DailyWeather_DailyWeatherLocationId_DailyWeatherId` ON `DailyWeather` (`DailyWeatherLocationId`, `DailyWeatherId`)");
        // Child of DailyWeather through DayWeatherDayId, so deleting a DailyWeather row, or the
        // location above it, removes its days in two cascade steps. Times are INTEGER and
        // measurements REAL, all NOT NULL except summary, icon and precipType.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `DayWeather` (`DayWeatherId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `DayWeatherDayId` INTEGER NOT NULL, `DayWeathertime` INTEGER NOT NULL, `DayWeathersummary` TEXT, `DayWeathericon` TEXT, `DayWeathersunriseTime` INTEGER NOT NULL, `DayWeathersunsetTime` INTEGER NOT NULL, `DayWeathermoonPhase` REAL NOT NULL, `DayWeatherprecipIntensity` REAL NOT NULL, `DayWeatherprecipProbability` REAL NOT NULL, `DayWeatherprecipIntensityMax` REAL NOT NULL, `DayWeatherprecipIntensityMaxTime` INTEGER NOT NULL, `DayWeatherprecipType` TEXT, `DayWeathertemperatureHigh` REAL NOT NULL, `DayWeathertemperatureHighTime` INTEGER NOT NULL, `DayWeathertemperatureLow` REAL NOT NULL, `DayWeathertemperatureLowTime` INTEGER NOT NULL, `DayWeatherapparentTemperatureHigh` REAL NOT NULL, `DayWeatherapparentTemperatureHighTime` INTEGER NOT NULL, `DayWeatherapparentTemperatureLow` REAL NOT NULL, `DayWeatherapparentTemperatureLowTime` INTEGER NOT NULL, `DayWeatherdewPoint` REAL NOT NULL, `DayWeatherhumidity` REAL NOT NULL, `DayWeatherpressure` REAL NOT NULL, `DayWeatherwindSpeed` REAL NOT NULL, `DayWeatherwindGust` REAL NOT NULL, `DayWeatherwindBearing` INTEGER NOT NULL, `DayWeathercloudCover` REAL NOT NULL, `DayWeatheruvIndex` INTEGER NOT NULL, `DayWeathervisibility` REAL NOT NULL, `DayWeatherozone` REAL NOT NULL, `DayWeatherwindGustTime` INTEGER NOT NULL, `DayWeatheruvIndexTime` INTEGER NOT NULL, `DayWeathertemperatureMin` REAL NOT NULL, `DayWeathertemperatureMinTime` INTEGER NOT NULL, `DayWeathertemperatureMax` REAL NOT NULL, `DayWeathertemperatureMaxTime` INTEGER NOT NULL, `DayWeatherapparentTemperatureMin` REAL NOT NULL, `DayWeatherapparentTemperatureMinTime` INTEGER NOT NULL, `DayWeatherapparentTemperatureMax` REAL NOT NULL, `DayWeatherapparentTemperatureMaxTime` INTEGER NOT NULL, FOREIGN KEY(`DayWeatherDayId`) REFERENCES `DailyWeather`(`DailyWeatherId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_DayWeather_DayWeatherDayId_DayWeatherId` ON `DayWeather` (`DayWeatherDayId`, `DayWeatherId`)");
        // The nearest-station column name contains a hyphen, so the backquotes are what let SQLite
        // parse it, and any hand-written query must quote it the same way. Unlike most numeric
        // columns in this schema it is REAL without NOT NULL, so it may hold null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `flags` (`flagsId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `flagsLocationId` INTEGER NOT NULL, `flagssources` TEXT, `flagsnearest-station` REAL, `flagsunits` TEXT, FOREIGN KEY(`flagsLocationId`) REFERENCES `WeatherLocation`(`WeatherLocationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_flags_flagsLocationId_flagsId` ON `flags` (`flagsLocationId`, `flagsId`)");
        // Same shape as DailyWeather and MinutelyWeather: location link, summary, icon and one
        // TEXT column, with its detail rows kept in HourWeather.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `HourlyWeather` (`HourlyWeatherId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HourlyWeatherLocationId` INTEGER NOT NULL, `HourlyWeathersummary` TEXT, `HourlyWeathericon` TEXT, `hourWeathers` TEXT, FOREIGN KEY(`HourlyWeatherLocationId`) REFERENCES `WeatherLocation`(`WeatherLocationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_HourlyWeather_HourlyWeatherLocationId_HourlyWeatherId` ON `HourlyWeather` (`HourlyWeatherLocationId`, `HourlyWeatherId`)");
        // Detail rows for an hourly block, linked by HourWeatherHourId to HourlyWeatherId; it
        // carries the same measurement columns as CurrentWeather except the two nearest-storm
        // fields.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `HourWeather` (`HourWeatherId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HourWeatherHourId` INTEGER NOT NULL, `HourWeathertime` INTEGER NOT NULL, `HourWeathersummary` TEXT, `HourWeathericon` TEXT, `HourWeatherprecipIntensity` REAL NOT NULL, `HourWeatherprecipProbability` REAL NOT NULL, `HourWeathertemperature` REAL NOT NULL, `HourWeatherapparentTemperature` REAL NOT NULL, `HourWeatherdewPoint` REAL NOT NULL, `HourWeatherhumidity` REAL NOT NULL, `HourWeatherpressure` REAL NOT NULL, `HourWeatherwindSpeed` REAL NOT NULL, `HourWeatherwindGust` REAL NOT NULL, `HourWeatherwindBearing` INTEGER NOT NULL, `HourWeathercloudCover` REAL NOT NULL, `HourWeatheruvIndex` INTEGER NOT NULL, `HourWeathervisibility` REAL NOT NULL, `HourWeatherozone` REAL NOT NULL, FOREIGN KEY(`HourWeatherHourId`) REFERENCES `HourlyWeather`(`HourlyWeatherId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_HourWeather_HourWeatherHourId_HourWeatherId` ON `HourWeather` (`HourWeatherHourId`, `HourWeatherId`)");
        // Parent of MinuteWeather rows, linked to a location in the same way as the hourly and
        // daily summary tables.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `MinutelyWeather` (`MinutelyWeatherId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `MinutelyWeatherLocationId` INTEGER NOT NULL, `MinutelyWeathersummary` TEXT, `MinutelyWeathericon` TEXT, `minuteWeathers` TEXT, FOREIGN KEY(`MinutelyWeatherLocationId`) REFERENCES `WeatherLocation`(`WeatherLocationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_MinutelyWeather_MinutelyWeatherLocationId_MinutelyWeatherId` ON `MinutelyWeather` (`MinutelyWeatherLocationId`, `MinutelyWeatherId`)");
        // Holds only a time and two precipitation values per row; rows disappear when their
        // MinutelyWeather parent, or that parent's location, is deleted.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `MinuteWeather` (`MinuteWeatherId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `MinuteWeatherMinuteId` INTEGER NOT NULL, `MinuteWeathertime` INTEGER NOT NULL, `MinuteWeatherprecipIntensity` REAL NOT NULL, `MinuteWeatherprecipProbability` REAL NOT NULL, FOREIGN KEY(`MinuteWeatherMinuteId`) REFERENCES `MinutelyWeather`(`MinutelyWeatherId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_MinuteWeather_MinuteWeatherMinuteId_MinuteWeatherId` ON `MinuteWeather` (`MinuteWeatherMinuteId`, `MinuteWeatherId`)");
        // Root of the tree: every foreign key in this schema except those among the detail tables
        // points at WeatherLocationId, so deleting a location cascades through all per-location
        // tables once onOpen has enabled foreign keys. Besides its nine own fields it carries
        // columns named like those of CurrentWeather, MinutelyWeather, HourlyWeather, DailyWeather
        // and flags, and all of those are nullable here even where the source table declares NOT
        // NULL, so a location row can exist with no weather values in it.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `WeatherLocation` (`WeatherLocationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `WeatherLocationDefaultLocation` INTEGER NOT NULL, `WeatherLocationlatitude` REAL NOT NULL, `WeatherLocationlongitude` REAL NOT NULL, `WeatherLocationtimezone` TEXT, `WeatherLocationLocationName` TEXT, `WeatherLocationLocationAddress` TEXT, `WeatherLocationserviceLang` TEXT, `WeatherLocationoffset` REAL NOT NULL, `CurrentWeatherId` INTEGER, `CurrentWeatherLocationId` INTEGER, `CurrentWeathertime` INTEGER, `CurrentWeathersummary` TEXT, `CurrentWeathericon` TEXT, `CurrentWeatherprecipIntensity` REAL, `CurrentWeatherprecipProbability` REAL, `CurrentWeathertemperature` REAL, `CurrentWeatherapparentTemperature` REAL, `CurrentWeatherdewPoint` REAL, `CurrentWeatherhumidity` REAL, `CurrentWeatherpressure` REAL, `CurrentWeatherwindSpeed` REAL, `CurrentWeatherwindGust` REAL, `CurrentWeatherwindBearing` INTEGER, `CurrentWeathercloudCover` REAL, `CurrentWeatheruvIndex` INTEGER, `CurrentWeathervisibility` REAL, `CurrentWeatherozone` REAL, `CurrentWeathernearestStormDistance` INTEGER, `CurrentWeathernearestStormBearing` INTEGER, `MinutelyWeatherId` INTEGER, `MinutelyWeatherLocationId` INTEGER, `MinutelyWeathersummary` TEXT, `MinutelyWeathericon` TEXT, `minuteWeathers` TEXT, `HourlyWeatherId` INTEGER, `HourlyWeatherLocationId` INTEGER, `HourlyWeathersummary` TEXT, `HourlyWeathericon` TEXT, `hourWeathers` TEXT, `DailyWeatherId` INTEGER, `DailyWeatherLocationId` INTEGER, `DailyWeathersummary` TEXT, `DailyWeathericon` TEXT, `dayWeathers` TEXT, `flagsId` INTEGER, `flagsLocationId` INTEGER, `flagssources` TEXT, `flagsnearest-station` REAL, `flagsunits` TEXT)");
        // onValidateSchema expects this index by exact name and as unique; renaming or dropping it
        // makes validation fail for the WeatherLocation table.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_WeatherLocation_WeatherLocationId` ON `WeatherLocation` (`WeatherLocationId`)");
        // The only entity table with no foreign key, no extra index and no AUTOINCREMENT;
        // WidgetInstanceId alone forms the primary key.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `WidgetInstance` (`WidgetInstanceId` INTEGER NOT NULL, `WidgetInstancePageIndex` INTEGER NOT NULL, PRIMARY KEY(`WidgetInstanceId`))");
        // Room's own bookkeeping table; Room reads identity_hash from it on later opens and
        // compares it with the constructor's first hash.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed primary key keeps a single row, so running this again
        // overwrites the stored hash instead of adding a second row. The literal must match the
        // constructor's identity hash character for character.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '247b12713592035f2e8163dd72ad8284')");
    }

    /**
     * Removes every entity table; SQLite drops each table's indexes along with it, so none are
     * dropped separately. room_master_table is left in place, and the INSERT OR REPLACE in
     * createAllTables overwrites its single row when the tables are rebuilt. IF EXISTS keeps each
     * statement from failing on a file where the table was never created.
     */
    @Override // androidx.room.RoomOpenDelegate
    public void dropAllTables(SQLiteConnection connection) {
        // Tables are dropped in creation order rather than child-first. With foreign keys on,
        // dropping a table first deletes its rows, so dropping DailyWeather before DayWeather
        // cascades into DayWeather's rows, and WeatherLocation comes after every table that
        // references it.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `CurrentWeather`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `DailyWeather`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `DayWeather`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `flags`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `HourlyWeather`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `HourWeather`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `MinutelyWeather`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `MinuteWeather`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `WeatherLocation`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `WidgetInstance`");
    }

    /**
     * Nothing runs after the tables are first created; no rows are seeded.
     */
    @Override // androidx.room.RoomOpenDelegate
    public void onCreate(SQLiteConnection connection) {
    }

    @Override // androidx.room.RoomOpenDelegate
    public void onOpen(SQLiteConnection connection) {
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        // Lets Room's invalidation tracker prepare its change tracking on this connection, so
        // queries observing these tables learn when rows change.
        this.database.initInvalidationTracker(connection);
    }

    /**
     * Nothing runs after migrations complete.
     */
    @Override // androidx.room.RoomOpenDelegate
    public void onPostMigrate(SQLiteConnection connection) {
    }

    @Override // androidx.room.RoomOpenDelegate
    public void onPreMigrate(SQLiteConnection connection) {
        // Clears the content-sync triggers Room keeps for FTS tables before migrations alter the
        // schema; none of the tables created here is an FTS table.
        DBUtil.dropFtsSyncTriggers(connection);
    }

    /**
     * Builds, table by table, the layout createAllTables produces and compares it with what
     * TableInfo.read finds in the file: columns, foreign keys and indexes. The first table that
     * differs ends the check with a false result whose message prints both layouts, and later
     * tables are not examined. Only when all ten entity tables match does it return true with a
     * null message. Room treats a false result as an error instead of opening the file.
     */
    @Override // androidx.room.RoomOpenDelegate
    public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        // Capacity 21 equals CurrentWeather's column count; it is only a sizing hint, so adding a
        // column needs no change here.
        HashMap hashMap = new HashMap(21);
        // Column arguments are name, declared type, whether NOT NULL, position in the primary key
        // (1 for the lone key column, 0 for every other column) and default value, null because no
        // DEFAULT clause is declared.
        hashMap.put("CurrentWeatherId", new TableInfo.Column("CurrentWeatherId", "INTEGER", true, 1, null, 1));
        hashMap.put("CurrentWeatherLocationId", new TableInfo.Column("CurrentWeatherLocationId", "INTEGER", true, 0, null, 1));
        hashMap.put("CurrentWeathertime", new TableInfo.Column("CurrentWeathertime", "INTEGER", true, 0, null, 1));
        // Summary and icon are expected nullable, matching the two TEXT columns declared without
        // NOT NULL.
        hashMap.put("CurrentWeathersummary", new TableInfo.Column("CurrentWeathersummary", "TEXT", false, 0, null, 1));
        hashMap.put("CurrentWeathericon", new TableInfo.Column("CurrentWeathericon", "TEXT", false, 0, null, 1));
        hashMap.put("CurrentWeatherprecipIntensity", new TableInfo.Column("CurrentWeatherprecipIntensity", "REAL", true, 0, null, 1));
        hashMap.put("CurrentWeatherprecipProbability", new TableInfo.Column("CurrentWeatherprecipProbability", "REAL", true, 0, null, 1));
        hashMap.put("CurrentWeathertemperature", new TableInfo.Column("CurrentWeathertemperature", "REAL", true, 0, null, 1));
        hashMap.put("CurrentWeatherapparentTemperature", new TableInfo.Column("CurrentWeatherapparentTemperature", "REAL", true, 0, null, 1));
        hashMap.put("CurrentWeatherdewPoint", new TableInfo.Column("CurrentWeatherdewPoint", "REAL", true, 0, null, 1));
        hashMap.put("CurrentWeatherhumidity", new TableInfo.Column("CurrentWeatherhumidity", "REAL", true, 0, null, 1));
        hashMap.put("CurrentWeatherpressure", new TableInfo.Column("CurrentWeatherpressure", "REAL", true, 0, null, 1));
        hashMap.put("CurrentWeatherwindSpeed", new TableInfo.Column("CurrentWeatherwindSpeed", "REAL", true, 0, null, 1));
        hashMap.put("CurrentWeatherwindGust", new TableInfo.Column("CurrentWeatherwindGust", "REAL", true, 0, null, 1));
        hashMap.put("CurrentWeatherwindBearing", new TableInfo.Column("CurrentWeatherwindBearing", "INTEGER", true, 0, null, 1));
        hashMap.put("CurrentWeathercloudCover", new TableInfo.Column("CurrentWeathercloudCover", "REAL", true, 0, null, 1));
        hashMap.put("CurrentWeatheruvIndex", new TableInfo.Column("CurrentWeatheruvIndex", "INTEGER", true, 0, null, 1));
        hashMap.put("CurrentWeathervisibility", new TableInfo.Column("CurrentWeathervisibility", "REAL", true, 0, null, 1));
        hashMap.put("CurrentWeatherozone", new TableInfo.Column("CurrentWeatherozone", "REAL", true, 0, null, 1));
        hashMap.put("CurrentWeathernearestStormDistance", new TableInfo.Column("CurrentWeathernearestStormDistance", "INTEGER", true, 0, null, 1));
        hashMap.put("CurrentWeathernearestStormBearing", new TableInfo.Column("CurrentWeathernearestStormBearing", "INTEGER", true, 0, null, 1));
        // Capacity 1 fits the single foreign key expected for this table.
        HashSet hashSet = new HashSet(1);
        // Expected foreign key: referenced table, ON DELETE action, ON UPDATE action, then child
        // and parent column lists; each part must match the CREATE TABLE clause exactly.
        hashSet.add(new TableInfo.ForeignKey("WeatherLocation", "CASCADE", "NO ACTION", Arrays.asList("CurrentWeatherLocationId"), Arrays.asList("WeatherLocationId")));
        HashSet hashSet2 = new HashSet(1);
        // Index name, unique flag, columns and sort order per column; the name must equal the one
        // used in CREATE UNIQUE INDEX.
        hashSet2.add(new TableInfo.Index("index_CurrentWeather_CurrentWeatherLocationId_CurrentWeatherId", true, Arrays.asList("CurrentWeatherLocationId", "CurrentWeatherId"), Arrays.asList("ASC", "ASC")));
        TableInfo tableInfo = new TableInfo("CurrentWeather", hashMap, hashSet, hashSet2);
        // Reads the file's actual columns, foreign keys and indexes for this table.
        TableInfo tableInfoRead = TableInfo.read(connection, "CurrentWeather");
        // Example: a file whose CurrentWeather lacks CurrentWeatherozone yields 20 columns against
        // the expected 21, equals is false, and the method returns here without examining
        // DailyWeather or any later table.
        if (!tableInfo.equals(tableInfoRead)) {
            // The message names the table and its model class, then prints the expected and found
            // layouts so the differing column, key or index can be spotted.
            return new RoomOpenDelegate.ValidationResult(false, "CurrentWeather(com.drabeto.weatheradvanced.model.DSService.CurrentWeather).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfoRead);
        }
        // Five columns, with DailyWeatherId the sole primary key column and the location id
        // required.
        HashMap hashMap2 = new HashMap(5);
        hashMap2.put("DailyWeatherId", new TableInfo.Column("DailyWeatherId", "INTEGER", true, 1, null, 1));
        hashMap2.put("DailyWeatherLocationId", new TableInfo.Column("DailyWeatherLocationId", "INTEGER", true, 0, null, 1));
        hashMap2.put("DailyWeathersummary", new TableInfo.Column("DailyWeathersummary", "TEXT", false, 0, null, 1));
        hashMap2.put("DailyWeathericon", new TableInfo.Column("DailyWeathericon", "TEXT", false, 0, null, 1));
        hashMap2.put("dayWeathers", new TableInfo.Column("dayWeathers", "TEXT", false, 0, null, 1));
        HashSet hashSet3 = new HashSet(1);
        // Deleting a location cascades to its daily summary row, and from there to the DayWeather
        // rows below it.
        hashSet3.add(new TableInfo.ForeignKey("WeatherLocation", "CASCADE", "NO ACTION", Arrays.asList("DailyWeatherLocationId"), Arrays.asList("WeatherLocationId")));
        HashSet hashSet4 = new HashSet(1);
        hashSet4.add(new TableInfo.Index("index_DailyWeather_DailyWeatherLocationId_DailyWeatherId", true, Arrays.asList("DailyWeatherLocationId", "DailyWeatherId"), Arrays.asList("ASC", "ASC")));
        TableInfo tableInfo2 = new TableInfo("DailyWeather", hashMap2, hashSet3, hashSet4);
        TableInfo tableInfoRead2 = TableInfo.read(connection, "DailyWeather");
        if (!tableInfo2.equals(tableInfoRead2)) {
            return new RoomOpenDelegate.ValidationResult(false, "DailyWeather(com.drabeto.weatheradvanced.model.DSService.DailyWeather).\n Expected:\n" + tableInfo2 + "\n Found:\n" + tableInfoRead2);
        }
        // 41 columns: the id, the parent id and 39 time, text and measurement fields, matching
        // DayWeather's CREATE TABLE.
        HashMap hashMap3 = new HashMap(41);
        hashMap3.put("DayWeatherId", new TableInfo.Column("DayWeatherId", "INTEGER", true, 1, null, 1));
        hashMap3.put("DayWeatherDayId", new TableInfo.Column("DayWeatherDayId", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeathertime", new TableInfo.Column("DayWeathertime", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeathersummary", new TableInfo.Column("DayWeathersummary", "TEXT", false, 0, null, 1));
        hashMap3.put("DayWeathericon", new TableInfo.Column("DayWeathericon", "TEXT", false, 0, null, 1));
        hashMap3.put("DayWeathersunriseTime", new TableInfo.Column("DayWeathersunriseTime", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeathersunsetTime", new TableInfo.Column("DayWeathersunsetTime", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeathermoonPhase", new TableInfo.Column("DayWeathermoonPhase", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherprecipIntensity", new TableInfo.Column("DayWeatherprecipIntensity", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherprecipProbability", new TableInfo.Column("DayWeatherprecipProbability", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherprecipIntensityMax", new TableInfo.Column("DayWeatherprecipIntensityMax", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherprecipIntensityMaxTime", new TableInfo.Column("DayWeatherprecipIntensityMaxTime", "INTEGER", true, 0, null, 1));
        // precipType is the only nullable column here besides summary and icon; every time and
        // measurement column is expected NOT NULL.
        hashMap3.put("DayWeatherprecipType", new TableInfo.Column("DayWeatherprecipType", "TEXT", false, 0, null, 1));
        hashMap3.put("DayWeathertemperatureHigh", new TableInfo.Column("DayWeathertemperatureHigh", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeathertemperatureHighTime", new TableInfo.Column("DayWeathertemperatureHighTime", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeathertemperatureLow", new TableInfo.Column("DayWeathertemperatureLow", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeathertemperatureLowTime", new TableInfo.Column("DayWeathertemperatureLowTime", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeatherapparentTemperatureHigh", new TableInfo.Column("DayWeatherapparentTemperatureHigh", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherapparentTemperatureHighTime", new TableInfo.Column("DayWeatherapparentTemperatureHighTime", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeatherapparentTemperatureLow", new TableInfo.Column("DayWeatherapparentTemperatureLow", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherapparentTemperatureLowTime", new TableInfo.Column("DayWeatherapparentTemperatureLowTime", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeatherdewPoint", new TableInfo.Column("DayWeatherdewPoint", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherhumidity", new TableInfo.Column("DayWeatherhumidity", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherpressure", new TableInfo.Column("DayWeatherpressure", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherwindSpeed", new TableInfo.Column("DayWeatherwindSpeed", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherwindGust", new TableInfo.Column("DayWeatherwindGust", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherwindBearing", new TableInfo.Column("DayWeatherwindBearing", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeathercloudCover", new TableInfo.Column("DayWeathercloudCover", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatheruvIndex", new TableInfo.Column("DayWeatheruvIndex", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeathervisibility", new TableInfo.Column("DayWeathervisibility", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherozone", new TableInfo.Column("DayWeatherozone", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherwindGustTime", new TableInfo.Column("DayWeatherwindGustTime", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeatheruvIndexTime", new TableInfo.Column("DayWeatheruvIndexTime", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeathertemperatureMin", new TableInfo.Column("DayWeathertemperatureMin", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeathertemperatureMinTime", new TableInfo.Column("DayWeathertemperatureMinTime", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeathertemperatureMax", new TableInfo.Column("DayWeathertemperatureMax", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeathertemperatureMaxTime", new TableInfo.Column("DayWeathertemperatureMaxTime", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeatherapparentTemperatureMin", new TableInfo.Column("DayWeatherapparentTemperatureMin", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherapparentTemperatureMinTime", new TableInfo.Column("DayWeatherapparentTemperatureMinTime", "INTEGER", true, 0, null, 1));
        hashMap3.put("DayWeatherapparentTemperatureMax", new TableInfo.Column("DayWeatherapparentTemperatureMax", "REAL", true, 0, null, 1));
        hashMap3.put("DayWeatherapparentTemperatureMaxTime", new TableInfo.Column("DayWeatherapparentTemperatureMaxTime", "INTEGER", true, 0, null, 1));
        HashSet hashSet5 = new HashSet(1);
        // DayWeather points at DailyWeather, not at WeatherLocation, so it reaches a location only
        // through its parent.
        hashSet5.add(new TableInfo.ForeignKey("DailyWeather", "CASCADE", "NO ACTION", Arrays.asList("DayWeatherDayId"), Arrays.asList("DailyWeatherId")));
        HashSet hashSet6 = new HashSet(1);
        hashSet6.add(new TableInfo.Index("index_DayWeather_DayWeatherDayId_DayWeatherId", true, Arrays.asList("DayWeatherDayId", "DayWeatherId"), Arrays.asList("ASC", "ASC")));
        TableInfo tableInfo3 = new TableInfo("DayWeather", hashMap3, hashSet5, hashSet6);
        TableInfo tableInfoRead3 = TableInfo.read(connection, "DayWeather");
        if (!tableInfo3.equals(tableInfoRead3)) {
            return new RoomOpenDelegate.ValidationResult(false, "DayWeather(com.drabeto.weatheradvanced.model.DSService.DayWeather).\n Expected:\n" + tableInfo3 + "\n Found:\n" + tableInfoRead3);
        }
        HashMap hashMap4 = new HashMap(5);
        hashMap4.put("flagsId", new TableInfo.Column("flagsId", "INTEGER", true, 1, null, 1));
        hashMap4.put("flagsLocationId", new TableInfo.Column("flagsLocationId", "INTEGER", true, 0, null, 1));
        hashMap4.put("flagssources", new TableInfo.Column("flagssources", "TEXT", false, 0, null, 1));
        // Expected to be a nullable REAL under its hyphenated name; a file declaring this column
        // NOT NULL or under another type fails the check here.
        hashMap4.put("flagsnearest-station", new TableInfo.Column("flagsnearest-station", "REAL", false, 0, null, 1));
        hashMap4.put("flagsunits", new TableInfo.Column("flagsunits", "TEXT", false, 0, null, 1));
        HashSet hashSet7 = new HashSet(1);
        hashSet7.add(new TableInfo.ForeignKey("WeatherLocation", "CASCADE", "NO ACTION", Arrays.asList("flagsLocationId"), Arrays.asList("WeatherLocationId")));
        HashSet hashSet8 = new HashSet(1);
        hashSet8.add(new TableInfo.Index("index_flags_flagsLocationId_flagsId", true, Arrays.asList("flagsLocationId", "flagsId"), Arrays.asList("ASC", "ASC")));
        TableInfo tableInfo4 = new TableInfo("flags", hashMap4, hashSet7, hashSet8);
        TableInfo tableInfoRead4 = TableInfo.read(connection, "flags");
        if (!tableInfo4.equals(tableInfoRead4)) {
            return new RoomOpenDelegate.ValidationResult(false, "flags(com.drabeto.weatheradvanced.model.DSService.Flags).\n Expected:\n" + tableInfo4 + "\n Found:\n" + tableInfoRead4);
        }
        // Same five-column layout as DailyWeather, with its own id, location link and TEXT column.
        HashMap hashMap5 = new HashMap(5);
        hashMap5.put("HourlyWeatherId", new TableInfo.Column("HourlyWeatherId", "INTEGER", true, 1, null, 1));
        hashMap5.put("HourlyWeatherLocationId", new TableInfo.Column("HourlyWeatherLocationId", "INTEGER", true, 0, null, 1));
        hashMap5.put("HourlyWeathersummary", new TableInfo.Column("HourlyWeathersummary", "TEXT", false, 0, null, 1));
        hashMap5.put("HourlyWeathericon", new TableInfo.Column("HourlyWeathericon", "TEXT", false, 0, null, 1));
        hashMap5.put("hourWeathers", new TableInfo.Column("hourWeathers", "TEXT", false, 0, null, 1));
        HashSet hashSet9 = new HashSet(1);
        hashSet9.add(new TableInfo.ForeignKey("WeatherLocation", "CASCADE", "NO ACTION", Arrays.asList("HourlyWeatherLocationId"), Arrays.asList("WeatherLocationId")));
        HashSet hashSet10 = new HashSet(1);
        hashSet10.add(new TableInfo.Index("index_HourlyWeather_HourlyWeatherLocationId_HourlyWeatherId", true, Arrays.asList("HourlyWeatherLocationId", "HourlyWeatherId"), Arrays.asList("ASC", "ASC")));
        TableInfo tableInfo5 = new TableInfo("HourlyWeather", hashMap5, hashSet9, hashSet10);
        TableInfo tableInfoRead5 = TableInfo.read(connection, "HourlyWeather");
        if (!tableInfo5.equals(tableInfoRead5)) {
            return new RoomOpenDelegate.ValidationResult(false, "HourlyWeather(com.drabeto.weatheradvanced.model.DSService.HourlyWeather).\n Expected:\n" + tableInfo5 + "\n Found:\n" + tableInfoRead5);
        }
        // 19 columns, matching HourWeather's CREATE TABLE, which lacks the nearest-storm columns
        // CurrentWeather has.
        HashMap hashMap6 = new HashMap(19);
        hashMap6.put("HourWeatherId", new TableInfo.Column("HourWeatherId", "INTEGER", true, 1, null, 1));
        hashMap6.put("HourWeatherHourId", new TableInfo.Column("HourWeatherHourId", "INTEGER", true, 0, null, 1));
        hashMap6.put("HourWeathertime", new TableInfo.Column("HourWeathertime", "INTEGER", true, 0, null, 1));
        hashMap6.put("HourWeathersummary", new TableInfo.Column("HourWeathersummary", "TEXT", false, 0, null, 1));
        hashMap6.put("HourWeathericon", new TableInfo.Column("HourWeathericon", "TEXT", false, 0, null, 1));
        hashMap6.put("HourWeatherprecipIntensity", new TableInfo.Column("HourWeatherprecipIntensity", "REAL", true, 0, null, 1));
        hashMap6.put("HourWeatherprecipProbability", new TableInfo.Column("HourWeatherprecipProbability", "REAL", true, 0, null, 1));
        hashMap6.put("HourWeathertemperature", new TableInfo.Column("HourWeathertemperature", "REAL", true, 0, null, 1));
        hashMap6.put("HourWeatherapparentTemperature", new TableInfo.Column("HourWeatherapparentTemperature", "REAL", true, 0, null, 1));
        hashMap6.put("HourWeatherdewPoint", new TableInfo.Column("HourWeatherdewPoint", "REAL", true, 0, null, 1));
        hashMap6.put("HourWeatherhumidity", new TableInfo.Column("HourWeatherhumidity", "REAL", true, 0, null, 1));
        hashMap6.put("HourWeatherpressure", new TableInfo.Column("HourWeatherpressure", "REAL", true, 0, null, 1));
        hashMap6.put("HourWeatherwindSpeed", new TableInfo.Column("HourWeatherwindSpeed", "REAL", true, 0, null, 1));
        hashMap6.put("HourWeatherwindGust", new TableInfo.Column("HourWeatherwindGust", "REAL", true, 0, null, 1));
        hashMap6.put("HourWeatherwindBearing", new TableInfo.Column("HourWeatherwindBearing", "INTEGER", true, 0, null, 1));
        hashMap6.put("HourWeathercloudCover", new TableInfo.Column("HourWeathercloudCover", "REAL", true, 0, null, 1));
        hashMap6.put("HourWeatheruvIndex", new TableInfo.Column("HourWeatheruvIndex", "INTEGER", true, 0, null, 1));
        hashMap6.put("HourWeathervisibility", new TableInfo.Column("HourWeathervisibility", "REAL", true, 0, null, 1));
        hashMap6.put("HourWeatherozone", new TableInfo.Column("HourWeatherozone", "REAL", true, 0, null, 1));
        HashSet hashSet11 = new HashSet(1);
        // Hour rows hang off HourlyWeather, so they are removed in two cascade steps when their
        // location goes.
        hashSet11.add(new TableInfo.ForeignKey("HourlyWeather", "CASCADE", "NO ACTION", Arrays.asList("HourWeatherHourId"), Arrays.asList("HourlyWeatherId")));
        HashSet hashSet12 = new HashSet(1);
        hashSet12.add(new TableInfo.Index("index_HourWeather_HourWeatherHourId_HourWeatherId", true, Arrays.asList("HourWeatherHourId", "HourWeatherId"), Arrays.asList("ASC", "ASC")));
        TableInfo tableInfo6 = new TableInfo("HourWeather", hashMap6, hashSet11, hashSet12);
        TableInfo tableInfoRead6 = TableInfo.read(connection, "HourWeather");
        if (!tableInfo6.equals(tableInfoRead6)) {
            return new RoomOpenDelegate.ValidationResult(false, "HourWeather(com.drabeto.weatheradvanced.model.DSService.HourWeather).\n Expected:\n" + tableInfo6 + "\n Found:\n" + tableInfoRead6);
        }
        // Same five-column layout as the daily and hourly summary tables.
        HashMap hashMap7 = new HashMap(5);
        hashMap7.put("MinutelyWeatherId", new TableInfo.Column("MinutelyWeatherId", "INTEGER", true, 1, null, 1));
        hashMap7.put("MinutelyWeatherLocationId", new TableInfo.Column("MinutelyWeatherLocationId", "INTEGER", true, 0, null, 1));
        hashMap7.put("MinutelyWeathersummary", new TableInfo.Column("MinutelyWeathersummary", "TEXT", false, 0, null, 1));
        hashMap7.put("MinutelyWeathericon", new TableInfo.Column("MinutelyWeathericon", "TEXT", false, 0, null, 1));
        hashMap7.put("minuteWeathers", new TableInfo.Column("minuteWeathers", "TEXT", false, 0, null, 1));
        HashSet hashSet13 = new HashSet(1);
        hashSet13.add(new TableInfo.ForeignKey("WeatherLocation", "CASCADE", "NO ACTION", Arrays.asList("MinutelyWeatherLocationId"), Arrays.asList("WeatherLocationId")));
        HashSet hashSet14 = new HashSet(1);
        hashSet14.add(new TableInfo.Index("index_MinutelyWeather_MinutelyWeatherLocationId_MinutelyWeatherId", true, Arrays.asList("MinutelyWeatherLocationId", "MinutelyWeatherId"), Arrays.asList("ASC", "ASC")));
        TableInfo tableInfo7 = new TableInfo("MinutelyWeather", hashMap7, hashSet13, hashSet14);
        TableInfo tableInfoRead7 = TableInfo.read(connection, "MinutelyWeather");
        if (!tableInfo7.equals(tableInfoRead7)) {
            return new RoomOpenDelegate.ValidationResult(false, "MinutelyWeather(com.drabeto.weatheradvanced.model.DSService.MinutelyWeather).\n Expected:\n" + tableInfo7 + "\n Found:\n" + tableInfoRead7);
        }
        // Five columns: id, parent id, time and the two precipitation values, all NOT NULL.
        HashMap hashMap8 = new HashMap(5);
        hashMap8.put("MinuteWeatherId", new TableInfo.Column("MinuteWeatherId", "INTEGER", true, 1, null, 1));
        hashMap8.put("MinuteWeatherMinuteId", new TableInfo.Column("MinuteWeatherMinuteId", "INTEGER", true, 0, null, 1));
        hashMap8.put("MinuteWeathertime", new TableInfo.Column("MinuteWeathertime", "INTEGER", true, 0, null, 1));
        hashMap8.put("MinuteWeatherprecipIntensity", new TableInfo.Column("MinuteWeatherprecipIntensity", "REAL", true, 0, null, 1));
        hashMap8.put("MinuteWeatherprecipProbability", new TableInfo.Column("MinuteWeatherprecipProbability", "REAL", true, 0, null, 1));
        HashSet hashSet15 = new HashSet(1);
        // Minute rows hang off MinutelyWeather rather than a location directly.
        hashSet15.add(new TableInfo.ForeignKey("MinutelyWeather", "CASCADE", "NO ACTION", Arrays.asList("MinuteWeatherMinuteId"), Arrays.asList("MinutelyWeatherId")));
        HashSet hashSet16 = new HashSet(1);
        hashSet16.add(new TableInfo.Index("index_MinuteWeather_MinuteWeatherMinuteId_MinuteWeatherId", true, Arrays.asList("MinuteWeatherMinuteId", "MinuteWeatherId"), Arrays.asList("ASC", "ASC")));
        TableInfo tableInfo8 = new TableInfo("MinuteWeather", hashMap8, hashSet15, hashSet16);
        TableInfo tableInfoRead8 = TableInfo.read(connection, "MinuteWeather");
        if (!tableInfo8.equals(tableInfoRead8)) {
            return new RoomOpenDelegate.ValidationResult(false, "MinuteWeather(com.drabeto.weatheradvanced.model.DSService.MinuteWeather).\n Expected:\n" + tableInfo8 + "\n Found:\n" + tableInfoRead8);
        }
        // 50 columns: nine of the location's own plus 41 nullable columns named after the 21
        // CurrentWeather columns and the five each of MinutelyWeather, HourlyWeather, DailyWeather
        // and flags.
        HashMap hashMap9 = new HashMap(50);
        hashMap9.put("WeatherLocationId", new TableInfo.Column("WeatherLocationId", "INTEGER", true, 1, null, 1));
        hashMap9.put("WeatherLocationDefaultLocation", new TableInfo.Column("WeatherLocationDefaultLocation", "INTEGER", true, 0, null, 1));
        hashMap9.put("WeatherLocationlatitude", new TableInfo.Column("WeatherLocationlatitude", "REAL", true, 0, null, 1));
        hashMap9.put("WeatherLocationlongitude", new TableInfo.Column("WeatherLocationlongitude", "REAL", true, 0, null, 1));
        hashMap9.put("WeatherLocationtimezone", new TableInfo.Column("WeatherLocationtimezone", "TEXT", false, 0, null, 1));
        hashMap9.put("WeatherLocationLocationName", new TableInfo.Column("WeatherLocationLocationName", "TEXT", false, 0, null, 1));
        hashMap9.put("WeatherLocationLocationAddress", new TableInfo.Column("WeatherLocationLocationAddress", "TEXT", false, 0, null, 1));
        hashMap9.put("WeatherLocationserviceLang", new TableInfo.Column("WeatherLocationserviceLang", "TEXT", false, 0, null, 1));
        // The location's own fields end here; id, default-location flag, latitude, longitude and
        // offset are required, the text fields may be null.
        hashMap9.put("WeatherLocationoffset", new TableInfo.Column("WeatherLocationoffset", "REAL", true, 0, null, 1));
        // From here on every column is expected nullable with primary key position 0, including
        // CurrentWeatherId, which is the key of its own table but a plain column in this one.
        hashMap9.put("CurrentWeatherId", new TableInfo.Column("CurrentWeatherId", "INTEGER", false, 0, null, 1));
        hashMap9.put("CurrentWeatherLocationId", new TableInfo.Column("CurrentWeatherLocationId", "INTEGER", false, 0, null, 1));
        hashMap9.put("CurrentWeathertime", new TableInfo.Column("CurrentWeathertime", "INTEGER", false, 0, null, 1));
        hashMap9.put("CurrentWeathersummary", new TableInfo.Column("CurrentWeathersummary", "TEXT", false, 0, null, 1));
        hashMap9.put("CurrentWeathericon", new TableInfo.Column("CurrentWeathericon", "TEXT", false, 0, null, 1));
        hashMap9.put("CurrentWeatherprecipIntensity", new TableInfo.Column("CurrentWeatherprecipIntensity", "REAL", false, 0, null, 1));
        hashMap9.put("CurrentWeatherprecipProbability", new TableInfo.Column("CurrentWeatherprecipProbability", "REAL", false, 0, null, 1));
        hashMap9.put("CurrentWeathertemperature", new TableInfo.Column("CurrentWeathertemperature", "REAL", false, 0, null, 1));
        hashMap9.put("CurrentWeatherapparentTemperature", new TableInfo.Column("CurrentWeatherapparentTemperature", "REAL", false, 0, null, 1));
        hashMap9.put("CurrentWeatherdewPoint", new TableInfo.Column("CurrentWeatherdewPoint", "REAL", false, 0, null, 1));
        hashMap9.put("CurrentWeatherhumidity", new TableInfo.Column("CurrentWeatherhumidity", "REAL", false, 0, null, 1));
        hashMap9.put("CurrentWeatherpressure", new TableInfo.Column("CurrentWeatherpressure", "REAL", false, 0, null, 1));
        hashMap9.put("CurrentWeatherwindSpeed", new TableInfo.Column("CurrentWeatherwindSpeed", "REAL", false, 0, null, 1));
        hashMap9.put("CurrentWeatherwindGust", new TableInfo.Column("CurrentWeatherwindGust", "REAL", false, 0, null, 1));
        hashMap9.put("CurrentWeatherwindBearing", new TableInfo.Column("CurrentWeatherwindBearing", "INTEGER", false, 0, null, 1));
        hashMap9.put("CurrentWeathercloudCover", new TableInfo.Column("CurrentWeathercloudCover", "REAL", false, 0, null, 1));
        hashMap9.put("CurrentWeatheruvIndex", new TableInfo.Column("CurrentWeatheruvIndex", "INTEGER", false, 0, null, 1));
        hashMap9.put("CurrentWeathervisibility", new TableInfo.Column("CurrentWeathervisibility", "REAL", false, 0, null, 1));
        hashMap9.put("CurrentWeatherozone", new TableInfo.Column("CurrentWeatherozone", "REAL", false, 0, null, 1));
        hashMap9.put("CurrentWeathernearestStormDistance", new TableInfo.Column("CurrentWeathernearestStormDistance", "INTEGER", false, 0, null, 1));
        hashMap9.put("CurrentWeathernearestStormBearing", new TableInfo.Column("CurrentWeathernearestStormBearing", "INTEGER", false, 0, null, 1));
        hashMap9.put("MinutelyWeatherId", new TableInfo.Column("MinutelyWeatherId", "INTEGER", false, 0, null, 1));
        hashMap9.put("MinutelyWeatherLocationId", new TableInfo.Column("MinutelyWeatherLocationId", "INTEGER", false, 0, null, 1));
        hashMap9.put("MinutelyWeathersummary", new TableInfo.Column("MinutelyWeathersummary", "TEXT", false, 0, null, 1));
        hashMap9.put("MinutelyWeathericon", new TableInfo.Column("MinutelyWeathericon", "TEXT", false, 0, null, 1));
        hashMap9.put("minuteWeathers", new TableInfo.Column("minuteWeathers", "TEXT", false, 0, null, 1));
        hashMap9.put("HourlyWeatherId", new TableInfo.Column("HourlyWeatherId", "INTEGER", false, 0, null, 1));
        hashMap9.put("HourlyWeatherLocationId", new TableInfo.Column("HourlyWeatherLocationId", "INTEGER", false, 0, null, 1));
        hashMap9.put("HourlyWeathersummary", new TableInfo.Column("HourlyWeathersummary", "TEXT", false, 0, null, 1));
        hashMap9.put("HourlyWeathericon", new TableInfo.Column("HourlyWeathericon", "TEXT", false, 0, null, 1));
        hashMap9.put("hourWeathers", new TableInfo.Column("hourWeathers", "TEXT", false, 0, null, 1));
        hashMap9.put("DailyWeatherId", new TableInfo.Column("DailyWeatherId", "INTEGER", false, 0, null, 1));
        hashMap9.put("DailyWeatherLocationId", new TableInfo.Column("DailyWeatherLocationId", "INTEGER", false, 0, null, 1));
        hashMap9.put("DailyWeathersummary", new TableInfo.Column("DailyWeathersummary", "TEXT", false, 0, null, 1));
        hashMap9.put("DailyWeathericon", new TableInfo.Column("DailyWeathericon", "TEXT", false, 0, null, 1));
        hashMap9.put("dayWeathers", new TableInfo.Column("dayWeathers", "TEXT", false, 0, null, 1));
        hashMap9.put("flagsId", new TableInfo.Column("flagsId", "INTEGER", false, 0, null, 1));
        hashMap9.put("flagsLocationId", new TableInfo.Column("flagsLocationId", "INTEGER", false, 0, null, 1));
        hashMap9.put("flagssources", new TableInfo.Column("flagssources", "TEXT", false, 0, null, 1));
        hashMap9.put("flagsnearest-station", new TableInfo.Column("flagsnearest-station", "REAL", false, 0, null, 1));
        hashMap9.put("flagsunits", new TableInfo.Column("flagsunits", "TEXT", false, 0, null, 1));
        // WeatherLocation references no other table, so no foreign keys are expected; the links
        // run from the child tables toward it.
        HashSet hashSet17 = new HashSet(0);
        HashSet hashSet18 = new HashSet(1);
        hashSet18.add(new TableInfo.Index("index_WeatherLocation_WeatherLocationId", true, Arrays.asList("WeatherLocationId"), Arrays.asList("ASC")));
        TableInfo tableInfo9 = new TableInfo("WeatherLocation", hashMap9, hashSet17, hashSet18);
        // A mismatch here means the location table or its single index differs, even if every
        // child table above passed.
        TableInfo tableInfoRead9 = TableInfo.read(connection, "WeatherLocation");
        if (!tableInfo9.equals(tableInfoRead9)) {
            return new RoomOpenDelegate.ValidationResult(false, "WeatherLocation(com.drabeto.weatheradvanced.model.DSService.WeatherLocation).\n Expected:\n" + tableInfo9 + "\n Found:\n" + tableInfoRead9);
        }
        // Two columns, with WidgetInstanceId the sole primary key column and the page index
        // required.
        HashMap hashMap10 = new HashMap(2);
        hashMap10.put("WidgetInstanceId", new TableInfo.Column("WidgetInstanceId", "INTEGER", true, 1, null, 1));
        hashMap10.put("WidgetInstancePageIndex", new TableInfo.Column("WidgetInstancePageIndex", "INTEGER", true, 0, null, 1));
        // No foreign keys and no indexes are expected for this table.
        HashSet hashSet19 = new HashSet(0);
        HashSet hashSet20 = new HashSet(0);
        TableInfo tableInfo10 = new TableInfo("WidgetInstance", hashMap10, hashSet19, hashSet20);
        TableInfo tableInfoRead10 = TableInfo.read(connection, "WidgetInstance");
        // Last table checked: a mismatch yields the failure result with both layouts, otherwise
        // every table has passed and the result is valid with no message.
        return !tableInfo10.equals(tableInfoRead10) ? new RoomOpenDelegate.ValidationResult(false, "WidgetInstance(com.drabeto.weatheradvanced.model.WidgetInstance).\n Expected:\n" + tableInfo10 + "\n Found:\n" + tableInfoRead10) : new RoomOpenDelegate.ValidationResult(true, null);
    }
}

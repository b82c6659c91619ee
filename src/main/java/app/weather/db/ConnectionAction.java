/*
 * Wraps one write of a CityEntry as a function of a SQLiteConnection, so a caller can run it on a
 * connection it supplies. Kind 0 inserts through the owner's insert adapter and any other kind
 * updates through its update adapter. The function always returns null.
 */
package app.weather.db;

import androidx.sqlite.SQLiteConnection;

import app.widget.CityEntry;
import kotlin.jvm.functions.Function1;

public final class ConnectionAction implements Function1 {
    public final int kind;
    public final LocationDao owner;
    public final CityEntry entity;

    public ConnectionAction(LocationDao weatherDatabase, CityEntry entity, int i) {
        this.kind = i;
        this.owner = weatherDatabase;
        this.entity = entity;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        SQLiteConnection connection = (SQLiteConnection) obj;
        switch (i) {
            case 0:
                ((WeatherEntityInsertAdapter) this.owner.insertAdapter).insert(connection, this.entity);
                return null;
            default:
                ((WeatherEntityUpdateAdapter) this.owner.updateAdapter).handle(connection, this.entity);
                return null;
        }
    }
}

/*
 * Mapper that advances the cursor one row, reads the long in column 0 and pairs it with the stored
 * transportId in a new TimeWindow.
 */
package app.store;

import android.database.Cursor;

import app.weather.TimeWindow;

public final class EventIdMapper implements CursorMapper {
    public final long transportId;

    public EventIdMapper(long j) {
        this.transportId = j;
    }

    @Override // app.store.CursorMapper
    public final Object apply(Object obj) {
        Cursor cursor = (Cursor) obj;
        cursor.moveToNext();
        long j = cursor.getLong(0);
        return new TimeWindow(j, this.transportId);
    }
}

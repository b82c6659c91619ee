/*
 * Function that switches on kind: kind 0 unboxes its Integer argument, then always throws
 * IndexOutOfBoundsException naming the stored index; kinds 1, 2 and any other value pass the index
 * and the argument, cast to SupportSQLiteDatabase, to O, Q or R and return that result.
 */
package app.collections;

import androidx.room.support.AutoClosingRoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.function.Function1;

public final class IndexedFunction implements Function1 {
    public final int kind;
    public final int index;

    /**
     * The first argument is the index and the second the kind.
     */
    public IndexedFunction(int i, int i2) {
        this.kind = i2;
        this.index = i;
    }

    @Override // app.function.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ((Integer) obj).intValue();
                throw new IndexOutOfBoundsException("Collection doesn't contain element at index " + this.index + ".");
            case 1:
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.O(this.index, (SupportSQLiteDatabase) obj);
            case 2:
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.Q(this.index, (SupportSQLiteDatabase) obj);
            default:
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.R(this.index, (SupportSQLiteDatabase) obj);
        }
    }
}

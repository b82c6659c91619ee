/*
 * Room entity with one row per widget id, mapping that id to a page index. The getters and setters
 * let Room read and fill the two private columns.
 */
package app.widget;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One home-screen widget instance (table WidgetInstance): which saved location, by its index in
 * the location list, the widget shows.
 */
@Entity(tableName = "WidgetInstance")
public class CityEntry {

    // The app widget id; it is the key and is never generated.
    @PrimaryKey
    @ColumnInfo(name = "WidgetInstanceId")
    private long widgetId;

    /**
     * Starts at 0 until setPageIndex is called.
     */
    @ColumnInfo(name = "WidgetInstancePageIndex")
    private int pageIndex;

    // The argument is not used.
    public CityEntry(int ignored) {
    }

    /**
     * Room reads and fills rows through these accessors, since the fields are private and the
     * constructor sets neither.
     */
    public final long getWidgetId() {
        return widgetId;
    }

    public final void setWidgetId(long widgetId) {
        this.widgetId = widgetId;
    }

    public final int getPageIndex() {
        return pageIndex;
    }

    public final void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}

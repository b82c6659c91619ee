/*
 * Keeps four orderings behind one comparator, chosen once by the kind given to the constructor.
 * Any kind other than 1, 2 or 3 falls through to the widget-row order.
 */
package comparators;

import android.location.Location;

import java.util.Comparator;

import app.forecast.db.HourWeather;
import app.widget.CityEntry;

/**
 * Orders by kind: 1 hours by temperature, 2 hours by time, 3 location fixes newest first,
 * 4 widget rows by widget id (the order Collections.binarySearch expects).
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 1:
                return Double.compare(((HourWeather) a).getTemperature(), ((HourWeather) b).getTemperature());
            case 2:
                return Long.compare(((HourWeather) a).getTime(), ((HourWeather) b).getTime());
            case 3:
                // The arguments are swapped, so a later fix sorts first: fixes at times 100 and
                // 200 give compare(100-fix, 200-fix) = Long.compare(200, 100) = 1.
                return Long.compare(((Location) b).getTime(), ((Location) a).getTime());
            default:
                // Widget ids are widened to long so the comparison cannot overflow.
                return Long.compare(((CityEntry) a).getWidgetId(), ((CityEntry) b).getWidgetId());
        }
    }
}

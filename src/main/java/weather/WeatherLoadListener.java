/*
 * Callbacks through which the weather tasks report lists, counts, completion, updates and errors.
 */
package weather;

import java.util.List;

public interface WeatherLoadListener {
    void onListLoaded(List values);
    void onCountLoaded(int count);
    void onUpdated();
    void onError(String message);
    void onComplete(long id);
}

/*
 * A callback pair: one method receives a found Location, the other an error message.
 */
package weather;

import android.location.Location;

public interface LocationResultHandler {
    void onLocation(Location location);

    void showError(String message);
}

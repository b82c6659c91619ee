/*
 * A platform Location that also carries a short and a full address.
 */
package weather;

import android.location.Location;

public final class AddressLocation extends Location {
    public String shortAddress;
    public String fullAddress;

    public AddressLocation(String string) {
        super(string);
    }
}

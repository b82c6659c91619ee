/*
 * Handles Nominatim replies for a stored CityWeather in one of two modes fixed at construction.
 * GeocodingClient passes 0 from lookupLocation and 1 from searchLocation. Mode 0 reads a
 * reverse-geocoding reply, writes a short name and a full address into target, and asks
 * resultHandler to forecast it. Any other mode reads a search reply as a list, puts the first
 * match's coordinates and address into a new AddressLocation, and asks resultHandler to forecast
 * target at that place. In both modes a null body reports response.message(), and failures or
 * exceptions while reading are reported and logged.
 */
package weather;

import android.util.Log;

import java.util.List;

import app.forecast.db.CityWeather;
import model.GeocodeResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LocationSearchCallback implements Callback {
    /**
     * 0 selects the reverse-lookup branch; any other value, such as the 1 sent by searchLocation,
     * selects the search branch.
     */
    public final int mode;
    public final GeocodingClient owner;
    /**
     * The city that mode 0 changes in place and that the other modes pass along unchanged.
     */
    public final CityWeather target;

    public LocationSearchCallback(GeocodingClient owner2, CityWeather cityWeather, int n) {
        mode = n;
        owner = owner2;
        target = cityWeather;
    }

    @Override
    public final void onFailure(Call call, Throwable th) {
        // Both branches do the same thing: they report the throwable's message, which may be null,
        // and log it with its stack trace.
        switch (this.mode) {
            case 0:
                owner.resultHandler.reportError(th.getMessage());
                Log.e("wxapp_OSLocationData", th.getMessage(), th);
                return;
            default:
                owner.resultHandler.reportError(th.getMessage());
                Log.e("wxapp_OSLocationData", th.getMessage(), th);
                return;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch (this.mode) {
            case 0:
                // Reverse lookup: fills in the names of the stored city
                try {
                    // With a null body the error handler receives the HTTP status message.
                    if (response.body() != null) {
                        GeocodeResponse geocodeResponse = (GeocodeResponse) response.body();
                        // The fallback order is city, town, village, suburb, county, state,
                        // country; the first part that is non-null and non-empty wins, or else the
                        // empty string is used. Example: no city but town "Riverton" gives
                        // "Riverton".
                        String locationName = geocodeResponse.getAddress().getCity() != null && !geocodeResponse.getAddress().getCity().equals("") ? geocodeResponse.getAddress().getCity()
                                : geocodeResponse.getAddress().getTown() != null && !geocodeResponse.getAddress().getTown().equals("") ? geocodeResponse.getAddress().getTown()
                                : geocodeResponse.getAddress().getVillage() != null && !geocodeResponse.getAddress().getVillage().equals("") ? geocodeResponse.getAddress().getVillage()
                                : geocodeResponse.getAddress().getSuburb() != null && !geocodeResponse.getAddress().getSuburb().equals("") ? geocodeResponse.getAddress().getSuburb()
                                : geocodeResponse.getAddress().getCounty() != null && !geocodeResponse.getAddress().getCounty().equals("") ? geocodeResponse.getAddress().getCounty()
                                : geocodeResponse.getAddress().getState() != null && !geocodeResponse.getAddress().getState().equals("") ? geocodeResponse.getAddress().getState()
                                : geocodeResponse.getAddress().getCountry() != null && !geocodeResponse.getAddress().getCountry().equals("") ? geocodeResponse.getAddress().getCountry() : "";
                        // Road, city, town, village, suburb, postcode, county and state each add
                        // "<part>, " when present, in that order; the country comes last and ends
                        // with "." instead.
                        String region;
                        if (geocodeResponse.getAddress().getRoad() != null && !geocodeResponse.getAddress().getRoad().equals("")) {
                            region = geocodeResponse.getAddress().getRoad() + ", ";
                        } else {
                            region = "";
                        }
                        if (geocodeResponse.getAddress().getCity() != null && !geocodeResponse.getAddress().getCity().equals("")) {
                            region = region + geocodeResponse.getAddress().getCity() + ", ";
                        }
                        if (geocodeResponse.getAddress().getTown() != null && !geocodeResponse.getAddress().getTown().equals("")) {
                            region = region + geocodeResponse.getAddress().getTown() + ", ";
                        }
                        if (geocodeResponse.getAddress().getVillage() != null && !geocodeResponse.getAddress().getVillage().equals("")) {
                            region = region + geocodeResponse.getAddress().getVillage() + ", ";
                        }
                        if (geocodeResponse.getAddress().getSuburb() != null && !geocodeResponse.getAddress().getSuburb().equals("")) {
                            region = region + geocodeResponse.getAddress().getSuburb() + ", ";
                        }
                        if (geocodeResponse.getAddress().getPostcode() != null && !geocodeResponse.getAddress().getPostcode().equals("")) {
                            region = region + geocodeResponse.getAddress().getPostcode() + ", ";
                        }
                        if (geocodeResponse.getAddress().getCounty() != null && !geocodeResponse.getAddress().getCounty().equals("")) {
                            region = region + geocodeResponse.getAddress().getCounty() + ", ";
                        }
                        if (geocodeResponse.getAddress().getState() != null && !geocodeResponse.getAddress().getState().equals("")) {
                            region = region + geocodeResponse.getAddress().getState() + ", ";
                        }
                        // With no country the text keeps its trailing ", ", and with no parts at
                        // all it is empty.
                        String withCountry = geocodeResponse.getAddress().getCountry() != null && !geocodeResponse.getAddress().getCountry().equals("") ? region + geocodeResponse.getAddress().getCountry() + "." : region;
                        // A non-empty display name replaces the assembled address.
                        String address = geocodeResponse.getDisplayName() != null && !geocodeResponse.getDisplayName().equals("") ? geocodeResponse.getDisplayName() : withCountry;
                        // target is changed before the forecast request, so the handler reads the
                        // new name and address from the same object.
                        target.setLocationName(locationName);
                        target.setLocationAddress(address);
                        owner.resultHandler.requestForecastFor(target);
                    } else {
                        // Unlike GeocodeCallback, this reports the reply's status message text,
                        // not "HTTP" followed by the code.
                        owner.resultHandler.reportError(response.message());
                    }
                } catch (Exception exception) {
                    owner.resultHandler.reportError(exception.getMessage());
                    Log.e("wxapp_OSLocationData", exception.getMessage(), exception);
                }
                return;
            default:
                // Search: uses the first match as the place of the city
                try {
                    if (response.body() != null) {
                        // get(0) takes the first match. An empty list throws
                        // IndexOutOfBoundsException, and the catch below reports that as an error,
                        // as it does for a missing address object.
                        GeocodeResponse geocodeResponse = (GeocodeResponse) ((List) response.body()).get(0);
                        AddressLocation addressLocation = new AddressLocation("");
                        // The coordinates come from the match, not from the city's stored values.
                        addressLocation.setLatitude(Double.valueOf(geocodeResponse.getLat()));
                        addressLocation.setLongitude(Double.valueOf(geocodeResponse.getLon()));
                        // This branch uses a shorter fallback chain: city, suburb, state, country.
                        // Town, village and county are skipped, so a match with only town
                        // "Riverton" and state "Eastshire" gets the short name "Eastshire".
                        String locationName = geocodeResponse.getAddress().getCity() != null && !geocodeResponse.getAddress().getCity().equals("") ? geocodeResponse.getAddress().getCity()
                                : geocodeResponse.getAddress().getSuburb() != null && !geocodeResponse.getAddress().getSuburb().equals("") ? geocodeResponse.getAddress().getSuburb()
                                : geocodeResponse.getAddress().getState() != null && !geocodeResponse.getAddress().getState().equals("") ? geocodeResponse.getAddress().getState()
                                : geocodeResponse.getAddress().getCountry() != null && !geocodeResponse.getAddress().getCountry().equals("") ? geocodeResponse.getAddress().getCountry() : "";
                        // The full address here likewise uses only road, city, suburb, postcode
                        // and state, each followed by ", ", before the country.
                        String region;
                        if (geocodeResponse.getAddress().getRoad() != null && !geocodeResponse.getAddress().getRoad().equals("")) {
                            region = geocodeResponse.getAddress().getRoad() + ", ";
                        } else {
                            region = "";
                        }
                        if (geocodeResponse.getAddress().getCity() != null && !geocodeResponse.getAddress().getCity().equals("")) {
                            region = region + geocodeResponse.getAddress().getCity() + ", ";
                        }
                        if (geocodeResponse.getAddress().getSuburb() != null && !geocodeResponse.getAddress().getSuburb().equals("")) {
                            region = region + geocodeResponse.getAddress().getSuburb() + ", ";
                        }
                        if (geocodeResponse.getAddress().getPostcode() != null && !geocodeResponse.getAddress().getPostcode().equals("")) {
                            region = region + geocodeResponse.getAddress().getPostcode() + ", ";
                        }
                        if (geocodeResponse.getAddress().getState() != null && !geocodeResponse.getAddress().getState().equals("")) {
                            region = region + geocodeResponse.getAddress().getState() + ", ";
                        }
                        // Example: road "High St", suburb "Oldtown" and country "Exampleland" give
                        // "High St, Oldtown, Exampleland.".
                        String withCountry = geocodeResponse.getAddress().getCountry() != null && !geocodeResponse.getAddress().getCountry().equals("") ? region + geocodeResponse.getAddress().getCountry() + "." : region;
                        // As above, a non-empty display name wins.
                        String address = geocodeResponse.getDisplayName() != null && !geocodeResponse.getDisplayName().equals("") ? geocodeResponse.getDisplayName() : withCountry;
                        addressLocation.shortAddress = locationName;
                        addressLocation.fullAddress = address;
                        // Both the unchanged target and the new place are passed on; this branch
                        // never writes to target.
                        owner.resultHandler.requestForecastWithPlace(target, addressLocation);
                    } else {
                        owner.resultHandler.reportError(response.message());
                    }
                } catch (Exception exception) {
                    owner.resultHandler.reportError(exception.getMessage());
                    Log.e("wxapp_OSLocationData", exception.getMessage(), exception);
                }
                return;
        }
    }
}

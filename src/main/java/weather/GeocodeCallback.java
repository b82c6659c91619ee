/*
 * Handles the reply to one reverse-geocoding request and turns it into an AddressLocation for the
 * forecast. GeocodingClient.reverseGeocode creates one per request and passes it the same
 * coordinates it sent, and the result keeps those coordinates. On a body, the address parts become
 * a short name and a full address, and the result goes to the owner's
 * resultHandler.requestForecast. Network failures, a null body and any exception while reading the
 * reply go to resultHandler.reportError instead.
 */
package weather;

import android.util.Log;

import model.GeocodeResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class GeocodeCallback implements Callback {
    public final GeocodingClient owner;
    /**
     * These are the requested coordinates; the result's latitude and longitude come from them,
     * because the reply's own lat and lon are never read here.
     */
    public final double latitude;
    public final double longitude;

    public GeocodeCallback(GeocodingClient geocodingClient, double d, double d2) {
        owner = geocodingClient;
        latitude = d;
        longitude = d2;
    }

    @Override
    public final void onFailure(Call call, Throwable th) {
        // The throwable's message can be null and is passed on unchanged; the log entry also gets
        // the stack trace.
        owner.resultHandler.reportError(th.getMessage());
        Log.e("wxapp_OSLocationData", th.getMessage(), th);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // The whole read is inside the try, so a missing address object or any other exception
        // while reading ends in reportError with that exception's message.
        try {
            // A null body, as with an HTTP error, is passed to the handler as an error message.
            if (response.body() != null) {
                GeocodeResponse geocodeResponse = (GeocodeResponse) response.body();
                // The provider name is the empty string; only the coordinates and the two address
                // fields are filled in.
                AddressLocation addressLocation = new AddressLocation("");
                addressLocation.setLatitude(this.latitude);
                addressLocation.setLongitude(this.longitude);
                // Short name is the most specific non-empty address part
                String locality = geocodeResponse.getAddress().getCity() != null && !geocodeResponse.getAddress().getCity().equals("") ? geocodeResponse.getAddress().getCity()
                        : geocodeResponse.getAddress().getTown() != null && !geocodeResponse.getAddress().getTown().equals("") ? geocodeResponse.getAddress().getTown()
                        : geocodeResponse.getAddress().getVillage() != null && !geocodeResponse.getAddress().getVillage().equals("") ? geocodeResponse.getAddress().getVillage()
                        : geocodeResponse.getAddress().getSuburb() != null && !geocodeResponse.getAddress().getSuburb().equals("") ? geocodeResponse.getAddress().getSuburb()
                        : geocodeResponse.getAddress().getCounty() != null && !geocodeResponse.getAddress().getCounty().equals("") ? geocodeResponse.getAddress().getCounty()
                        : geocodeResponse.getAddress().getState() != null && !geocodeResponse.getAddress().getState().equals("") ? geocodeResponse.getAddress().getState()
                        : geocodeResponse.getAddress().getCountry() != null && !geocodeResponse.getAddress().getCountry().equals("") ? geocodeResponse.getAddress().getCountry() : "";
                // Example: road "Main St", city "Springfield", postcode "12345" and country
                // "Exampleland" give "Main St, Springfield, 12345, Exampleland."; with no country
                // the text keeps its trailing ", ", and with no parts at all it is empty.
                String region;
                // The full address joins the non-empty parts in road-to-country order, each
                // followed by ", ".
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
                // Only the country adds a period, so the text ends in "." only when a country is
                // present.
                String withCountry = geocodeResponse.getAddress().getCountry() != null && !geocodeResponse.getAddress().getCountry().equals("") ? region + geocodeResponse.getAddress().getCountry() + "." : region;
                // A non-empty display name replaces the assembled address.
                String address = geocodeResponse.getDisplayName() != null && !geocodeResponse.getDisplayName().equals("") ? geocodeResponse.getDisplayName() : withCountry;
                // shortAddress is the empty string when city, town, village, suburb, county, state
                // and country are all null or empty.
                addressLocation.shortAddress = locality;
                addressLocation.fullAddress = address;
                // The result is handed on and not kept here.
                owner.resultHandler.requestForecast(addressLocation);
            } else {
                // A reply with no body, for example one with status 404, is reported as "HTTP
                // 404".
                owner.resultHandler.reportError("HTTP " + response.code());
            }
        } catch (Exception exception) {
            owner.resultHandler.reportError(exception.getMessage());
            Log.e("wxapp_OSLocationData", exception.getMessage(), exception);
        }
    }
}

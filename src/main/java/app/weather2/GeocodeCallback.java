/*
 * Multi-role object whose untyped `holder` is read according to the caller. As a Retrofit
 * Callback, holder is a GeocodingClient: the first geocode result becomes an AddressLocation
 * passed to requestForecast, and failures go to reportError. As a database helper, holder is a
 * WeatherNetworkCallback used for blocking Room count and write calls. TelemetryClient also builds
 * one with TelemetryData as holder.
 */
package app.weather2;

import android.content.Context;
import android.util.Log;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import app.forecast.db.CityWeather;
import model.GeocodeResponse;
import app.weather.db.WeatherDatabaseQuery;
import app.weather.db.WeatherDatabaseWrite;
import app.weather.db.WeatherNetworkCallback;

import com.drabeto.weatheradvanced.control.Storage.WeatherDatabase;

import weather.AddressLocation;
import weather.GeocodingClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class GeocodeCallback implements Callback {
    public final int kind;
    public Object holder;

    public GeocodeCallback(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 7 stores the location DAO; any other kind stores the weather DAO.
     */
    public GeocodeCallback(Context context, int i) {
        this.kind = i;
        switch (i) {
            case 7:
                this.holder = WeatherDatabase.getDatabase(context).getLocationDao();
                return;
            default:
                this.holder = WeatherDatabase.getDatabase(context).getWeatherDao();
                return;
        }
    }

    public GeocodeCallback(Object obj, int i) {
        this.kind = i;
        this.holder = obj;
    }

    public Integer queryCount() {
        WeatherDatabaseQuery query = new WeatherDatabaseQuery(1);
        // Runs the query as a blocking, read-only call outside a transaction on the holder's
        // database, so it must not run on a thread that cannot block.
        return (Integer) DBUtil.performBlocking((RoomDatabase) ((WeatherNetworkCallback) this.holder).source, true, false, query);
    }

    public void saveAll(CityWeather cityWeather) {
        WeatherNetworkCallback callback = (WeatherNetworkCallback) this.holder;
        // Throws NullPointerException on a null holder before the write is built.
        callback.getClass();
        WeatherDatabaseWrite write = new WeatherDatabaseWrite(callback, cityWeather, 0);
        // The write runs blocking, not read-only, inside a transaction.
        DBUtil.performBlocking((RoomDatabase) callback.source, false, true, write);
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        ((GeocodingClient) this.holder).resultHandler.reportError(th.getMessage());
        Log.e("app_OSLocationData", th.getMessage(), th);
    }

    @Override
    public void onResponse(Call call, Response response) {
        GeocodingClient client = (GeocodingClient) this.holder;
        try {
            if (response.body() != null) {
                // Only the first result is used; an empty list throws, and the catch below reports
                // it.
                GeocodeResponse geocodeResponse = (GeocodeResponse) ((List) response.body()).get(0);
                AddressLocation location = new AddressLocation("");
                location.setLatitude(Double.valueOf(geocodeResponse.getLat()));
                location.setLongitude(Double.valueOf(geocodeResponse.getLon()));
                // The short address is the first non-empty of road, city, state and country, else
                // "". With road null and city "Lyon", it is "Lyon".
                String street = (geocodeResponse.getAddress().getRoad() == null || geocodeResponse.getAddress().getRoad().equals("")) ? (geocodeResponse.getAddress().getCity() == null || geocodeResponse.getAddress().getCity().equals("")) ? (geocodeResponse.getAddress().getState() == null || geocodeResponse.getAddress().getState().equals("")) ? (geocodeResponse.getAddress().getCountry() == null || geocodeResponse.getAddress().getCountry().equals("")) ? "" : geocodeResponse.getAddress().getCountry() : geocodeResponse.getAddress().getState() : geocodeResponse.getAddress().getCity() : geocodeResponse.getAddress().getRoad();
                // House number, road, city, county and state are each added with ", ". House "5"
                // and road "Main St" give "5, Main St, ".
                String str = "";
                if (!(geocodeResponse.getAddress().getHouseNumber() == null || geocodeResponse.getAddress().getHouseNumber().equals(""))) {
                    str = str + geocodeResponse.getAddress().getHouseNumber() + ", ";
                }
                if (!(geocodeResponse.getAddress().getRoad() == null || geocodeResponse.getAddress().getRoad().equals(""))) {
                    str = str + geocodeResponse.getAddress().getRoad() + ", ";
                }
                if (!(geocodeResponse.getAddress().getCity() == null || geocodeResponse.getAddress().getCity().equals(""))) {
                    str = str + geocodeResponse.getAddress().getCity() + ", ";
                }
                if (!(geocodeResponse.getAddress().getCounty() == null || geocodeResponse.getAddress().getCounty().equals(""))) {
                    str = str + geocodeResponse.getAddress().getCounty() + ", ";
                }
                if (!(geocodeResponse.getAddress().getState() == null || geocodeResponse.getAddress().getState().equals(""))) {
                    str = str + geocodeResponse.getAddress().getState() + ", ";
                }
                String str2 = str;
                if (!(geocodeResponse.getAddress().getCountry() == null || geocodeResponse.getAddress().getCountry().equals(""))) {
                    // Country ends the text with "."; without a country the trailing ", " stays,
                    // e.g. "5, Main St, ".
                    str2 = str2 + geocodeResponse.getAddress().getCountry() + ".";
                }
                if (geocodeResponse.getDisplayName() != null && !geocodeResponse.getDisplayName().equals("")) {
                    // A non-empty display name replaces the assembled text entirely.
                    str2 = geocodeResponse.getDisplayName();
                }
                location.shortAddress = street;
                location.fullAddress = str2;
                // Only a fully built location reaches requestForecast; every other path calls
                // reportError.
                client.resultHandler.requestForecast(location);
            } else {
                client.resultHandler.reportError(response.message());
            }
        } catch (Exception e) {
            // Any exception while reading the body, such as a null address, is reported and logged
            // under the same tag as onFailure.
            client.resultHandler.reportError(e.getMessage());
            Log.e("app_OSLocationData", e.getMessage(), e);
        }
    }
}

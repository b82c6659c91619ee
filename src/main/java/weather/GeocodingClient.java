/*
 * Builds Retrofit calls to the Nominatim geocoding service and sends each reply to a callback
 * object that reports back to resultHandler. Each request method first reads a connection message
 * from cache. A non-empty message goes to resultHandler.reportError, and then no request is sent.
 * Otherwise the method builds a new OkHttp client and Retrofit instance for that call, with short
 * timeouts and no retry on connection failure, takes the host from baseUrl and passes userAgent()
 * as the first argument. cache and resultHandler must be set before any request method runs.
 */
package weather;

import android.content.Context;
import android.os.Build;

import com.drabeto.weatheradvanced.control.AppContext;

import java.net.URI;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import api.GeocodingApi;
import app.forecast.db.CityWeather;
import app.weather.db.WeatherNetworkCallback;
import okhttp3.OkHttpClient;
import app.messaging.SettingsStore;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends Nominatim requests and reports results or errors to resultHandler, the WeatherViewModel.
 */
public final class GeocodingClient {
    public SettingsStore settings;
    public Context context;
    /**
     * An empty connection message from this object means a request may be sent; any other text is
     * treated as the error to report.
     */
    public WeatherNetworkCallback cache;
    /**
     * Receives the errors reported here and the results and errors from the callbacks created
     * here.
     */
    public WeatherViewModel resultHandler;

    // The configured user agent, or a randomized mobile Chrome one when none is set
    public static String userAgent() {
        // Worked ranges: nextInt(19)+60 gives a major version from 60 to 78, nextInt(1120)+3423 a
        // build from 3423 to 4542, and nextInt(121)+30 a patch from 30 to 150. Each call draws new
        // numbers, so two requests can send different strings.
        if (AppContext.customUserAgent.isEmpty()) {
            return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE
                    + ";) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/" + (new Random().nextInt(19) + 60) + ".0."
                    + (new Random().nextInt(1120) + 3423) + "." + (new Random().nextInt(121) + 30)
                    + " Mobile Safari/537.36";
        }
        return AppContext.customUserAgent;
    }

    /**
     * The base URL to use for a service's default one. The setting weatheradvanced.hosts, a system
     * property such as "nominatim.openstreetmap.org=http://127.0.0.1:8081,api.darksky.net=...",
     * points a default host at this machine.
     */
    public static String baseUrl(String url) {
        String host = URI.create(url).getHost() + "=";
        // An unset property splits into one empty entry, which matches no host, so the default URL
        // comes back unchanged; if several entries match, the first one wins.
        for (String entry : System.getProperty("weatheradvanced.hosts", "").split(",")) {
            if (entry.startsWith(host)) {
                return entry.substring(host.length());
            }
        }
        return url;
    }

    public final void reverseGeocode(double d, double d2) {
        // d becomes the callback's latitude and d2 its longitude, so the result keeps exactly the
        // coordinates passed in.
        String string = this.cache.getConnectionMessage();
        if (!string.isEmpty()) {
            this.resultHandler.reportError(string);
            return;
        }
        // This client has no callTimeout, unlike the search clients, so only the 5-second connect
        // limit and the 10-second read limit apply.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(5L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl("https://nominatim.openstreetmap.org")).addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
        // If building the call throws, call stays null: nothing is enqueued and no error reaches
        // resultHandler.
        Call call = null;
        try {
            call = retrofit.create(GeocodingApi.class).reverse(GeocodingClient.userAgent(), "jsonv2", d, d2, Locale.getDefault().getLanguage());
        } catch (Exception exception) {
            // no request is sent when it cannot be created
        }
        if (call != null) {
            // enqueue runs the request asynchronously and delivers the reply or the failure to the
            // callback.
            call.enqueue(new GeocodeCallback(this, d, d2));
        }
    }

    public final void searchAddress(String string) {
        String message = this.cache.getConnectionMessage();
        if (!message.isEmpty()) {
            this.resultHandler.reportError(message);
            return;
        }
        // A 20-second callTimeout limits the whole exchange, in addition to the 5-second connect
        // limit and the 10-second read limit.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(5L, TimeUnit.SECONDS).callTimeout(20L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl("https://nominatim.openstreetmap.org")).addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
        Call call = null;
        try {
            // The "1", "1" arguments go in the same positions as in searchLocation. The address
            // search is handled by app.weather2.GeocodeCallback with kind 2.
            call = retrofit.create(GeocodingApi.class).search(GeocodingClient.userAgent(), "json", "1", "1", string, Locale.getDefault().getLanguage());
        } catch (Exception exception) {
            // no request is sent when it cannot be created
        }
        if (call != null) {
            call.enqueue(new app.weather2.GeocodeCallback(this, 2));
        }
    }

    /**
     * Mode 1 of LocationSearchCallback takes the first match of the list reply as the place for
     * cityWeather.
     */
    public final void searchLocation(CityWeather cityWeather, String string) {
        String message = this.cache.getConnectionMessage();
        if (!message.isEmpty()) {
            this.resultHandler.reportError(message);
            return;
        }
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(5L, TimeUnit.SECONDS).callTimeout(20L, TimeUnit.SECONDS).retryOnConnectionFailure(false).readTimeout(10L, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl("https://nominatim.openstreetmap.org")).addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
        Call call = null;
        try {
            call = retrofit.create(GeocodingApi.class).search(GeocodingClient.userAgent(), "json", "1", "1", string, Locale.getDefault().getLanguage());
        } catch (Exception exception) {
            // no request is sent when it cannot be created
        }
        if (call != null) {
            call.enqueue(new LocationSearchCallback(this, cityWeather, 1));
        }
    }

    /**
     * When bl is true, the city's stored coordinates are reverse-geocoded to refresh its names
     * before the forecast. When it is false, the forecast is requested directly. The connection
     * check runs first in both cases, so a non-empty message also blocks the direct path.
     */
    public final void lookupLocation(CityWeather cityWeather, boolean bl) {
        String message = this.cache.getConnectionMessage();
        if (!message.isEmpty()) {
            this.resultHandler.reportError(message);
            return;
        }
        if (bl) {
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(5L, TimeUnit.SECONDS).callTimeout(20L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();
            Call call = null;
            try {
                call = new Retrofit.Builder().baseUrl(baseUrl("https://nominatim.openstreetmap.org")).addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build().create(GeocodingApi.class)
                        .reverse(GeocodingClient.userAgent(), "jsonv2", cityWeather.getLatitude(), cityWeather.getLongitude(), Locale.getDefault().getLanguage());
            } catch (Exception exception) {
                // no request is sent when it cannot be created
            }
            if (call != null) {
                // Mode 0 writes the city's name and address and then requests its forecast.
                call.enqueue(new LocationSearchCallback(this, cityWeather, 0));
            }
        } else {
            this.resultHandler.requestForecastFor(cityWeather);
        }
    }
}

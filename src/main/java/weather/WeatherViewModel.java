/*
 * Turns place names, device positions and stored locations into forecast requests, and stores the
 * results. Name and position lookups go to GeocodingClient, which reports back to this object as
 * its LocationResultHandler. Places that are found go to the forecast methods, which queue
 * Retrofit calls with callbacks that hold this view model. The weather source setting is read
 * again on every request, so a change takes effect at the next call. Database reads and writes run
 * on short-lived pools through execute. Every request ends with a call on listener, so the
 * listener must be set first.
 */
package weather;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.lifecycle.AndroidViewModel;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import api.ForecastApi;
import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;
import app.weather.db.WeatherNetworkCallback;
import app.weather2.GeocodeCallback;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches forecasts and place names and keeps the saved locations: each request ends with one
 * call on listener. Forecasts come from "https://api.darksky.net" (answered as a CityWeather) or,
 * with the "foreca" weather source, from "http://weather-service.example/" (a ForecastResponse).
 */
public final class WeatherViewModel extends AndroidViewModel implements LocationResultHandler {
    /**
     * The size of each pool that execute creates. Only one task is ever submitted to a pool, so
     * only one of its threads is used.
     */
    public static final int THREAD_POOL_SIZE = 4;

    public WeatherLoadListener listener;
    // The weather data-access object.
    public final GeocodeCallback dataSource;
    private final SettingsStore settings;
    private final GeocodingClient geocoder;

    public WeatherViewModel(Application application) {
        super(application);
        // Kind 0 gives the weather data-access object.
        this.dataSource = new GeocodeCallback(application, 0);
        this.settings = new SettingsStore(application, 9);
        this.geocoder = new GeocodingClient();
        // The geocoder shares this object's settings and sends its results back here through
        // resultHandler.
        this.geocoder.settings = this.settings;
        this.geocoder.context = application;
        this.geocoder.cache = new WeatherNetworkCallback(application);
        this.geocoder.resultHandler = this;
    }

    /**
     * Every call makes its own pool, so tasks from separate calls can run at the same time in any
     * order. shutdown lets the one task finish and then ends the pool's threads.
     */
    private static void execute(Runnable task) {
        ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        executor.execute(task);
        executor.shutdown();
    }

    /** Stores a fetched forecast: a location without an id is added, a stored one is updated. */
    public static void fetchWeather(WeatherViewModel viewModel, CityWeather cityWeather) {
        // An id of 0 means the location was never stored. Only then are units picked from the
        // address, before SaveTask kind 1 adds the location; a stored id goes to kind 0 to update
        // it.
        if (cityWeather.getId() == 0) {
            applyUnits(viewModel, cityWeather.getLocationAddress());
            execute(new SaveTask(viewModel, cityWeather, 1));
        } else {
            execute(new SaveTask(viewModel, cityWeather, 0));
        }
    }

    /** A place in the United States picks imperial units, unless the user chose units already. */
    public static void applyUnits(WeatherViewModel viewModel, String address) {
        SharedPreferences preferences = viewModel.settings.preferences;
        // Example: an address such as "Austin, Texas, United States" on a first save sets all four
        // units. Once temp_unit exists, this never changes the units again, even if the user had
        // chosen only that one unit.
        if (address != null && address.contains("United States") && !preferences.contains("temp_unit")) {
            // apply() writes the preferences in the background, but the new values are readable at
            // once.
            preferences.edit().putString("temp_unit", "1").putString("wind_unit", "mph")
                    .putString("pressure_unit", "inhg").putString("visi_unit", "mi").apply();
        }
    }

    private ForecastApi forecastApi(String url) {
        // Waits at most 5 s to connect, 10 s between reads and 20 s for the whole call, and does
        // not retry. A failure therefore reaches the callback quickly.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(5L, TimeUnit.SECONDS).callTimeout(20L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();
        // A new client and Retrofit instance are built on every request. The base URL passes
        // through GeocodingClient.baseUrl first.
        return new Retrofit.Builder().baseUrl(GeocodingClient.baseUrl(url)).addConverterFactory(GsonConverterFactory.create()).client(client).build().create(ForecastApi.class);
    }

    private boolean isForeca() {
        return this.settings.getWeatherSource().equals("foreca");
    }

    private static String language() {
        return Locale.getDefault().getLanguage();
    }

    /** Refreshes a stored location; the current-location one gets its names looked up again. */
    public void refreshWeather(CityWeather cityWeather) {
        // The flag tells the geocoder whether this is the current-location entry, whose names get
        // looked up again.
        this.geocoder.lookupLocation(cityWeather, cityWeather.isDefaultLocation());
    }

    /** Hands all saved locations to onListLoaded. */
    public void loadSavedLocation() {
        // LoadTask kind 0 reads the list.
        execute(new LoadTask(this, 0));
    }

    /** Hands the number of saved locations to onCountLoaded. */
    public void reload() {
        // LoadTask kind 1 reads only the count.
        execute(new LoadTask(this, 1));
    }

    /** Adds the place the device is at, found by a reverse lookup of its position. */
    public void loadCurrentLocation() {
        // Each call makes a new controller. Setting logger to this routes its fix to onLocation
        // and its failures to showError.
        LocationController controller = new LocationController(getApplication());
        controller.logger = this;
        controller.requestLocation();
    }

    @Override
    public void onLocation(Location location) {
        // The reverse lookup's place comes back through the geocoder's resultHandler, which is
        // this object.
        this.geocoder.reverseGeocode(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void showError(String message) {
        reportError(message);
    }

    /** Adds the first place found for the name, or moves a stored location there when one is given. */
    public void geocodeAndFetch(CityWeather cityWeather, String name) {
        // A null location means a new place is added. Otherwise the given stored location is moved
        // to the place found.
        if (cityWeather == null) {
            this.geocoder.searchAddress(name);
        } else {
            this.geocoder.searchLocation(cityWeather, name);
        }
    }

    /** A failed lookup or request: the message goes to the listener. */
    public void reportError(String message) {
        this.listener.onError(message);
    }

    /** Adds a new location for the place. */
    public void requestForecast(AddressLocation location) {
        if (isForeca()) {
            // With the alternate source, the answer goes to WeatherNetworkCallback kind 3, which
            // keeps the place so it can be added as a new location.
            forecastApi("http://weather-service.example/").forecast(location.getLatitude(), location.getLongitude(), language())
                    .enqueue(new WeatherNetworkCallback(this, location, language(), 3));
        } else {
            // A fresh CityWeather carries no stored id, so the result is added as a new location.
            requestForecastWithPlace(new CityWeather(), location);
        }
    }

    /** Updates a stored location at its stored position, keeping its names. */
    public void requestForecastFor(CityWeather cityWeather) {
        if (isForeca()) {
            // Kind 1 here carries the stored CityWeather, so that location is updated and not
            // added again.
            forecastApi("http://weather-service.example/").forecast(cityWeather.getLatitude(), cityWeather.getLongitude(), language())
                    .enqueue(new WeatherNetworkCallback(this, cityWeather, language(), 1));
        } else {
            // Builds a place from the stored coordinates and names, so a refresh keeps the names
            // the user already sees.
            AddressLocation location = new AddressLocation("");
            location.setLatitude(cityWeather.getLatitude());
            location.setLongitude(cityWeather.getLongitude());
            location.shortAddress = cityWeather.getLocationName();
            location.fullAddress = cityWeather.getLocationAddress();
            requestForecastWithPlace(cityWeather, location);
        }
    }

    /** Stores the forecast of the place under the location's id (none: a new location). */
    public void requestForecastWithPlace(CityWeather cityWeather, AddressLocation location) {
        if (isForeca()) {
            // The alternate source answers with a ForecastResponse, and WeatherCallback kind 1
            // reads it that way.
            forecastApi("http://weather-service.example/").forecast(location.getLatitude(), location.getLongitude(), language())
                    .enqueue(new WeatherCallback(this, cityWeather, location, language(), 1));
        } else {
            // The default source answers directly as a CityWeather, which WeatherCallback kind 0
            // reads.
            forecastApi("https://api.darksky.net").cityWeather(location.getLatitude(), location.getLongitude(), language())
                    .enqueue(new WeatherCallback(this, cityWeather, location, language(), 0));
        }
    }
}

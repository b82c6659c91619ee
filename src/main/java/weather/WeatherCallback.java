/*
 * Handles Retrofit responses for a weather request made for one stored location, in one of two
 * modes fixed at construction. Mode 0 expects the body to already be a CityWeather. Any other mode
 * expects a ForecastResponse and converts it with FrcaWeatherParser using the application context.
 * Either way the result is stamped with the current time and given the stored record's id and
 * default flag, plus the location's coordinates and names, then handed to
 * WeatherViewModel.fetchWeather. Transport failures reach the listener through onError, while
 * exceptions thrown during processing are only logged.
 */
package weather;

import android.util.Log;

import weather2.ForecastResponse;
import app.forecast.db.CityWeather;
import app.forecast.db.CurrentWeather;
import app.weather.FrcaWeatherParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class WeatherCallback implements Callback {

    public final int mode;
    public final WeatherViewModel repository;
    public final CityWeather weather;
    public final AddressLocation location;
    public final String cityName;

    public WeatherCallback(WeatherViewModel repository, CityWeather weather, AddressLocation location, String cityName, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.weather = weather;
        this.location = location;
        this.cityName = cityName;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        // Both modes pass the throwable's message to the listener and differ only in the log tag.
        switch (mode) {
            case 0:
                Log.e("wxapp_WeatherData", t.getMessage(), t);
                this.repository.listener.onError(t.getMessage());
                break;
            default:
                Log.e("wxapp_frcaWeatherData", t.getMessage(), t);
                this.repository.listener.onError(t.getMessage());
                break;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch (mode) {
            case 0:
                CityWeather weather = this.weather;
                WeatherViewModel repository = this.repository;
                AddressLocation location = this.location;
                try {
                    // A null body, as with an HTTP error, is passed to the listener as an error.
                    if (response.body() != null) {
                        CurrentWeather current = ((CityWeather) response.body()).getCurrentWeather();
                        // Milliseconds are divided by 1000 with integer division, so the stamp is
                        // in whole seconds; 5999 ms gives 5.
                        current.setTime(System.currentTimeMillis() / 1000L);
                        ((CityWeather) response.body()).setId(weather.getId());
                        ((CityWeather) response.body()).setLatitude(location.getLatitude());
                        ((CityWeather) response.body()).setLongitude(location.getLongitude());
                        ((CityWeather) response.body()).setLocationName(location.shortAddress);
                        ((CityWeather) response.body()).setLocationAddress(location.fullAddress);
                        ((CityWeather) response.body()).setDefaultLocation(weather.isDefaultLocation());
                        ((CityWeather) response.body()).setServiceLang(this.cityName);
                        // The same body instance that was edited above, now carrying the stored
                        // id, is passed on.
                        WeatherViewModel.fetchWeather(repository, (CityWeather) response.body());
                    } else {
                        // reportError receives the reason phrase from the HTTP response.
                        repository.reportError(response.message());
                    }
                } catch (Exception e) {
                    // Exceptions here, such as a body with no current weather, are only logged, so
                    // the listener hears nothing.
                    Log.e("wxapp_WeatherData", e.getMessage(), e);
                }
                break;
            default:
                weather = this.weather;
                repository = this.repository;
                location = this.location;
                try {
                    if (response.body() != null) {
                        // A parser is created for each response from the application context, and
                        // its CityWeather is then filled in exactly as in mode 0.
                        CityWeather cityWeather = new FrcaWeatherParser(repository.getApplication().getApplicationContext()).parseWeather((ForecastResponse) response.body());
                        CurrentWeather current = cityWeather.getCurrentWeather();
                        current.setTime(System.currentTimeMillis() / 1000L);
                        cityWeather.setId(weather.getId());
                        cityWeather.setLatitude(location.getLatitude());
                        cityWeather.setLongitude(location.getLongitude());
                        cityWeather.setLocationName(location.shortAddress);
                        cityWeather.setLocationAddress(location.fullAddress);
                        cityWeather.setDefaultLocation(weather.isDefaultLocation());
                        cityWeather.setServiceLang(this.cityName);
                        WeatherViewModel.fetchWeather(repository, cityWeather);
                    } else {
                        repository.reportError(response.message());
                    }
                } catch (Exception ex) {
                    Log.e("wxapp_frcaWeatherData", ex.getMessage(), ex);
                }
                break;
        }
    }
}

/*
 * Retrofit interface whose methods each return a Call that the caller must run. The paths are
 * relative, so they resolve against the base URL of whichever Retrofit instance creates the
 * interface.
 */
package api;

import app.forecast.db.CityWeather;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import weather2.ForecastResponse;

/**
 * The forecast for a position in the two answers WeatherCallback reads: mode 0 takes the body as
 * a CityWeather (from "https://api.darksky.net"), any other mode, like WeatherNetworkCallback,
 * parses a ForecastResponse (the "foreca" weather source, from "http://weather-service.example/").
 */
public interface ForecastApi {

    /**
     * Example: latitude 52.5, longitude 13.4 and "en" request forecast/52.5,13.4?lang=en.
     */
    @GET("forecast/{latitude},{longitude}")
    Call<CityWeather> cityWeather(@Path("latitude") double latitude, @Path("longitude") double longitude, @Query("lang") String language);

    /**
     * Same position sent as query parameters: v1/forecast?lat=52.5&lon=13.4&lang=en.
     */
    @GET("v1/forecast")
    Call<ForecastResponse> forecast(@Query("lat") double latitude, @Query("lon") double longitude, @Query("lang") String language);
}

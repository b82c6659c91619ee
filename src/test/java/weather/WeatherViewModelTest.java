/*
 * Runs WeatherViewModel under Robolectric against a local ForecastServer and checks what its
 * listener reports. Answers reach the listener on the main looper, and next() pumps that looper
 * until one item appears, so each request is read back before the next one is sent. The database
 * is a static singleton, which the @After method closes and clears. The second test skips the view
 * model and passes a trimmed server answer straight to FrcaWeatherParser.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.drabeto.weatheradvanced.AppStart;
import com.drabeto.weatheradvanced.control.Storage.WeatherDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.forecast.db.CityWeather;
import app.weather.FrcaWeatherParser;
import server.ForecastServer;
import weather2.ForecastResponse;

/** Forecasts asked of the app's WeatherViewModel from the forecast stand-in, stored in the database. */
@RunWith(RobolectricTestRunner.class)
public class WeatherViewModelTest {
    /**
     * Receives whatever the view model's listener reports, in order: the tests expect a Long after
     * each stored forecast, a List<CityWeather> after loadSavedLocation, and a String starting
     * with "error" after a failed request.
     */
    final LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<>();
    final WeatherViewModel viewModel = new WeatherViewModel(RuntimeEnvironment.getApplication());

    {
        // Instance initializers run in textual order after the field initializers above, so
        // viewModel is already built when its listener is set here.
        viewModel.listener = AppStart.recordInto(heard);
    }

    /**
     * WeatherDatabase.instance is a static field, so it is closed and cleared after each test to
     * keep one test's database from being reused by the next.
     */
    @After
    public void closeDatabase() {
        if (WeatherDatabase.instance != null) {
            WeatherDatabase.instance.close();
            WeatherDatabase.instance = null;
        }
    }

    // Retrofit answers on the main looper, which the test thread runs.
    Object next() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 seconds; if nothing arrived, poll gives null and
        // the caller's check then fails.
        for (int i = 0; i < 1000 && heard.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return heard.poll();
    }

    /**
     * Builds a location at the given coordinates whose short and full address are both name; the
     * first test reads that name back through getLocationName.
     */
    static AddressLocation place(String name, double latitude, double longitude) {
        AddressLocation place = new AddressLocation("");
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.shortAddress = name;
        place.fullAddress = name;
        return place;
    }

    @Test
    public void twoPlacesGetTwoStoredForecastsFromEachSourceAndAFailureReachesOnError() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reports.
        HttpServer server = ForecastServer.start(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // Points both service hosts at the one local server through this property; the second
        // value keeps the trailing slash of that service's base URL.
        System.setProperty("weatheradvanced.hosts", "api.darksky.net=" + url + ",weather-service.example=" + url + "/");
        for (String source : new String[] {"darksky", "foreca"}) {
            // commit() writes synchronously, so the chosen source is in place before
            // requestForecast runs.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("weather_source", source).commit();
            viewModel.requestForecast(place("Oslo", 59.91, 10.75));
            // Waiting for each answer before the next request keeps the stored order Oslo, then
            // Lima, for each source.
            assertTrue(next() instanceof Long);
            viewModel.requestForecast(place("Lima", -12.05, -77.04));
            assertTrue(next() instanceof Long);
        }
        viewModel.loadSavedLocation();
        List<CityWeather> cities = (List<CityWeather>) next();
        // Two places times two sources.
        assertEquals(4, cities.size());
        // i is 0, then 2: the darksky pair sits at 0 and 1, the foreca pair at 2 and 3, so the
        // asserts need the saved list in request order.
        for (int i = 0; i < 4; i += 2) {
            for (CityWeather city : cities.subList(i, i + 2)) {
                // Both server shapes give 49 hourly points (the current hour through 48 hours
                // ahead) and 8 days, so these bounds hold for either source.
                assertTrue(city.getHourlyWeather().getHours().size() >= 48);
                assertTrue(city.getDailyWeather().getData().size() >= 7);
            }
            assertEquals("Oslo", cities.get(i).getLocationName());
            // The two places differ mainly through the server's 0.4-per-degree latitude term: 0.4
            // × 59.91 ≈ 24.0 against 0.4 × 12.05 ≈ 4.8, far beyond the 0.01 tolerance.
            assertNotEquals(cities.get(i).getCurrentWeather().getTemperature(), cities.get(i + 1).getCurrentWeather().getTemperature(), 0.01);
        }
        // With the server stopped, the next request cannot connect; weather_source is still foreca
        // from the loop's last pass.
        server.stop(0);
        viewModel.requestForecast(place("Oslo", 59.91, 10.75));
        assertTrue(((String) next()).startsWith("error"));
    }

    @Test
    public void aForecaAnswerWithoutSomeNumbersKeepsEveryOtherField() throws Exception {
        HttpServer server = ForecastServer.start(0);
        // Fetches the foreca-shaped JSON directly so that fields can be removed before parsing;
        // the server is not needed once the body is read.
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/v1/forecast?lat=59.91&lon=10.75");
        JsonObject answer = JsonParser.parseReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        server.stop(0);
        // A station that measures no rain or pressure leaves those fields out.
        answer.getAsJsonObject("latest").remove("rain");
        // Only the first hour and the first day lose these fields; every other entry keeps them.
        answer.getAsJsonArray("hourly").get(0).getAsJsonObject().remove("pres");
        answer.getAsJsonArray("daily").get(0).getAsJsonObject().remove("presmax");
        // Gson fills ForecastResponse from the trimmed tree, leaving each absent field as the
        // class initializes it.
        CityWeather city = new FrcaWeatherParser(RuntimeEnvironment.getApplication()).parseWeather(new Gson().fromJson(answer, ForecastResponse.class));
        // cc.temp is sent as a JSON string; getAsDouble parses it.
        assertEquals(answer.getAsJsonObject("cc").get("temp").getAsDouble(), city.getCurrentWeather().getTemperature(), 0.01);
        // The counts must equal the server's 49 hours and 8 days, so no entry may be dropped for a
        // missing field.
        assertEquals(answer.getAsJsonArray("hourly").size(), city.getHourlyWeather().getHours().size());
        assertEquals(answer.getAsJsonArray("daily").size(), city.getDailyWeather().getData().size());
    }
}

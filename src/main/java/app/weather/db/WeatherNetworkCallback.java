/*
 * Turns forecast responses into CityWeather records and hands them to a WeatherViewModel. It can
 * also work out a user-facing message about whether an update may run on the current network. A
 * response for a new address is parsed, tagged with address and language, and passed to a SaveTask
 * on a worker thread. A response refreshing a stored location keeps that record's id, names and
 * default flag and goes to WeatherViewModel.fetchWeather. Failed calls and empty bodies go to the
 * view model's error paths.
 */
package app.weather.db;

import app.messaging.SettingsStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.drabeto.weatheradvanced.control.Storage.WeatherDatabase;

import weather.AddressLocation;
import weather.SaveTask;
import weather.WeatherViewModel;

import app.forecast.db.CityWeather;
import app.weather.FrcaWeatherParser;

import weather2.ForecastResponse;
import R.ResourceHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One class serving several roles, selected by kind and the constructor used: 0 holds database
 * adapters, 2 checks connectivity, 3 and the default case handle forecast responses. The three
 * Object fields are cast differently for each role.
 */
public final class WeatherNetworkCallback implements Callback {
    /**
     * Fixed by the constructor used: 0 from the database constructor, 2 from the Context
     * constructor, or whatever value is passed to the first constructor.
     */
    public final int kind;
    /**
     * For forecast kinds, source is an AddressLocation (kind 3) or the stored CityWeather, extra
     * is the service-language string, and target is the view model. Kind 2 holds a
     * ConnectivityManager, a ResourceHelper and a SettingsStore. Kind 0 holds the database and two
     * adapters.
     */
    public final Object source;
    public final Object extra;
    public final Object target;

    public WeatherNetworkCallback(WeatherViewModel weatherViewModel, Object obj, String str, int i) {
        this.kind = i;
        this.target = weatherViewModel;
        this.source = obj;
        this.extra = str;
    }

    /**
     * Returns an empty string when an update may proceed, one resource string when there is no
     * active network, and another when updates are limited to Wi-Fi and mobile data is in use. It
     * depends on the casts set up by the Context constructor.
     */
    public String getConnectionMessage() {
        ResourceHelper resourceHelper = (ResourceHelper) this.extra;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.source;
        try {
            boolean connected;
            try {
                // A missing active network, or an exception while asking for it, counts as
                // offline.
                connected = connectivityManager.getActiveNetworkInfo() != null;
            } catch (Exception e) {
                Log.e("isInternetOn", "", e);
                connected = false;
            }
            if (!connected) {
                return resourceHelper.getString2(2131886401);
            }
            // 0 = not connected, 1 = Wi-Fi or WiMAX, 2 = mobile data
            int networkType = 0;
            try {
                NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                if (networkInfos != null) {
                    // The scan stops at the first connected-or-connecting entry of type mobile (0)
                    // or Wi-Fi/WiMAX (1 or 6). When both are up, array order decides: for [mobile
                    // up, Wi-Fi up] the result is 2.
                    for (NetworkInfo networkInfo : networkInfos) {
                        if (networkInfo == null) {
                            continue;
                        }
                        if (networkInfo.getType() == 0) {
                            if (networkInfo.isConnectedOrConnecting()) {
                                networkType = 2;
                                break;
                            }
                        } else if ((networkInfo.getType() == 1 || networkInfo.getType() == 6) && networkInfo.isConnectedOrConnecting()) {
                            networkType = 1;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // treated as not connected
            }
            // The preference defaults to false, so without the setting mobile data is allowed. If
            // the scan failed, networkType stays 0 and no Wi-Fi warning is given.
            if (((SharedPreferences) ((SettingsStore) this.target).preferences).getBoolean("wifi_only_updates", false) && networkType == 2) {
                return resourceHelper.getString2(2131886576);
            }
            return "";
        } catch (Exception e) {
            Log.e("wxapp_NEWORK", e.getMessage(), e);
            return "";
        }
    }

    /**
     * Logs the error and passes its message to the view model listener's onError. The two branches
     * differ only in the log tag.
     */
    @Override
    public void onFailure(Call call, Throwable error) {
        switch (this.kind) {
            case 3:
                Log.e("wxapp_FrcaWeatherData", error.getMessage(), error);
                ((WeatherViewModel) this.target).listener.onError(error.getMessage());
                return;
            default:
                Log.e("wxapp_frcaWeatherData", error.getMessage(), error);
                ((WeatherViewModel) this.target).listener.onError(error.getMessage());
                return;
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (this.kind) {
            case 3: {
                AddressLocation addressLocation = (AddressLocation) this.source;
                WeatherViewModel viewModel = (WeatherViewModel) this.target;
                try {
                    if (response.body() != null) {
                        // A non-null body is parsed into a new CityWeather using the application
                        // context.
                        CityWeather weather = new FrcaWeatherParser(viewModel.getApplication().getApplicationContext()).parseWeather((ForecastResponse) response.body());
                        // Stamps the current time in whole seconds; for example, 12,345 ms becomes
                        // 12.
                        weather.getCurrentWeather().setTime(System.currentTimeMillis() / 1000L);
                        weather.setLocationName(addressLocation.shortAddress);
                        weather.setLocationAddress(addressLocation.fullAddress);
                        WeatherViewModel.applyUnits(viewModel, addressLocation.fullAddress);
                        weather.setServiceLang((String) this.extra);
                        // A new pool is created for each response. shutdown lets the queued
                        // SaveTask finish while refusing further tasks.
                        ExecutorService executor = Executors.newFixedThreadPool(WeatherViewModel.THREAD_POOL_SIZE);
                        executor.execute(new SaveTask(viewModel, weather, 1));
                        executor.shutdown();
                        return;
                    }
                    // An empty body is reported with the HTTP status message.
                    viewModel.reportError(response.message());
                    return;
                } catch (Exception e) {
                    Log.e("wxapp_FrcaWeatherData", e.getMessage(), e);
                    return;
                }
            }
            default: {
                WeatherViewModel viewModel = (WeatherViewModel) this.target;
                CityWeather storedWeather = (CityWeather) this.source;
                try {
                    if (response.body() != null) {
                        CityWeather weather = new FrcaWeatherParser(viewModel.getApplication().getApplicationContext()).parseWeather((ForecastResponse) response.body());
                        weather.getCurrentWeather().setTime(System.currentTimeMillis() / 1000L);
                        // The stored record's id, name, address and default flag are copied so the
                        // fresh forecast stands for the same location. Only these fields and the
                        // language come from outside the response.
                        weather.setId(storedWeather.getId());
                        weather.setLocationName(storedWeather.getLocationName());
                        weather.setLocationAddress(storedWeather.getLocationAddress());
                        weather.setDefaultLocation(storedWeather.isDefaultLocation());
                        weather.setServiceLang((String) this.extra);
                        WeatherViewModel.fetchWeather(viewModel, weather);
                        return;
                    }
                    viewModel.reportError(response.message());
                    return;
                } catch (Exception e) {
                    Log.e("wxapp_frcaWeatherData", e.getMessage(), e);
                    return;
                }
            }
        }
    }

    /**
     * Builds the connectivity role, which is the only state getConnectionMessage uses.
     */
    public WeatherNetworkCallback(Context context) {
        this.kind = 2;
        this.target = new SettingsStore(context, 9);
        this.source = (ConnectivityManager) context.getSystemService("connectivity");
        this.extra = new ResourceHelper(context);
    }

    /**
     * Builds the kind-0 role, holding the database and a WeatherLocation insert adapter and update
     * adapter.
     */
    public WeatherNetworkCallback(WeatherDatabase weatherDatabase) {
        this.kind = 0;
        this.source = weatherDatabase;
        this.extra = new WeatherEntityInsertAdapter(0);
        this.target = new WeatherEntityUpdateAdapter(0);
    }
}

package app.weather2;

import android.content.Context;
import android.os.Parcel;
import android.util.Log;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import app.executor.ThreadWorker;
import app.forecast.db.CityWeather;
import model.GeocodeResponse;
import app.instance.InstanceCreatorSource;
import app.instance.InstanceFactory;
import app.reflect.ReflectionUtils;
import app.tasks.TaskCompleter;
import app.tasks.TaskSource;
import app.weather.db.WeatherDatabaseQuery;
import app.weather.db.WeatherDatabaseWrite;
import app.weather.db.WeatherNetworkCallback;

import com.drabeto.weatheradvanced.control.Storage.WeatherDatabase;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.ObjectSupplier;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.internal.base.ParcelUtils;

import weather.AddressLocation;
import weather.GeocodingClient;
import weather.WeatherViewModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ThreadFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One class serving many roles picked by kind; holder's type depends on the constructor and role,
 * and each method casts it to what it expects.
 */
public final class GeocodeCallback implements RemoteCall, ObjectSupplier, Callback, InstanceCreatorSource {
    public final int kind;
    public Object holder;

    public GeocodeCallback(int kind) {
        this.kind = kind;
    }

    /**
     * Builds one worker per requested slot, all sharing the same thread factory.
     */
    public GeocodeCallback(int i, ThreadFactory threadFactory) {
        this.kind = 10;
        ThreadWorker[] workers = new ThreadWorker[i];
        this.holder = workers;
        for (int i2 = 0; i2 < i; i2++) {
            workers[i2] = new ThreadWorker(threadFactory);
        }
    }

    /**
     * Kind 7 holds the location DAO; every other kind holds the weather DAO.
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

    /**
     * Maps any angle into [0, 360), negatives included: -30 gives 330 and 725 gives 5.
     */
    public static double normalizeDegrees(double d) {
        return (d - (Math.floor(d / 360.0d) * 360.0d));
    }

    public static double solarLongitude(double d) {
        // Days are counted from Julian date 2444238.5, the reference epoch for the orbital
        // constants below.
        double d2 = d - 2444238.5d;
        double d3 = normalizeDegrees(normalizeDegrees(0.9856473320990837d * d2) + 278.83354d - 282.596403d) * 0.017453292519943295d;
        double d4 = d3;
        double d5;
        // Solve Kepler's equation by Newton iteration
        do {
            d5 = d4 - (Math.sin(d4) * 0.016718d) - d3;
            d4 -= d5 / (1.0d - (Math.cos(d4) * 0.016718d));
        } while (Math.abs(d5) - 1.0E-6d > 0.0d);
        // True anomaly from the eccentric anomaly: tan(v/2) = sqrt((1+e)/(1-e)) * tan(E/2).
        double tan = Math.tan(d4 / 2.0d) * Math.sqrt(1.0340044870138985d);
        boolean negative = false;
        if (tan < 0.0d) {
            negative = true;
            tan = -tan;
        }
        boolean inverted = false;
        // Arctangent by hand: the sign is folded out and values above 1 are inverted, so the
        // series only ever sees 0..1.
        if (tan > 1.0d) {
            tan = 1.0d / tan;
            inverted = true;
        }
        int i = 0;
        // Each pass subtracts 30 degrees (pi/6) from the angle, until the argument is at most
        // tan(15 degrees).
        while (tan > 0.2617993877991494d) {
            tan = ((tan * 1.7320508075688772d) - 1.0d) * (1.0d / (tan + 1.7320508075688772d));
            i++;
        }
        double d6 = tan * tan;
        double d7 = ((0.55913709d / (d6 + 1.4087812d)) + 0.60310579d - (d6 * 0.05160454d)) * tan;
        while (i > 0) {
            d7 += 0.5235987755982988d;
            i--;
        }
        double d8 = inverted ? 1.5707963267948966d - d7 : d7;
        double sunLongitude = normalizeDegrees((negative ? -d8 : d8) * 57.29577951308232d * 2.0d + 282.596403d);
        double moonLongitude = normalizeDegrees(13.1763966d * d2 + 64.975464d);
        double moonAnomaly = normalizeDegrees(moonLongitude - d2 * 0.1114041d - 349.383063d);
        double evection = Math.sin(((moonLongitude - sunLongitude) * 2.0d - moonAnomaly) * 0.017453292519943295d) * 1.2739d;
        double annual = Math.sin(d3) * 0.1858d;
        double correctedAnomaly = moonAnomaly + evection - annual - Math.sin(d3) * 0.37d;
        double trueLongitude = moonLongitude + evection + Math.sin(correctedAnomaly * 0.017453292519943295d) * 6.2886d - annual
                + Math.sin(correctedAnomaly * 2.0d * 0.017453292519943295d) * 0.214d;
        // Returns the Moon's longitude minus the Sun's in degrees, after a final correction term;
        // it is not normalized.
        return Math.sin((trueLongitude - sunLongitude) * 2.0d * 0.017453292519943295d) * 0.6583d + trueLongitude - sunLongitude;
    }

    @Override
    public void accept(Object obj, Object obj2) {
        // Sends the held telemetry data as binder call 1, then completes the task with null
        // without waiting for any reply.
        GmsClient client = (TelemetryGmsClient) obj;
        TaskCompleter completer = (TaskCompleter) obj2;
        ServiceProxy service = (ServiceProxy) client.getService();
        Parcel obtainParcel = service.obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, (TelemetryData) this.holder);
        service.transact(1, obtainParcel);
        completer.setResult(null);
    }

    /**
     * Julian date of the held calendar, including the fraction of the day from hours, minutes and
     * seconds.
     */
    public double julianDate() {
        Calendar calendar = (Calendar) this.holder;
        long j = calendar.get(1);
        int i = calendar.get(2);
        int i2 = calendar.get(5);
        int i3 = calendar.get(11);
        int i4 = calendar.get(12);
        int i5 = calendar.get(13);
        int i6 = i + 1;
        long year = j;
        // January and February are counted as months 13 and 14 of the year before.
        if (i6 <= 2) {
            year = j - 1L;
            i6 = i + 13;
        }
        int correction;
        // Gregorian calendar correction
        if (j >= 1582L && (j != 1582L || i >= 9 && (i != 9 || i2 >= 5))) {
            int century = (int) (year / 100L);
            correction = century / 4 + (2 - century);
        } else {
            correction = 0;
        }
        // Example: 2000-01-01 00:00 gives 2451544.5.
        return ((i3 * 60L + i4) * 60L + i5) / 86400.0d
                + ((long) ((year + 4716L) * 365.25d) + (int) ((i6 + 1) * 30.6001d) + i2 + correction - 1524.5d);
    }

    @Override
    public Object createInstance() {
        // Kind 4 allocates an instance without running a constructor; every other kind calls the
        // held no-arg constructor.
        switch (this.kind) {
            case 4:
                Class cls = (Class) this.holder;
                try {
                    return InstanceFactory.allocator.allocate(cls);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + cls + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
            default:
                Constructor constructor = (Constructor) this.holder;
                try {
                    return constructor.newInstance(null);
                } catch (InstantiationException e2) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.describe(constructor) + "' with no args", e2);
                } catch (InvocationTargetException e3) {
                    // The constructor's own exception is rethrown as the cause, not the reflection
                    // wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.describe(constructor) + "' with no args", e3.getCause());
                } catch (IllegalAccessException e4) {
                    TaskSource taskSource = ReflectionUtils.source;
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e4);
                }
        }
    }

    public double solarTerm() {
        double angle = solarLongitude(julianDate());
        // Fraction of the lunar disc lit, in percent: 0 at 0 degrees, 100 at 180.
        double cos = ((1.0d - Math.cos(0.017453292519943295d * angle)) / 2.0d) * 100.0d;
        // Negative in the second half of the cycle (more than 180 degrees), positive in the first.
        return 0.0d < normalizeDegrees(angle) - 180.0d ? -cos : cos;
    }

    public Integer queryCount() {
        WeatherDatabaseQuery query = new WeatherDatabaseQuery(1);
        // Blocks the calling thread; read-only query run inside a transaction.
        return (Integer) DBUtil.performBlocking((RoomDatabase) ((WeatherNetworkCallback) this.holder).source, true, false, query);
    }

    public void saveAll(CityWeather cityWeather) {
        WeatherNetworkCallback callback = (WeatherNetworkCallback) this.holder;
        callback.getClass();
        WeatherDatabaseWrite write = new WeatherDatabaseWrite(callback, cityWeather, 0);
        // Blocking write inside a transaction.
        DBUtil.performBlocking((RoomDatabase) callback.source, false, true, write);
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        ((WeatherViewModel) ((GeocodingClient) this.holder).resultHandler).handleCachedData(th.getMessage());
        Log.e("app_OSLocationData", th.getMessage(), th);
    }

    @Override
    public void onResponse(Call call, Response response) {
        GeocodingClient client = (GeocodingClient) this.holder;
        try {
            if (response.body() != null) {
                // Only the first result is used; an empty list throws here and is reported through
                // the catch below.
                GeocodeResponse geocodeResponse = (GeocodeResponse) ((List) response.body()).get(0);
                AddressLocation location = new AddressLocation("");
                location.setLatitude(Double.valueOf(geocodeResponse.getLat()));
                location.setLongitude(Double.valueOf(geocodeResponse.getLon()));
                // Short address is the first non-empty of street, city, state, country, or an
                // empty string.
                String street = (geocodeResponse.getAddress().getRoad() == null || geocodeResponse.getAddress().getRoad().equals("")) ? (geocodeResponse.getAddress().getCity() == null || geocodeResponse.getAddress().getCity().equals("")) ? (geocodeResponse.getAddress().getState() == null || geocodeResponse.getAddress().getState().equals("")) ? (geocodeResponse.getAddress().getCountry() == null || geocodeResponse.getAddress().getCountry().equals("")) ? "" : geocodeResponse.getAddress().getCountry() : geocodeResponse.getAddress().getState() : geocodeResponse.getAddress().getCity() : geocodeResponse.getAddress().getRoad();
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
                    str2 = str2 + geocodeResponse.getAddress().getCountry() + ".";
                }
                // A non-empty label replaces the assembled full address.
                if (geocodeResponse.getDisplayName() != null && !geocodeResponse.getDisplayName().equals("")) {
                    str2 = geocodeResponse.getDisplayName();
                }
                location.shortAddress = street;
                location.fullAddress = str2;
                ((WeatherViewModel) client.resultHandler).requestForecast(location);
            }
        } catch (Exception e) {
            ((WeatherViewModel) client.resultHandler).handleCachedData(e.getMessage());
            Log.e("app_OSLocationData", e.getMessage(), e);
        }
    }
}

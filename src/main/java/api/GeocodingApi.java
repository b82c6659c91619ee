/*
 * Retrofit interface in which every call carries its own User-Agent header and format value, and
 * the caller runs the returned Call.
 */
package api;

import java.util.List;

import model.GeocodeResponse;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * The geocoder's two calls as GeocodingClient makes them: a reverse lookup of a position and a
 * search by name.
 */
public interface GeocodingApi {

    @GET("reverse")
    Call<GeocodeResponse> reverse(@Header("User-Agent") String userAgent, @Query("format") String format, @Query("lat") double latitude,
            @Query("lon") double longitude, @Query("accept-language") String language);

    /**
     * limit and addressdetails are sent as text, and Retrofit leaves out any query parameter that
     * is passed as null.
     */
    @GET("search")
    Call<List<GeocodeResponse>> search(@Header("User-Agent") String userAgent, @Query("format") String format, @Query("addressdetails") String addressDetails,
            @Query("limit") String limit, @Query("q") String query, @Query("accept-language") String language);
}

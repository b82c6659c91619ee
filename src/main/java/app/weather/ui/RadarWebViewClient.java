/*
 * Drives the radar screen's web view in the same way as MapWebViewClient, but shows and hides the
 * activity's mapView and fallbackText. It also builds the embed map address that both the radar
 * screen and MapPageFragment use, so its prefix must match the one that onPageStarted accepts in
 * both clients.
 */
package app.weather.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabeto.weatheradvanced.view.RadarActivity;

public final class RadarWebViewClient extends WebViewClient {
    public final RadarActivity activity;
    /**
     * Cleared when an embed page starts, set on any error and checked when the page finishes.
     */
    public boolean loadFailed = false;

    public RadarWebViewClient(final RadarActivity activity) {
        this.activity = activity;
    }

    /**
     * The embed map of a place, in the wind unit of the settings (mph, kph, mps, bft, knt; any
     * other value leaves the map's default); overlay names the layer shown, e.g. "radar".
     */
    public static String embedUrl(double latitude, double longitude, String windUnit, String overlay) {
        // Matching ignores case, so KPH gives km%2Fh, the URL-encoded km/h; an empty or unknown
        // unit gives default, and a null unit throws NullPointerException.
        String metricWind = windUnit.equalsIgnoreCase("mph") ? "mph"
                : windUnit.equalsIgnoreCase("kph") ? "km%2Fh"
                : windUnit.equalsIgnoreCase("mps") ? "m%2Fs"
                : windUnit.equalsIgnoreCase("bft") ? "bft"
                : windUnit.equalsIgnoreCase("knt") ? "kt" : "default";
        // The doubles are appended as Double.toString gives them, so 51.5 and -0.12 give
        // lat=51.5&lon=-0.12, and the same point sets the detail marker. overlay is appended
        // unencoded, so it must already be URL-safe.
        return "https://embed.windy.com/embed2.html?lat=" + latitude + "&lon=" + longitude
                + "&detailLat=" + latitude + "&detailLon=" + longitude + "&zoom=7&level=surface&overlay="
                + overlay + "&marker=true&metricWind=" + metricWind;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);

        if (!loadFailed) {
            activity.mapView.setVisibility(View.VISIBLE);
            activity.fallbackText.setVisibility(View.GONE);
            activity.fallbackText.setText("");
        }
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap icon) {
        if (url.startsWith("https://embed.windy.com/")) {
            loadFailed = false;

            super.onPageStarted(view, url, icon);

            activity.mapView.setVisibility(View.GONE);
            activity.fallbackText.setVisibility(View.VISIBLE);
            activity.fallbackText.setText(activity.strings.getString2(2131886281));
        } else {
            // A page off the embed host is undone with goBack, and the fallback text stays as it
            // was.
            activity.mapView.goBack();
        }
    }

    @Override
    public final void onReceivedError(final WebView view,
                                      final int errorCode,
                                      final String description,
                                      final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        loadFailed = true;

        // Network-type failures (proxy authentication, connect, host lookup, timeout) show one
        // localized message instead of the raw description.
        switch (errorCode) {
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_TIMEOUT:
                activity.fallbackText.setText(activity.strings.getString2(2131886401));
                break;
            default:
                activity.fallbackText.setText(description);
                break;
        }

        activity.mapView.setVisibility(View.GONE);
        activity.fallbackText.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (android.os.Build.VERSION.SDK_INT < 24) {
            view.loadUrl(url);
        }

        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        // Every link is loaded in this same web view, and onPageStarted then decides whether it
        // may stay.
        view.loadUrl(request.getUrl().toString());
        return true;
    }

}

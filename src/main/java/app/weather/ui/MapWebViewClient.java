/*
 * Keeps a map page's web view and its status text in step with page loading. A load starts with
 * the map hidden behind a loading message. Errors set loadFailed and show a network or error
 * message. A finished page reveals the map only if no error arrived during that load. Any page
 * whose address is not on the embed host is undone with goBack, and every link is loaded in the
 * same web view.
 */
package app.weather.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public final class MapWebViewClient extends WebViewClient {
    public final MapPageFragment fragment;
    public final TextView statusView;
    /**
     * Reset when an embed page starts and set by any error, so onPageFinished knows whether that
     * load went wrong.
     */
    public boolean loadFailed = false;

    public MapWebViewClient(final MapPageFragment fragment, final TextView statusView) {
        this.fragment = fragment;
        this.statusView = statusView;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);

        if (!loadFailed) {
            fragment.webView.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);
            statusView.setText("");
        }
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap icon) {
        // The prefix requires https and this exact host, so an http address or a different host
        // counts as foreign.
        if (url.startsWith("https://embed.windy.com/")) {
            loadFailed = false;

            super.onPageStarted(view, url, icon);

            fragment.webView.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(fragment.activity.strings.getString2(2131886281));
        } else {
            fragment.webView.goBack();
        }
    }

    @Override
    public final void onReceivedError(final WebView view,
                                      final int errorCode,
                                      final String description,
                                      final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        loadFailed = true;

        // Proxy authentication, connect, host lookup and timeout failures share one localized
        // message; any other code shows the WebView's own description.
        switch (errorCode) {
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_TIMEOUT:
                statusView.setText(fragment.activity.strings.getString2(2131886401));
                break;
            default:
                statusView.setText(description);
                break;
        }

        fragment.webView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Below API 24 the URL is loaded here; from 24 on, the request overload below handles it.
        // Returning true keeps the WebView from loading the URL by itself.
        if (Build.VERSION.SDK_INT < 24) {
            view.loadUrl(url);
        }

        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        view.loadUrl(request.getUrl().toString());
        return true;
    }

}

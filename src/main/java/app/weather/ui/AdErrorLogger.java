/*
 * Ad listener that only logs load failures: after the base class handles the callback, it writes
 * the error message and response info under the tag wxapp_fragment.
 */
package app.weather.ui;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public final class AdErrorLogger extends AdListener {
    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        ResponseInfo info = error.getResponseInfo();
        Log.e("wxapp_fragment", error.getMessage() + "\n\r" + info);
    }
}

/*
 * Ad listener bound to a BaseAdActivity that makes the activity's ad container visible once an ad
 * loads and logs load failures under the tag wxapp_ads.
 */
package app.weather.ui;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public final class AdLoadListener extends AdListener {
    public final BaseAdActivity activity;

    public AdLoadListener(BaseAdActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        ResponseInfo info = error.getResponseInfo();
        Log.e("wxapp_ads", error.getMessage() + "\n\r" + info);
    }

    @Override
    public final void onAdLoaded() {
        View adContainer = this.activity.adContainer;
        // adContainer may be null, and then a loaded ad changes nothing in the view tree.
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Keeps the page fragment and its ad container for when the ad finishes loading; the only thing it
 * changes is the container's visibility.
 */
package app.runnables;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Native-ad callback of a weather page (kind 5): reveals the page's ad layout once an ad has
 * loaded, unless the page has left its activity by then.
 */
public final class NativeAdListener implements NativeAd.OnNativeAdLoadedListener {
    public final int kind;
    public final Fragment fragment;
    public final LinearLayout layout;

    public NativeAdListener(int kind, Fragment fragment, LinearLayout layout) {
        this.kind = kind;
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        // The load can finish after the page has left, and isAdded() keeps this from touching the
        // view of a detached fragment.
        if (fragment.isAdded()) {
            layout.setVisibility(View.VISIBLE);
        }
    }
}

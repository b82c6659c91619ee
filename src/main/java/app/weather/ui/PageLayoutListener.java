package app.weather.ui;

import android.view.View;

import com.drabeto.weatheradvanced.view.MainActivity;

/** Al cambiar el layout, busca la página {@code PageIndex<N>} y lanza su animación una sola
 *  vez, marcándolo en {@link MainActivity#reloadPending}. */
public final class PageLayoutListener implements View.OnLayoutChangeListener {

    public final MainActivity activity;
    public final int pageIndex;

    public PageLayoutListener(MainActivity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        MainActivity a = activity;
        // reloadPending acts as a one-shot latch. Once it is true, later layout changes do nothing
        // until something else clears it.
        if (!a.reloadPending) {
            View effect = a.viewPager.findViewWithTag("PageIndex" + pageIndex);
            // If the tagged page is not laid out yet, the flag stays false so a later layout pass
            // tries again.
            if (effect != null) {
                MainActivity.startSunAnimation(effect);
                a.reloadPending = true;
            }
        }
    }
}

/*
 * Runnable that scrolls a HorizontalScrollView to a stored x position with y fixed at 0.
 * ForecastScrollListener posts it to the scroller with the strip's full width as the position.
 * Every mode value leads to the same scrollTo call.
 */
package app.weather.ui;

import android.widget.HorizontalScrollView;

public final class ScrollPositionRunnable implements Runnable {
    public final int mode;
    public final HorizontalScrollView view;
    public final int position;

    public ScrollPositionRunnable(HorizontalScrollView horizontalScrollView, int position, int mode) {
        this.mode = mode;
        this.view = horizontalScrollView;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                view.scrollTo(position, 0);
                return;
            case 1:
                view.scrollTo(position, 0);
                return;
            default:
                view.scrollTo(position, 0);
        }
    }
}

/*
 * Runnable holding a bearing and an arrow view; running it sets the view's rotation.
 */
package app.weather.ui;

import android.widget.ImageView;

/** Turns a wind arrow to the wind's bearing in degrees; posted so it runs after layout. */
public final class WindArrowRotation implements Runnable {
    public final double bearing;
    public final ImageView arrow;

    public WindArrowRotation(double bearing, ImageView arrow) {
        this.bearing = bearing;
        this.arrow = arrow;
    }

    @Override
    public final void run() {
        // setRotation takes degrees clockwise about the pivot, so 90 turns the image a quarter
        // turn; the double is narrowed to float.
        arrow.setRotation((float) bearing);
    }
}

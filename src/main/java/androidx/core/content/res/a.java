package androidx.core.content.res;

import android.widget.ImageView;

/** Turns a wind arrow to the wind's bearing in degrees; posted so it runs after layout. */
public final class a implements Runnable {
    public final double bearing;
    public final ImageView arrow;

    public a(double bearing, ImageView arrow) {
        this.bearing = bearing;
        this.arrow = arrow;
    }

    @Override
    public final void run() {
        arrow.setRotation((float) bearing);
    }
}

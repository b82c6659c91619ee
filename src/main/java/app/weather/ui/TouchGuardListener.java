package app.weather.ui;

import android.view.MotionEvent;
import android.view.View;

import com.drabeto.weatheradvanced.view.MainActivity;

/** Deshabilita {@code swipeRefresh} mientras se toca la vista y lo rehabilita al soltar.
 *  Nunca consume el evento. El {@code mode} elige si el destino es una {@link MainActivity}
 *  o un {@link MapPageFragment}. */
public final class TouchGuardListener implements View.OnTouchListener {

    private static final int MODE_MAIN = 0;

    public final int mode;
    public final Object target;

    public TouchGuardListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Both branches return false, so the touch is never consumed and the view still receives
        // and handles it.
        switch (mode) {
            case MODE_MAIN:
                MainActivity mainActivity = (MainActivity) target;
                // In main mode every event disables swipeRefresh first. Only ACTION_UP turns it
                // back on, so any later MOVE disables it again.
                mainActivity.swipeRefresh.setEnabled(false);
                if (event.getAction() == MotionEvent.ACTION_UP)
                    mainActivity.swipeRefresh.setEnabled(true);
                return false;

            default:
                MapPageFragment mapPage = (MapPageFragment) target;
                // In map mode only DOWN and UP change swipeRefresh. MOVE and CANCEL leave it in
                // whatever state it already has.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mapPage.activity.swipeRefresh.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        mapPage.activity.swipeRefresh.setEnabled(true);
                        break;
                }
                return false;
        }
    }
}

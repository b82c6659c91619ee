package app.weather.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.drabeto.weatheradvanced.view.MainActivity;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;

import java.util.ArrayList;

/** Al cambiar de página en {@code viewPager}, actualiza la información, el refresco y el tema
 *  de la ciudad seleccionada y lanza la animación de la vista con tag {@code PageIndex<N>}. */
public final class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final MainActivity activity;

    public PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes the shared city list directly. Pages must match that list in order
        // and size, or get throws IndexOutOfBoundsException.
        CityWeather c = (CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(position);
        MainActivity a = activity;
        a.setPageInfo(c);
        a.setupRefresh((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(position));
        a.setPageTheme((CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(position));

        // The tag is built from the position: page 2 looks up "PageIndex2". The animation is
        // skipped if that view is not attached.
        View effect = a.viewPager.findViewWithTag("PageIndex" + position);
        if (effect != null)
            MainActivity.startSunAnimation(effect);
    }

    /**
     * Empty implementations required by the interface.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

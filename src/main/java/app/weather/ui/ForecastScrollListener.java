/*
 * Scroll listener for a weather page that toggles a back-to-top control and builds the daily
 * forecast strip the first time it is needed. Each scroll event rechecks both. The strip is built
 * once, either when the anchor text is on screen or when the scroll passes a third of the screen
 * height, and setting the adapter marks it as done. The build wires a horizontal RecyclerView to a
 * ForecastAdapter, sizes the list to fit every day, then scrolls or centers it as configured,
 * attaches a ForecastBinder and requests an ad.
 */
package app.weather.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.forecast.db.CityWeather;
import app.forecast.db.DayWeather;

import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.view.MainActivity;

import java.util.List;
import java.util.TimeZone;

import weather.WeatherUtils;

public final class ForecastScrollListener implements View.OnScrollChangeListener {
    public final WeatherPageFragment fragment;
    public final View backToTopView;
    public final TextView anchorView;
    public final RecyclerView recycler;
    public final CityWeather city;
    public final TimeZone timeZone;
    public final String units;
    /**
     * In mode 1 the strip scrolls to its far end once built; the mode is also handed to
     * ForecastBinder.
     */
    public final int viewMode;
    public final HorizontalScrollView scroller;
    public final LinearLayout container;
    public final LinearLayout footer;
    public final HorizontalScrollView horizontalScroller;
    public final FrameLayout frame;
    public final View divider;
    /**
     * Index into the daily data whose entry is marked synced when the strip is built.
     */
    public final int initialPosition;

    public ForecastScrollListener(WeatherPageFragment fragment, View backToTopView, TextView anchorView, RecyclerView recycler, CityWeather city, TimeZone timeZone, String units, int viewMode, HorizontalScrollView scroller, LinearLayout container, LinearLayout footer, HorizontalScrollView horizontalScroller, FrameLayout frame, TextView forecastTitle, ImageView arrowView, View divider, boolean expanded, int initialPosition) {
        this.fragment = fragment;
        this.backToTopView = backToTopView;
        this.anchorView = anchorView;
        this.recycler = recycler;
        this.city = city;
        this.timeZone = timeZone;
        this.units = units;
        this.viewMode = viewMode;
        this.scroller = scroller;
        this.container = container;
        this.footer = footer;
        this.horizontalScroller = horizontalScroller;
        this.frame = frame;
        this.divider = divider;
        this.initialPosition = initialPosition;
    }

    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldX, int oldY) {
        WeatherPageFragment fragment = this.fragment;
        fragment.getClass();
        // The threshold is 10 dp in pixels. Any vertical scroll past it shows the back-to-top
        // view, and anything at or below it hides the view.
        int threshold = WeatherUtils.dpToPx(10);
        View backToTopView = this.backToTopView;
        if (scrollY > threshold) {
            backToTopView.setVisibility(View.VISIBLE);
        } else {
            backToTopView.setVisibility(View.GONE);
        }

        TextView anchorView = this.anchorView;
        boolean visible = false;
        // isShown can be true for a view that is scrolled off screen. So the view's global visible
        // rect is intersected with the full display rect, e.g. 0,0 to 1080,1920, and any overlap
        // counts as visible.
        if (anchorView.isShown()) {
            Rect rect = new Rect();
            anchorView.getGlobalVisibleRect(rect);
            int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
            int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
            visible = rect.intersect(new Rect(0, 0, widthPixels, heightPixels));
        }

        // The forecast list is built lazily, once it scrolls into view
        if (visible || scrollY > Resources.getSystem().getDisplayMetrics().heightPixels / 3) {
            // A null adapter is the only guard, so the build runs once and later scroll events
            // pass over it.
            if (this.recycler.getAdapter() == null) {
                ((DayWeather) this.city.getDailyWeather().getData().get(this.initialPosition)).synced = true;
                List<DayWeather> days = this.city.getDailyWeather().getData();
                // The value from getServiceLang is passed to the adapter as unitSetting.
                String unitSetting = this.city.getServiceLang();
                MainActivity mainActivity = fragment.activity;
                ForecastAdapter adapter = new ForecastAdapter();
                adapter.days = days;
                adapter.activity = mainActivity;
                adapter.timeZone = this.timeZone;
                adapter.unitSuffix = this.units;
                adapter.unitSetting = unitSetting;
                adapter.setHasStableIds(true);

                Context context = fragment.context;
                this.recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                this.recycler.setHasFixedSize(true);
                this.recycler.setAdapter(adapter);
                int size = days.size();
                // The list width is the item width times the day count, e.g. 7 days of a 100 px
                // item give 700 px.
                int width = fragment.context.getResources().getDimensionPixelSize(R.dimen.forecast_item_width) * size;
                int viewMode = this.viewMode;
                if (viewMode == 1) {
                    // Posted to the scroller, this asks for x = width, and
                    // HorizontalScrollView.scrollTo clamps that to the scroll range, which puts
                    // the strip at its end.
                    this.scroller.post(new ScrollPositionRunnable(this.scroller, width, 0));
                }

                // -2 is WRAP_CONTENT, so the height follows the items.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, -2);
                // When the scroller is wider than the list, e.g. 1080 px against 700 px, the list
                // and footer are centered; otherwise both keep their default gravity.
                if (this.horizontalScroller.getWidth() > width) {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(-2, -2);
                    footerParams.gravity = Gravity.CENTER_HORIZONTAL;
                    this.footer.setLayoutParams(footerParams);
                }

                this.recycler.setLayoutParams(layoutParams);
                // The binder is attached only if the adapter has none yet.
                if (adapter.formatter == null) {
                    adapter.formatter = new ForecastBinder(fragment, this.city, this.container, viewMode, this.timeZone, this.units, this.horizontalScroller);
                }

                try {
                    // The ad is requested only after the strip exists and only when
                    // personalized_ads is not 0. Any exception here is dropped, and the built
                    // strip stays in place.
                    if (fragment.activity.prefStore.getPersonalizedAds() != 0) {
                        fragment.loadAd((LinearLayout) fragment.rootView.findViewById(R.id.ly_wd_ad));
                    }
                } catch (Exception ignored) {}
            }
        }
    }
}

/*
 * Screen that builds a ViewPager of forecast pages from the city list held by the SettingsStore
 * singleton and keeps it in step with updates. fillPager is the one place that sets the pager
 * adapter, the current position, the layout listener, and the toolbar, header and background;
 * restorePage and the drawer's posted MainActivityTask modes lead back to it. update starts a
 * BackgroundUpdater reload with the refresh spinner showing. The updater's callbacks hand their
 * work to the UI thread with runOnUiThread, so they may be called from any thread.
 */
package com.drabeto.weatheradvanced.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.drabeto.weatheradvanced.R;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;
import app.runnables.TaskRunner;
import app.weather.ui.BaseAdActivity;
import app.weather.ui.ForecastPagerAdapter;
import app.weather.ui.MainActivityTask;
import app.weather.ui.PageChangeListener;
import app.weather.ui.PageLayoutListener;
import app.weather.ui.TouchGuardListener;
import weather.BackgroundUpdater;

/**
 * The main screen: one page per stored city in a ViewPager, the page type picked in the drawer
 * (0 current conditions, 1 hourly, 2 daily, 3 map, 4 moon, kept as "current_fragment"), and
 * pull-to-refresh. A push message's title, body, image and link extras open the info dialog.
 */
public class MainActivity extends BaseAdActivity
        implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    // The page type shown last.
    public static int mode;

    public SwipeRefreshLayout swipeRefresh;
    public ViewPager viewPager;
    public ForecastPagerAdapter pagerAdapter;
    // Set once the sun animation of the page a fill asked for has started.
    public boolean reloadPending;
    public PageLayoutListener layoutListener;
    public BackgroundUpdater updater;

    /** Starts the sun clock's dot on a page that shows one. */
    public static void startSunAnimation(View page) {
        // findViewWithTag searches the whole page subtree; a page without that tag is left alone.
        View clock = page.findViewWithTag("sunriseSetView");
        if (clock != null)
            clock.post(new TaskRunner(clock, 11));
    }

    /**
     * Returns the cityWeathers field of the singleton itself, so every caller sees the same list.
     */
    public static List cities() {
        return SettingsStore.getInstance().cityWeathers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewStub contentStub = findViewById(R.id.emptyLayout);
        contentStub.setLayoutResource(R.layout.activity_main);
        View content = contentStub.inflate();
        swipeRefresh = content.findViewById(R.id.swipe_refresh);
        viewPager = content.findViewById(R.id.view_pager);
        swipeRefresh.setOnRefreshListener(this);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        viewPager.setOnTouchListener(new TouchGuardListener(this, 0));
        navigationView.setNavigationItemSelectedListener(this);

        // With no cities the pager never gets an adapter, and pagerAdapter stays null;
        // refreshPager and onActivityResult check for that.
        if (cities().size() > 0)
            fillPager(getIntent().getIntExtra("PageIndex", 0), prefStore.getSavedPage());
        // The noUpdate extra lets a caller open the screen without a reload; by default one starts
        // at once with force false.
        if (!getIntent().getBooleanExtra("noUpdate", false))
            update(false);
        // A title or a body alone is enough, and any missing extra reaches showInfoDialog as null.
        if (getIntent().hasExtra("title") || getIntent().hasExtra("body"))
            showInfoDialog(getIntent().getStringExtra("title"), getIntent().getStringExtra("body"),
                    getIntent().getStringExtra("image"), getIntent().getStringExtra("link"));
    }

    /** Builds the pages of the given type for the stored cities and shows the one at position. */
    public final void fillPager(int position, int pageType) {
        // mode is static, so the last page type outlives this activity instance within the
        // process.
        mode = pageType;
        // A new adapter is built on every fill, so pages of the old type are replaced outright.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the shown page resumed.
        pagerAdapter = new ForecastPagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pagerAdapter.pageType = pageType;
        // count is filled before setAdapter, so the adapter already holds the current city count
        // when the pager takes it.
        refreshItems();
        viewPager.setAdapter(pagerAdapter);
        // An index past the end, for example 5 with 3 cities, falls back to the first page.
        if (position >= pagerAdapter.count)
            position = 0;
        viewPager.setCurrentItem(position, false);
        // The flag is cleared and the old listener removed before the new one is added, so only
        // one PageLayoutListener, tied to this position, reacts to layouts.
        reloadPending = false;
        viewPager.removeOnLayoutChangeListener(layoutListener);
        layoutListener = new PageLayoutListener(this, position);
        viewPager.addOnLayoutChangeListener(layoutListener);
        // Guards cities().get below: with no cities the toolbar, refresh state and background are
        // left as they were.
        if (pagerAdapter.count > position) {
            CityWeather city = (CityWeather) cities().get(position);
            setPageInfo(city);
            setupRefresh(city);
            setPageTheme(city);
        }
    }

    /** The settings screens answer request 100 with OK when a setting changed: the pages are rebuilt. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If no city was stored at start, pagerAdapter is null and even an OK result rebuilds
        // nothing.
        if (requestCode == 100 && resultCode == RESULT_OK && pagerAdapter != null)
            restorePage();
    }

    /** Takes the page count from the stored cities. */
    public final void refreshItems() {
        // Only the count changes here; a pager already showing the adapter still needs the notify
        // that refreshPager sends.
        pagerAdapter.count = cities().size();
    }

    public final void refreshPager() {
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
    }

    /** Rebuilds the pages from the stored cities, staying on the page shown. */
    public final void restorePage() {
        // The position comes from the pager, but the page type is read again from prefStore, so a
        // type saved meanwhile takes effect.
        fillPager(viewPager.getCurrentItem(), prefStore.getSavedPage());
    }

    /** A page has its list: the progress that asked for it ends. */
    public final void onPageReady() {
        dismissProgress();
    }

    public final void setPageInfo(CityWeather city) {
        toolbarTitle.setText(city.getLocationName());
        navHeaderSubtitle.setText(city.getLocationName());
    }

    /** A new page starts with pull-to-refresh on; a list scrolled down turns it off. */
    public final void setupRefresh(CityWeather city) {
        swipeRefresh.setEnabled(true);
    }

    /** Day at the city: blue background, night: orange. */
    public final void setPageTheme(CityWeather city) {
        // An unknown timezone id makes TimeZone.getTimeZone fall back to GMT; backgroundMode is 0
        // when isActiveNow is true, else 1, and adjustBackground applies it.
        backgroundMode = themeManager.isActiveNow(city, TimeZone.getTimeZone(city.getTimezone())) ? 0 : 1;
        adjustBackground();
    }

    @Override
    public void onRefresh() {
        update(true);
    }

    /** Refreshes the cities whose data is due, or all of them when forced (a pull). */
    public final void update(boolean force) {
        // The updater is created once, reused by later calls, and keeps a reference to this
        // screen.
        if (updater == null) {
            updater = new BackgroundUpdater(getApplicationContext());
            updater.activity = this;
        }
        // The spinner also turns on for the non-pull update started from onCreate; force is stored
        // on the updater before reload is called.
        swipeRefresh.setRefreshing(true);
        updater.force = force;
        updater.viewModel.reload();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.menu_settings) {
            // Returning false leaves the settings item unmarked in the drawer, unlike the page
            // items below, which return true.
            uiHandler.post(new TaskRunner(this, 10));
            return false;
        }
        showMessage(R.string.loading);
        // MainActivityTask modes 3 to 7 store page types 0 to 4 and rebuild the pages.
        int pageType = id == R.id.menu_hourly ? 1 : id == R.id.menu_daily ? 2
                : id == R.id.menu_map ? 3 : id == R.id.menu_moon ? 4 : 0;
        // For example, menu_map gives page type 3 and MainActivityTask mode 6; an id matched by
        // none of the tests gives type 0 and mode 3.
        uiHandler.post(new MainActivityTask(this, 3 + pageType));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's button opens the drawer here; the other screens go back with it.
        if (item.getItemId() == android.R.id.home && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
            // When the drawer is already open, the home press falls through to the superclass.
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListLoaded(List list) {
        super.onListLoaded(list);
        // The superclass handles the list first, and the follow-up then runs on the UI thread as
        // MainActivityTask mode 8.
        runOnUiThread(new MainActivityTask(this, 8));
    }

    @Override
    public void onUpdated() {
        runOnUiThread(new MainActivityTask(this, 1));
    }

    @Override
    public void onError(String message) {
        // The message is not passed on, because MainActivityTask mode 2 receives only the
        // activity.
        runOnUiThread(new MainActivityTask(this, 2));
    }
}

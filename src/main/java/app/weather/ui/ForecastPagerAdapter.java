/*
 * Supplies the fragments for a swiping forecast view. pageType picks one fragment class for every
 * page, and count sets how many pages there are. Each new fragment gets its position both as a
 * field and as a PageIndex argument, so it can find its city again after the pager restores it
 * from saved state.
 */
package app.weather.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public final class ForecastPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Starts at 0, so the pager shows no pages until its owner assigns a count.
     */
    public int count;
    /**
     * 1 gives hourly, 2 daily, 3 map and 4 moon pages; any other value, including the default 0,
     * gives WeatherPageFragment.
     */
    public int pageType;

    public ForecastPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle;
        if (pageType == 1) {
            HourlyPageFragment hourlyFragment = new HourlyPageFragment();
            hourlyFragment.pageIndex = position;
            bundle = new Bundle();
            bundle.putInt("PageIndex", position);
            hourlyFragment.setArguments(bundle);
            return hourlyFragment;
        }
        if (pageType == 2) {
            DailyFragment dailyFragment = new DailyFragment();
            dailyFragment.pageIndex = position;
            bundle = new Bundle();
            bundle.putInt("PageIndex", position);
            dailyFragment.setArguments(bundle);
            return dailyFragment;
        }
        if (pageType == 3) {
            MapPageFragment mapFragment = new MapPageFragment();
            // MapPageFragment keeps its position in a field named index rather than pageIndex.
            mapFragment.index = position;
            bundle = new Bundle();
            bundle.putInt("PageIndex", position);
            mapFragment.setArguments(bundle);
            return mapFragment;
        }
        if (pageType == 4) {
            MoonPageFragment moonFragment = new MoonPageFragment();
            moonFragment.pageIndex = position;
            bundle = new Bundle();
            bundle.putInt("PageIndex", position);
            moonFragment.setArguments(bundle);
            return moonFragment;
        }
        WeatherPageFragment weatherFragment = new WeatherPageFragment();
        weatherFragment.pageIndex = position;
        bundle = new Bundle();
        bundle.putInt("PageIndex", position);
        weatherFragment.setArguments(bundle);
        return weatherFragment;
    }

    @Override
    public int getCount() {
        return count;
    }
}

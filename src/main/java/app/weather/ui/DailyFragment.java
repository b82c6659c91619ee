/*
 * Shows one city's daily forecast as a page inside MainActivity. onCreate checks the matching
 * navigation entry and sets the title. onCreateView takes the page index, finds that city in
 * SettingsStore's shared cityWeathers list and fills a ListView through ForecastListAdapter.
 * ListScrollListener also reads the activity field set in onCreate to switch pull-to-refresh on
 * and off.
 */
package app.weather.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.forecast.db.CityWeather;
import app.forecast.db.DayWeather;
import app.messaging.SettingsStore;
import R.ResourceHelper;

import com.drabeto.weatheradvanced.view.MainActivity;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.TimeZone;

public class DailyFragment extends Fragment {
    /**
     * -1 means unset; ForecastPagerAdapter assigns this field directly and also passes the value
     * as the PageIndex argument.
     */
    public int pageIndex = -1;

    public MainActivity activity;
    public View rootView;

    public DailyFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            // Stays null if no activity is attached; the later uses of activity inside
            // onCreateView's try then throw, and the exception is only logged.
            activity = (MainActivity) getActivity();
            NavigationView navigationView = activity.navigationView;
            if (navigationView != null) {
                MenuItem menuItem = navigationView.getMenu().findItem(2131296781);
                menuItem.setChecked(true);
                ResourceHelper strings = activity.strings;
                if (strings != null) {
                    activity.setTitle(strings.getString2(2131886556));
                    BaseAdActivity baseActivity = activity;
                    baseActivity.strings.getString2(2131886186);
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(2131492910, container, false);
        if (getArguments() != null) {
            // A fragment recreated from saved state has this field back at -1, so the argument
            // restores it, while a value set by the pager is kept.
            if (pageIndex == -1) {
                pageIndex = getArguments().getInt("PageIndex");
            }

            // Bounds check: with two cities, indexes 0 and 1 fill the page, while 2 leaves it
            // without a list.
            if (((ArrayList) SettingsStore.getInstance().cityWeathers).size() > pageIndex) {
                CityWeather cityWeather = (CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(pageIndex);
                if (cityWeather != null) {
                    try {
                        ((TextView) rootView.findViewById(2131296892)).setText(activity.strings.getString2(2131886186));

                        ListView listView = (ListView) rootView.findViewById(2131296685);
                        // Type 0 selects the DailyFragment branch of ListScrollListener.
                        listView.setOnScrollListener(new ListScrollListener(this, listView, 0));

                        if (cityWeather.getDailyWeather() != null) {
                            if (cityWeather.getDailyWeather().getData().size() > 0) {
                                TimeZone timeZone = TimeZone.getTimeZone(cityWeather.getTimezone());
                                DayWeather dayWeather = (DayWeather) cityWeather.getDailyWeather().getData().get(0);
                                // The first day's precipitation type and the city's own time zone
                                // are passed for the whole list.
                                listView.setAdapter(new ForecastListAdapter(cityWeather.getDailyWeather().getData(), timeZone, dayWeather.getPrecipType(), cityWeather.getServiceLang(), activity, 0));
                                // Progress is dismissed only when there is at least one day to
                                // show.
                                activity.dismissProgress();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("wxapp_fillDailyList", e.getMessage(), e);
                    }
                }
            }
        }

        // The tag is the PageIndex prefix plus the index, for example PageIndex2, and it is set
        // even when no city was found.
        rootView.setTag("PageIndex" + pageIndex);
        return rootView;
    }
}

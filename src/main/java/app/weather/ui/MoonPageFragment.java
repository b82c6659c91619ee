/*
 * Shows the moon-phase list for one city page. onCreate checks the moon item in the host
 * activity's navigation drawer and sets the window title. onCreateView inflates the layout and
 * uses the page index from the arguments to pick a CityWeather from the shared SettingsStore list.
 * It hands that city's daily forecast items and time zone to CalendarMoonAdapter. The activity
 * field read in onCreateView comes from onCreate, which the fragment lifecycle runs first.
 */
package app.weather.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;
import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.view.MainActivity;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.TimeZone;
import R.ResourceHelper;

public class MoonPageFragment extends Fragment {
    /**
     * Assigned in onCreate and left null if no activity was attached; onCreateView reads it only
     * inside the try block, where a null is caught and logged.
     */
    public MainActivity activity;
    public View rootView;
    /**
     * A value of -1 marks the index as unread. onCreateView loads the "PageIndex" argument only in
     * that case, so an earlier value is kept.
     */
    public int pageIndex = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            // Throws ClassCastException if the host is not a MainActivity.
            activity = (MainActivity) getActivity();
            NavigationView nv = activity.navigationView;
            if (nv != null) {
                Menu menu = nv.getMenu();
                MenuItem item = menu.findItem(R.id.menu_moon);
                item.setChecked(true);
                BaseAdActivity act = this.activity;
                ResourceHelper strings = act.strings;
                // The title changes only when the navigation view and the string helper are both
                // present.
                if (strings != null) {
                    activity.setTitle(strings.getString2(R.string.msg_title_moon_phases));
                    act = this.activity;
                    act.strings.getString2(R.string.app_feature_moon);
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.moon_forecast, container, false);

        if (getArguments() != null) {
            if (pageIndex == -1) {
                // A missing key yields 0 from Bundle.getInt, which selects the first city.
                pageIndex = getArguments().getInt("PageIndex");
            }
            int forecastList = ((ArrayList) SettingsStore.getInstance().cityWeathers).size();
            // With two cities, index 1 binds and index 2 leaves the layout empty.
            if (forecastList > pageIndex) {
                CityWeather data = (CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers)
                        .get(pageIndex);
                if (data != null) {
                    // Failures while building the list are logged, and the inflated layout is
                    // returned without data.
                    try {
                        TextView tvTitle = rootView.findViewById(R.id.txt_title);
                        tvTitle.setText(activity.strings.getString2(R.string.msg_title_moon_phases));
                        ListView mList = rootView.findViewById(R.id.list02);
                        mList.setOnScrollListener(new ListScrollListener(this, mList, 2));
                        // The moon list is built from the daily forecast items and only when
                        // there is at least one.
                        if (data.getDailyWeather() != null && data.getDailyWeather().getData()
                                .size() > 0) {
                            TimeZone timeZone = TimeZone.getTimeZone(data
                                    .getTimezone());
                            CalendarMoonAdapter adapter = new CalendarMoonAdapter(
                                    data.getDailyWeather().getData(), timeZone, activity);
                            mList.setAdapter(adapter);
                            // Reached only after the adapter is attached, so an empty or failed
                            // page never signals ready.
                            activity.onPageReady();
                        }
                    } catch (Exception e) {
                        Log.e("devex_fillMoonList", e.getMessage(), e);
                    }
                }
            }
        }

        // Tagged on every path, for example "PageIndex0" for the first city.
        rootView.setTag("PageIndex" + pageIndex);
        return rootView;
    }
}

/*
 * Shows the hourly forecast for one city page. onCreate checks the hourly item in the host
 * activity's navigation drawer and sets the window title. onCreateView then inflates the layout,
 * takes the page index from the arguments and looks up that city's CityWeather in the shared
 * SettingsStore list. It binds the city's hourly data to a ListView through ForecastListAdapter.
 * The fragment lifecycle runs onCreate before onCreateView, and onCreateView depends on the
 * activity field that onCreate sets.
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
import app.forecast.db.DayWeather;
import app.messaging.SettingsStore;
import com.drabeto.weatheradvanced.R;
import com.drabeto.weatheradvanced.view.MainActivity;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.TimeZone;
import R.ResourceHelper;

public class HourlyPageFragment extends Fragment {
    /**
     * Set in onCreate and left null if no activity was attached then; onCreateView uses it only
     * inside the try block, so a null there is caught and logged.
     */
    public MainActivity activity;
    public View rootView;
    /**
     * A value of -1 means the index has not been read yet. onCreateView reads the argument only
     * while the field still holds -1, so an index set earlier wins.
     */
    public int pageIndex = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            // The cast requires the host to be a MainActivity; any other host throws
            // ClassCastException here.
            activity = (MainActivity) getActivity();
            NavigationView nv = activity.navigationView;
            if (nv != null) {
                Menu menu = nv.getMenu();
                MenuItem item = menu.findItem(R.id.menu_hourly);
                item.setChecked(true);
                BaseAdActivity act = this.activity;
                ResourceHelper strings = act.strings;
                // The title is set only when both the navigation view and the string helper exist.
                if (strings != null) {
                    activity.setTitle(strings.getString2(R.string.msg_title_hourly));
                    act = this.activity;
                    act.strings.getString2(R.string.msg_header_line_op_hour);
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment container attaches the returned view itself.
        rootView = inflater.inflate(R.layout.hourly_forecast, container, false);

        if (getArguments() != null) {
            if (pageIndex == -1) {
                // Bundle.getInt returns 0 when the key is absent, so a missing argument shows the
                // first city.
                pageIndex = getArguments().getInt("PageIndex");
            }
            int forecastList = ((ArrayList) SettingsStore.getInstance().cityWeathers).size();
            // With three cities, indices 0 to 2 bind data, while index 3 skips binding and leaves
            // the bare layout.
            if (forecastList > pageIndex) {
                CityWeather data = (CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers)
                        .get(pageIndex);
                if (data != null) {
                    // Any exception while finding views or building the adapter is logged, and the
                    // page keeps the inflated layout without list data.
                    try {
                        TextView tvTitle = rootView.findViewById(R.id.txt_title);
                        tvTitle.setText(activity.strings.getString2(R.string.msg_header_line_op_hour));

                        ListView mList = rootView.findViewById(R.id.list01);
                        mList.setOnScrollListener(new ListScrollListener(this, mList, 1));

                        // The adapter is built only when daily data has at least one item, since
                        // the precip type is read from the first day.
                        if (data.getDailyWeather() != null && data.getDailyWeather().getData().size() > 0) {
                            // TimeZone.getTimeZone falls back to GMT for an unrecognised ID.
                            TimeZone timeZone = TimeZone.getTimeZone(data
                                    .getTimezone());
                            // Kind 1: the hours are bound by the hourly binder.
                            ForecastListAdapter adapter = new ForecastListAdapter(data.getHourlyWeather()
                                    .getHours(), timeZone,
                                    ((DayWeather) data.getDailyWeather().getData().get(0)).getPrecipType(),
                                    data.getServiceLang(), activity, 1);
                            mList.setAdapter(adapter);
                            // Called only after an adapter is set, so a page that skips binding
                            // never reports ready.
                            activity.onPageReady();
                        }
                    } catch (Exception e) {
                        Log.e("devex_fillHourlyList", e.getMessage(), e);
                    }
                }
            }
        }

        // The tag is set on every path; page 2 gets "PageIndex2", and a fragment without arguments
        // keeps "PageIndex-1".
        rootView.setTag("PageIndex" + pageIndex);
        return rootView;
    }
}

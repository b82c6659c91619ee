/*
 * Shows one saved city's map as a page. onCreate checks the page's navigation item and sets the
 * title. onCreateView reads the page index from the arguments, looks up that city in the shared
 * list, adds a web view to the frame and loads the embed map with the wind overlay in the wind
 * unit from settings. When the repository reports a connection message, the map stays hidden and
 * the message appears in the status text instead. MapWebViewClient then switches between the map
 * and the status text as pages load or fail.
 */
package app.weather.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drabeto.weatheradvanced.view.LollipopFixedWebView;
import com.drabeto.weatheradvanced.view.MainActivity;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import app.forecast.db.CityWeather;
import app.messaging.SettingsStore;

public class MapPageFragment extends Fragment {
    public View rootView;
    public MainActivity activity;
    /**
     * -1 means the index has not been read from the arguments yet.
     */
    public int index = -1;
    /**
     * Stays null until an onCreateView call reaches a city; MapWebViewClient reads it.
     */
    public LollipopFixedWebView webView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null host skips setup and leaves activity null; otherwise the host is cast to
        // MainActivity.
        if (getActivity() != null) {
            activity = (MainActivity) getActivity();

            NavigationView n = activity.navigationView;
            if (n != null) {
                n.getMenu().findItem(2131296785).setChecked(true);

                if (activity.strings != null) {
                    activity.setTitle(activity.strings.getString2(2131886556));
                    activity.strings.getString2(2131886436);
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131492915, container, false);

        if (getArguments() != null) {
            // The PageIndex argument is read only while index is -1, and a missing key gives 0.
            if (index == -1) {
                index = getArguments().getInt("PageIndex");
            }

            // Get Data using the index ID
            if (((ArrayList) SettingsStore.getInstance().cityWeathers).size() > index) {
                // Only an index below the list size loads a map; otherwise the page is returned
                // empty but still tagged.
                CityWeather weather = (CityWeather) ((ArrayList) SettingsStore.getInstance().cityWeathers).get(index);
                if (weather != null) {
                    try {
                        FrameLayout f = rootView.findViewById(2131296861);
                        TextView t = rootView.findViewById(2131296892);
                        t.setText(activity.strings.getString2(2131886436));

                        TextView s = rootView.findViewById(2131296863);
                        String.valueOf(weather.getId());
                        String.valueOf(weather.getLocationName());

                        // A web view is added only to an empty frame; the new view becomes
                        // webView, which the following lines and the client use.
                        if (f.getChildCount() == 0) {
                            webView = new LollipopFixedWebView(activity.getApplicationContext());
                            f.addView(webView);
                            webView.setOnTouchListener(new TouchGuardListener(this, 1));
                        }

                        webView.setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));

                        activity.prefStore.getTemperatureUnit();
                        String mapUrl = RadarWebViewClient.embedUrl(weather.getLatitude(), weather.getLongitude(), activity.prefStore.getWindSpeedUnit(), "wind");
                        String mapError = activity.weatherRepository.getConnectionMessage();

                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDatabaseEnabled(false);
                        webView.getSettings().setDomStorageEnabled(false);
                        webView.getSettings().setAllowContentAccess(false);
                        webView.getSettings().setAllowFileAccess(false);

                        // An empty connection message is taken to mean the map can be loaded.
                        if (mapError.isEmpty()) {
                            webView.loadUrl(mapUrl);
                            webView.setVisibility(View.VISIBLE);
                            s.setVisibility(View.GONE);
                            webView.setWebViewClient(new MapWebViewClient(this, s));
                        } else {
                            webView.setVisibility(View.GONE);
                            s.setVisibility(View.VISIBLE);
                            s.setText(mapError);
                        }
                    } catch (Exception ex) {
                        // Any failure while building the map is logged, and the page still returns
                        // its view.
                        Log.e("devex_initMap", ex.getMessage(), ex);
                    }
                }
            }
        }

        // The tag joins PageIndex and the index, for example PageIndex3, so that each page view is
        // distinct; without arguments it stays PageIndex-1.
        rootView.setTag("PageIndex" + index);

        return rootView;
    }

}

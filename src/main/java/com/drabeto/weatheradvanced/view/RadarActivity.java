/*
 * Shows a weather radar map for one saved city inside a web view. onCreate inflates the map layout
 * from a stub, takes the city at the PageIndex extra, builds an embed URL from its coordinates and
 * the wind speed unit, and loads it only when the repository reports no connection message;
 * otherwise it shows that message as text. The toolbar shows the city name, and a theme extra,
 * when present, sets the background. When the activity finishes, the web view is destroyed.
 */
package com.drabeto.weatheradvanced.view;

import app.messaging.SettingsStore;

import com.drabeto.weatheradvanced.R;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import weather.WeatherUtils;

import java.util.ArrayList;

import app.forecast.db.CityWeather;

import app.weather.ui.RadarWebViewClient;
import app.weather.ui.BaseAdActivity;

public class RadarActivity extends BaseAdActivity {

	public FrameLayout mapContainer;
	public ViewStub mapStub;
	public TextView titleView;
	public TextView fallbackText;
	
	/**
	 * Stays null until a city is shown; it is created only when the map container is still empty.
	 */
	public LollipopFixedWebView mapView = null;
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setTitle(strings.getString2(R.string.app_radar_title));
		strings.getString2(R.string.app_cant_open_radar);
		
        // The stub can be inflated only once; the views below are looked up in the tree it
        // produces.
        if (mapStub==null) {mapStub = (ViewStub)findViewById(R.id.emptyLayout);}
        mapStub.setLayoutResource(R.layout.viewstub_map);
        View resultToInspect = mapStub.inflate();

        if (mapContainer==null) {mapContainer = (FrameLayout)resultToInspect.findViewById(R.id.map_container);}
        if (titleView==null) {titleView = (TextView)resultToInspect.findViewById(2131296892);}
        if (fallbackText==null) {fallbackText = (TextView)resultToInspect.findViewById(R.id.fallback_text_view);}

        
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        titleView.setText( strings.getString2(R.string.app_radar_title));

        
        // Without PageIndex no map is built and the toolbar is left as it is.
        if ( getIntent().hasExtra("PageIndex") ) {	  
        	int locationIndex = getIntent().getIntExtra("PageIndex", 0);
			CityWeather city = SettingsStore.getInstance().cityWeathers.get(locationIndex);
			if (city != null) {
				try{
					String latitude = String.valueOf(city.getLatitude());
					String longitude = String.valueOf(city.getLongitude());
					if (mapContainer.getChildCount() == 0) {
						mapView = new LollipopFixedWebView(getApplicationContext());
						mapContainer.addView(mapView);
					}
					// The web view fills its container in both directions.
					mapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

					
					prefStore.getTemperatureUnit();
					// The URL is built from latitude, longitude, the wind speed unit and the
					// "radar" layer.
					String mapUrl = RadarWebViewClient.embedUrl(city.getLatitude(), city.getLongitude(), prefStore.getWindSpeedUnit(), "radar");
					
					
					String msgNot = "";
					// An empty message means the map can be loaded; any other text is shown to the
					// user instead.
					msgNot = weatherRepository.getConnectionMessage();
	
					// JavaScript is on for the embedded map, while database, DOM storage, content
					// and file access are all off.
					mapView.getSettings().setJavaScriptEnabled(true);
					mapView.getSettings().setDatabaseEnabled(false);
					mapView.getSettings().setDomStorageEnabled(false);
					mapView.getSettings().setAllowContentAccess(false);
					mapView.getSettings().setAllowFileAccess(false);
					
					// The client is set right after loadUrl, both on the UI thread, so it sees the
					// page from the start.
					if (msgNot.isEmpty()) {
						mapView.loadUrl(mapUrl);
						mapView.setVisibility(View.VISIBLE);
						fallbackText.setVisibility(View.GONE);
						mapView.setWebViewClient(new RadarWebViewClient(this));
					} else {
						mapView.setVisibility(View.GONE);
						fallbackText.setVisibility(View.VISIBLE);
						fallbackText.setText(msgNot);
					}
				
				} catch (Exception e) {
					Log.e("devex_initMap", e.getMessage(), e);
				}
			}
        
        	toolbarTitle.setText( SettingsStore.getInstance().cityWeathers.get(locationIndex).getLocationName() );
       	    toolbarTitle.requestFocus();
			// Adds 16dp on the end side of the title: the left in right-to-left layouts, the right
			// otherwise.
			if (this.toolbarTitle.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
				this.toolbarTitle.setPadding(WeatherUtils.dpToPx(16), 0, 0, 0);
			}else{
				this.toolbarTitle.setPadding(0, 0, WeatherUtils.dpToPx(16), 0);
			}
        }
       
        // Only a theme extra changes the background here; without one the background is not
        // adjusted in this method.
        if(this.getIntent().hasExtra("theme")){
       	 backgroundMode = this.getIntent().getIntExtra("theme",0);
        	adjustBackground();
        }
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
        // Destroys the web view only when closing for good; any exception is ignored, which covers
        // the case where no map was ever created.
        if (isFinishing()){
			try{
				mapView.destroy();
	        }catch(Exception e){
	        }
        }
    }
    

}

/*
 * Builds the app's settings screen from an XML preference resource and fills fields with the
 * preferences it finds by key. It then attaches click and change listeners, relabels every title
 * and summary through strings, and shows current values through updateSummaries. The lookups must
 * come first, because everything after them dereferences those fields. On the first run, when no
 * app_version is stored, it seeds the 24-hour setting from the device clock. A ringtone picked
 * with request code 80 comes back through onActivityResult, which stores its path and title and
 * shows the title as the sound summary.
 */
package com.drabeto.weatheradvanced.view;

import app.messaging.SettingsStore;

import com.drabeto.weatheradvanced.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.gms.internal.ads.a;

import weather.CalendarHelper;
import weather.TimeFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.forecast.db.CityWeather;

import app.weather.ui.PrefsChangeListener;
import app.weather.ui.MainPrefClickListener;
import app.weather.ui.WeatherPrefsActivity;

public class MainPreferencesActivity extends WeatherPrefsActivity {


   /**
    * Filled in onCreate by findPreference; each lookup is guarded so that a reference already set
    * is kept.
    */
   public AdvPreferenceCategory updatesCategory;
   public AdvPreferenceCategory unitsCategory;
   public AdvPreferenceCategory locationCategory;
   public AdvPreferenceCategory statusbarCategory;
   public AdvPreferenceCategory displayCategory;
   public AdvPreferenceCategory aboutCategory;
   public AdvPreferenceCategory widgetCategory;
   public AdvPreferenceCategory alertCategory;
   public AdvPreferenceCategory consentCategory;

   public PreferenceScreen alertConditionsScreen;
   public PreferenceScreen widgetSettingsScreen;
   public PreferenceScreen selectSoundScreen;
   public PreferenceScreen unitsScreen;
   public PreferenceScreen setLocationScreen;
   public PreferenceScreen aboutScreen;

   public ListPreference languagePref;
   public ListPreference updateIntervalPref;
   public ListPreference datePref;
   public AdvCheckBoxPreference use24HrsPref;
   public AdvCheckBoxPreference removeLeadingZeroPref;
   public AdvCheckBoxPreference updateOnStartupPref;
   public AdvCheckBoxPreference showTempInStatusbarPref;
   public AdvCheckBoxPreference wifiOnlyUpdatesPref;
   public AdvCheckBoxPreference autoLocationPref;
   
   public PreferenceScreen consentScreen;

   public AdvCheckBoxPreference enableAlertPref;
   public AdvCheckBoxPreference enableSoundAlertPref;
   public AdvCheckBoxPreference enableVibrationAlertPref;
   public boolean[] conditionsSelected;
   /**
    * Twenty condition names, used as string resource names when labels is filled; the loop in
    * onCreate runs to a fixed 20, so this array and labels must stay the same length.
    */
   public static final String[] CONDITION_KEYS = {"cloudy", "drizzle", "fog", "rain", "shower", "sleet", "snow", "thunderstorm", "tornado", "wind", "rain_snow", "dust", "flurries", "hail", "haze", "mist", "storm", "sand", "sand_storm", "smoke"};
   /**
    * Filled in onCreate so that labels[i] is the localized text for CONDITION_KEYS[i].
    */
   public final String[] labels = new String[20];
   /**
    * Created in onCreate only when still null.
    */
   public Handler handler;
   public PrefsChangeListener prefsListener;
   

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any findPreference call, since every lookup below returns null until the
		// resource is added to the hierarchy.
		addPreferencesFromResource(R.xml.weather_settings_preferences);

		if (this.handler == null) {
			this.handler = new Handler();
		}
		
		// Each key must match the XML resource, and the cast must match the declared preference
		// type there; a wrong type throws ClassCastException here.
		if (unitsScreen == null) {
			unitsScreen = (PreferenceScreen) findPreference("units_screen");
		}

		if (aboutScreen == null) {
			aboutScreen = (PreferenceScreen) findPreference("app_about");
		}
		
		if (consentScreen == null) {
			consentScreen = (PreferenceScreen) findPreference("consentAnswer");
		}
		 
		// The three list preferences are read here and are given their entries and values further
		// down.
		if (updateIntervalPref == null) {
			updateIntervalPref = (ListPreference) findPreference("update_interval");
		}

		if (languagePref == null) {
			languagePref = (ListPreference) findPreference("app_language");
		}

		if (datePref == null) {
			datePref = (ListPreference) findPreference("date_format");
		}

		if (use24HrsPref == null) {
			use24HrsPref = (AdvCheckBoxPreference) findPreference("use_24_hrs_format");
		}

		if (removeLeadingZeroPref == null) {
			removeLeadingZeroPref = (AdvCheckBoxPreference) findPreference("remove_leading_zero");
		}

		if (autoLocationPref == null) {
			autoLocationPref = (AdvCheckBoxPreference) findPreference("auto_location");
		}

		if (setLocationScreen == null) {
			setLocationScreen = (PreferenceScreen) findPreference("set_location");
		}

		if (wifiOnlyUpdatesPref == null) {
			wifiOnlyUpdatesPref = (AdvCheckBoxPreference) findPreference("wifi_only_updates");
		}

		if (updateOnStartupPref == null) {
			updateOnStartupPref = (AdvCheckBoxPreference) findPreference("update_on_startup");
		}

		if (showTempInStatusbarPref == null) {
			showTempInStatusbarPref = (AdvCheckBoxPreference) findPreference("show_temp_in_statusbar");
		}


		// Category lookups; their titles are replaced later from their own title resource ids.
		if (locationCategory == null) {
			locationCategory = (AdvPreferenceCategory) findPreference("location_cat");
		}

		if (updatesCategory == null) {
			updatesCategory = (AdvPreferenceCategory) findPreference("updates_cat");
		}

		if (unitsCategory == null) {
			unitsCategory = (AdvPreferenceCategory) findPreference("units_cat");
		}

		if (statusbarCategory == null) {
			statusbarCategory = (AdvPreferenceCategory) findPreference("statusbar_cat");
		}

		if (displayCategory == null) {
			displayCategory = (AdvPreferenceCategory) findPreference("display_settings");
		}

		
		if (aboutCategory == null) {
			aboutCategory = (AdvPreferenceCategory) findPreference("about_cat");
		}

		if (widgetCategory == null){
			widgetCategory = (AdvPreferenceCategory) findPreference("widget_cat");
		}

		if (widgetSettingsScreen == null){
			widgetSettingsScreen = (PreferenceScreen) findPreference("widget_settings");
		}
		
		if (alertCategory == null) {
			alertCategory = (AdvPreferenceCategory) findPreference("alert_cat");
		}

		if (consentCategory == null) {
			consentCategory = (AdvPreferenceCategory) findPreference("consent_cat");
		}
		
		  
		// Alert preferences, whose titles and summaries are set in the alert block below.
		if (enableAlertPref == null) {
			enableAlertPref = (AdvCheckBoxPreference) findPreference("enableAlert");
		}

		if (enableSoundAlertPref == null) {
			enableSoundAlertPref = (AdvCheckBoxPreference) findPreference("enableSoundAlert");
		}
		
		if (selectSoundScreen == null) {
			selectSoundScreen = (PreferenceScreen) findPreference("select_sound");
		}
		
		if (enableVibrationAlertPref == null) {
			enableVibrationAlertPref = (AdvCheckBoxPreference) findPreference("enableVibrationAlert");
		}
		
		if (alertConditionsScreen == null) {
			alertConditionsScreen = (PreferenceScreen) findPreference("alert_conditions");
		}
		

		// prefs holds its listeners weakly, so the screen keeps this one in a field for its life.
		prefsListener = new PrefsChangeListener(this, 0);
		// The listener code 0 is passed through to PrefsChangeListener, which receives every
		// change to prefs while registered.
		this.prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		

					// Each screen gets its own code from 0 to 6, and the listener uses that code
					// to tell which screen was tapped; none of these fields is null-checked, so a
					// key missing from the XML ends onCreate with an exception.
					unitsScreen.setOnPreferenceClickListener(new MainPrefClickListener(this, 0));
	                widgetSettingsScreen.setOnPreferenceClickListener(new MainPrefClickListener(this, 1));
	                setLocationScreen.setOnPreferenceClickListener(new MainPrefClickListener(this, 2));
	                aboutScreen.setOnPreferenceClickListener(new MainPrefClickListener(this, 3));

	                alertConditionsScreen.setOnPreferenceClickListener(new MainPrefClickListener(this, 4));
	                selectSoundScreen.setOnPreferenceClickListener(new MainPrefClickListener(this, 5));
	                consentScreen.setOnPreferenceClickListener(new MainPrefClickListener(this, 6));
	                
	                // First-run block: with no stored app_version it records the version, reads
	                // the device's 24-hour clock setting through CalendarHelper, stores it under
	                // use_24_hrs_format and checks the box to match; later runs skip all of it,
	                // and any exception is swallowed so the screen still opens.
	                try {
	    				if (units.preferences.getString("app_version", null) == null) {
	    					units.putString("app_version", "1.2.2.8");
	    					CalendarHelper idf = new CalendarHelper(getApplicationContext(), 1);
	    					boolean use24Hours = idf.use24HourClock();
	    					SharedPreferences.Editor editor = units.preferences.edit();
	    					editor.putBoolean("use_24_hrs_format", use24Hours);
	    					// apply() writes asynchronously; the checkbox is set directly on the
	    					// next line rather than waiting for the write.
	    					editor.apply();
	    					use24HrsPref.setChecked(idf.use24HourClock());
	    				}
	    			} catch (Exception e) {
	    			}
	                
	             
		// Titles are re-read through strings from each preference's own title resource id, so the
		// screen follows the app's language lookup rather than the resources the XML was inflated
		// with.
		unitsScreen.setTitle(strings.getString2(unitsScreen.getTitleRes()));
		aboutScreen.setTitle(strings.getString2(aboutScreen.getTitleRes()));     
		a.e(use24HrsPref, strings); 
		a.e(removeLeadingZeroPref, strings); 
		a.e(autoLocationPref, strings);
		setLocationScreen.setTitle(strings.getString2(setLocationScreen.getTitleRes()));
		a.e(wifiOnlyUpdatesPref, strings);
		a.e(updateOnStartupPref, strings);
		a.e(showTempInStatusbarPref, strings);

	
		// Category titles get the same treatment as the screens above.
		locationCategory.setTitle(strings.getString2(locationCategory.getTitleRes()));
		updatesCategory.setTitle(strings.getString2(updatesCategory.getTitleRes()));
		unitsCategory.setTitle(strings.getString2(unitsCategory.getTitleRes()));
		statusbarCategory.setTitle(strings.getString2(statusbarCategory.getTitleRes()));
		displayCategory.setTitle(strings.getString2(displayCategory.getTitleRes()));
		aboutCategory.setTitle(strings.getString2(aboutCategory.getTitleRes()));
		widgetCategory.setTitle(strings.getString2(widgetCategory.getTitleRes()));
		widgetSettingsScreen.setTitle(strings.getString2(widgetSettingsScreen.getTitleRes()));
		alertCategory.setTitle(strings.getString2(alertCategory.getTitleRes()));
		consentCategory.setTitle(strings.getString2(consentCategory.getTitleRes()));
		
		
		
		a.e(enableAlertPref, strings);     
		a.e(enableSoundAlertPref, strings); 
		selectSoundScreen.setTitle(strings.getString2(selectSoundScreen.getTitleRes())); 
		a.e(enableVibrationAlertPref, strings); 
		alertConditionsScreen.setTitle(strings.getString2(alertConditionsScreen.getTitleRes())); 
		
 
		
		
		// Entries and entry values come from paired arrays; ListPreference matches a stored value
		// to its label by index, so each pair must keep the same length and order.
		if (languagePref != null) {
			languagePref.setTitle(strings.getString2(languagePref.getTitleRes()));
			languagePref.setEntries(strings.getStringArray2(R.array.prefs_language_names));
			languagePref.setEntryValues(strings.getStringArray2(R.array.prefs_language_codes));
			languagePref.setDialogTitle(strings.getString2(R.string.app_language_dialog_title));
			languagePref.setNegativeButtonText(strings.getString2(R.string.app_cancel));
		}

		if (updateIntervalPref != null) {
			updateIntervalPref.setTitle(strings.getString2(updateIntervalPref.getTitleRes()));
			updateIntervalPref.setEntries(strings.getStringArray2(R.array.prefs_update_interval_names));
			updateIntervalPref.setEntryValues(strings.getStringArray2(R.array.prefs_update_interval_values));
			updateIntervalPref.setDialogTitle(strings.getString2(R.string.update_interval_dialog_title));
			updateIntervalPref.setNegativeButtonText(strings.getString2(R.string.app_cancel));
		}

		if (datePref != null) {
			datePref.setTitle(strings.getString2(datePref.getTitleRes()));
			datePref.setEntries(strings.getStringArray2(R.array.prefs_date_format_values));
			datePref.setEntryValues(strings.getStringArray2(R.array.prefs_date_format_codes));
			datePref.setDialogTitle(strings.getString2(R.string.date_format_dialog_title));
			datePref.setNegativeButtonText(strings.getString2(R.string.app_cancel));
		}


		// Static summaries; updateSummaries below replaces those of the interval, language and
		// date lists and the location screen with their current values.
		aboutScreen.setSummary(strings.getString2(R.string.app_about_summary));
		unitsScreen.setSummary(strings.getString2(R.string.units_title));
		updateIntervalPref.setSummary(strings.getString2(R.string.update_interval_summary));
		languagePref.setSummary(strings.getString2(R.string.app_language_summary));
		datePref.setSummary(strings.getString2(R.string.date_format_summary));
		use24HrsPref.setSummary(strings.getString2(R.string.use_24_hrs_format_summary));
		removeLeadingZeroPref.setSummary(strings.getString2(R.string.remove_leading_zero_summary));
		autoLocationPref.setSummary(strings.getString2(R.string.auto_location_summary));
		setLocationScreen.setSummary(strings.getString2(R.string.set_location_dialog_title));
		wifiOnlyUpdatesPref.setSummary(strings.getString2(R.string.wifi_only_updates_summary));
		updateOnStartupPref.setSummary(strings.getString2(R.string.update_on_startup_summary));
		showTempInStatusbarPref.setSummary(strings.getString2(R.string.show_temp_in_statusbar_summary));

		enableAlertPref.setSummary(strings.getString2(R.string.enable_alert_summary));
		enableSoundAlertPref.setSummary(strings.getString2(R.string.enable_sound_alert_summary));
		enableVibrationAlertPref.setSummary(strings.getString2(R.string.enable_vibration_alert_summary));
		alertConditionsScreen.setSummary(strings.getString2(R.string.alert_dialog_title));
		 

		// Runs after the static summaries so that the live values win; the about summary is then
		// replaced again with the version text.
		updateSummaries();
		aboutScreen.setSummary(strings.getString2(R.string.app_version) +": 1.2.2.8");
		
			// i and index move in step, so the loop is a straight copy by position: labels[0] gets
			// the string named "cloudy", labels[19] the one named "smoke".
			String[] keys = CONDITION_KEYS;
			int index = 0;
			for (int i = 0; i < 20; i++) {
				String label = strings.getStringByName(keys[i]);
				int i2 = index + 1;
				this.labels[index] = label;
				index = i2;
			}
			
			
		// titleView comes from the parent activity; it shows the localized settings title.
		titleView.setText(strings.getString2(R.string.app_settings));
	}
	
	
	/**
	 * Puts the current stored value of each setting into its summary; pref only holds whichever
	 * list is being handled.
	 */
	public final void updateSummaries() {
		ListPreference pref = null;
		try {
			if (updateIntervalPref != null) {
				pref = updateIntervalPref;
				// The stored interval string (default "30") is parsed and turned back into a
				// string before lookup, so "60" becomes 60 and then "60", which getLocalizedString
				// matches in the value array to show the name at that index; a non-numeric value
				// throws and lands in the catch below.
				String interval = units.preferences.getString("update_interval", "30");
				int index = Integer.parseInt(interval);
				pref.setSummary(strings.getLocalizedString(R.array.prefs_update_interval_names, R.array.prefs_update_interval_values, String.valueOf(index)));
			}
			if (languagePref != null) {
				pref = languagePref;
				// The device locale's language code serves as the default when no language was
				// chosen, e.g. "en".
				String langCode = Locale.getDefault().getLanguage();
				String language2 = units.preferences.getString("app_language", langCode);
				pref.setSummary(strings.getLocalizedString(R.array.prefs_language_names, R.array.prefs_language_codes, language2));
			}
			
			if (datePref != null) {
				pref = datePref;
				// Formats the current time, in the default time zone, with the stored date
				// pattern, so the summary shows today's date as a sample of the chosen format.
				String currentDateString = new TimeFormatter(getApplicationContext(), new Date().getTime(), TimeZone.getDefault()).formatPattern(units.getDateFormat());
				pref.setSummary(currentDateString);
			}
			
			// The first saved city gives the location summary; with no cities the summary stays as
			// set in onCreate.
			if (SettingsStore.getInstance().cityWeathers.size() > 0 && setLocationScreen != null) {
				setLocationScreen.setSummary(SettingsStore.getInstance().cityWeathers.get(0).getLocationName());
			}
		} catch (Exception e) {
			// Returning here also skips the sound summary below, so one failed lookup above leaves
			// it unset.
			Log.e("devex_PrefeActivity", e.getMessage(), e);
			return;
		}
		
		
		// An empty alert_sound_title means no sound was picked yet, so the default notification
		// ringtone's title is shown; otherwise the stored title is. The default ringtone is looked
		// up first in both cases, so any failure there leaves the summary unchanged.
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(this, notification);
			String nRingtone = r.getTitle(this);
			if(units.preferences.getString("alert_sound_title", "").equals("")){
				if (selectSoundScreen != null) {
					selectSoundScreen.setSummary( nRingtone);
				}
				
			}else{
				if (selectSoundScreen != null) {
					selectSoundScreen.setSummary(units.preferences.getString("alert_sound_title", ""));
				}
			}
		} catch (Exception e) {
		}
	}
	

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
       
    	super.onActivityResult(requestCode, resultCode, intent);
        // 80 is the ringtone request code and -1 is Activity.RESULT_OK; a cancelled picker or
        // missing data is ignored.
        if (requestCode == 80 && resultCode == -1 && intent != null) { // requestCode == 80  Ringtone Requested
            try {
                // The picked URI comes from the ringtone picker's PICKED_URI extra; any failure in
                // the title lookup goes to the outer catch before anything is stored.
                Uri uri = (Uri) intent.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
                String title = RingtoneManager.getRingtone(this, uri).getTitle(this);
                // The URI's own path is the first choice, and it is replaced if the media store
                // gives a file path.
                String ringtonePath = "";
				try {
					ringtonePath = uri.getPath();
				}catch (Exception e) {
				}
				try {
					String dataPath = null;
					try {
						// MediaStore's DATA column is the generic _data column, queried here only
						// to get a file path for the sound.
						String[] proj = {MediaStore.Images.Media.DATA};
						Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
						if (cursor != null) {
							// Reads only the first row; an empty cursor gives null, and the cursor
							// is closed as soon as it is read.
							String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(proj[0])) : null;
							cursor.close();
							dataPath = path;
						}
					} catch (IllegalArgumentException e) {
					}
					// Preference order: media store path, then URI path, then "" if both are null,
					// so select_sound never stores null.
					if (dataPath != null) {
						ringtonePath = dataPath;
					} else if (ringtonePath == null) {
						ringtonePath = "";
					}

				} catch (Exception e) {
					ringtonePath = "";
				}
				// Path and title are saved together; the title is what updateSummaries shows
				// later.
				units.putString("select_sound", ringtonePath);
                units.putString("alert_sound_title", title);                
                selectSoundScreen.setSummary(title);

            } catch (Exception e) {
                Log.e("RingtoneManager", "",e );
            }
        }



    }
}

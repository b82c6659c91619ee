/*
 * Lists the user's saved cities from SettingsStore and lets them add, edit, reorder and remove
 * entries. onCreate inflates the main layout from a stub and the empty-state layout from a nested
 * stub, wires the save button, reads the operation extra, fills the list and registers a receiver
 * for time broadcasts. Data callbacks may arrive off the main thread, so each posts a
 * LocationsTask with its own code to the UI thread. When the activity finishes, onDestroy
 * unregisters the receiver and observer and, for operations 2 and 3, restarts the main screen.
 */
package com.drabeto.weatheradvanced.view;

import app.messaging.SettingsStore;

import com.drabeto.weatheradvanced.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.forecast.db.CityWeather;

import app.weather.ui.LocationsTask;
import app.weather.ui.LocationsClickListener;
import app.weather.ui.LocationsDialogListener;
import app.weather.ui.ItemCountObserver;
import app.weather.ui.LocationsReceiver;
import app.weather.ui.LocationsAdapter;
import app.weather.ui.ManageLocationsTouchCallback;
import app.weather.ui.BaseAdActivity;

import callbacks.DragCallback;

public class ManageLocationsActivity extends BaseAdActivity implements DragCallback {

    public EditText locationInput;
    public TextView titleView;
    public TextView countView;
    public TextView emptyTitleView;
    public TextView emptyMessageView;
    public TextView hintView;
    public RecyclerView locationsRecycler;
    public Button saveButton;
    public LinearLayout inputContainer;
    public LinearLayout emptyContainer;
    /**
     * Set to 0 in the static block; an operation equal to it puts focus in the input field.
     */
    public static final int initialOperation;
    /**
     * editIndex and editedLocation are set together by startEditing.
     */
    public int editIndex;
    public CityWeather editedLocation;
    public ViewStub emptyStub;
    public ViewStub emptyListStub;
    /**
     * Registered once in onCreate and unregistered in onDestroy only when the activity is
     * finishing.
     */
    public LocationsReceiver locationsReceiver;
    /**
     * Created on the first non-empty fill and registered on the list's current adapter.
     */
    public ItemCountObserver dataObserver;
    /**
     * Starts at -1, so without an operation extra neither the focus step nor the restart on
     * destroy applies.
     */
    public int operation = -1;
    public ItemTouchHelper itemTouchHelper;

    static {
        initialOperation = 0;
    }


    @Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(strings.getString2(R.string.manage_locations_title));
        strings.getString2(2131886286);

        // A ViewStub can be inflated only once, and all views below are found inside the tree it
        // inflates.
        if (emptyStub==null) {emptyStub = findViewById(R.id.emptyLayout);}
        emptyStub.setLayoutResource(R.layout.viewstub_manage_locations);
        View resultToInspect = emptyStub.inflate();

        if (titleView==null) {titleView = resultToInspect.findViewById(R.id.global_title_view);}
        if (locationInput==null) {locationInput = resultToInspect.findViewById(R.id.user_edit);}
        if (saveButton==null) {saveButton = resultToInspect.findViewById(R.id.saveButton);}
        if (hintView==null) {hintView = resultToInspect.findViewById(R.id.hint_text_view);}
        if (countView==null) {countView = resultToInspect.findViewById(R.id.count_text_view);}
        if (inputContainer==null) {inputContainer = resultToInspect.findViewById(R.id.input_container);}
        if (locationsRecycler==null) {locationsRecycler = resultToInspect.findViewById(R.id.locationRecycler);}
        // This stub lives in the first inflated layout, so it can only be found and inflated after
        // that one.
        if (emptyListStub==null) {emptyListStub = resultToInspect.findViewById(R.id.viewstub_empty_list);}

        emptyListStub.setLayoutResource(R.layout.viewstub_empty_list);
        View resultToInspect2 = emptyListStub.inflate();

        if (emptyTitleView==null) {emptyTitleView = resultToInspect2.findViewById(R.id.empty_title_view);}
        if (emptyMessageView==null) {emptyMessageView = resultToInspect2.findViewById(R.id.empty_message_view);}
        if (emptyContainer==null) {emptyContainer = resultToInspect2.findViewById(R.id.empty_container_layout);}


        // The navigation drawer stays shut on this screen.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // backgroundMode must be set before adjustBackground reads it; 0 is used when no theme is
        // stored.
        this.backgroundMode = this.prefStore.preferences.getInt("default_theme", 0);
        adjustBackground();
        this.saveButton.setOnClickListener(new LocationsClickListener(this, 0));

        // An extra without an int value gives initialOperation, which is 0.
        if (getIntent().hasExtra("operation")) {
            this.operation = getIntent().getIntExtra("operation", initialOperation);
        }

        if (this.operation == initialOperation) {
            this.locationInput.requestFocus();
        }
        this.titleView.setText(strings.getString2(R.string.app_update_all));
        this.locationInput.setHint(strings.getString2(R.string.app_tap_location_add));
        this.saveButton.setText(strings.getString2(R.string.app_save));
        this.hintView.setText(strings.getString2(R.string.app_swipe_remove));
        // Runs after the texts are set and before the receiver is registered; it also starts
        // editing when a valid PageIndex extra is present.
        fillLocationList();
        this.toolbarTitle.setText(strings.getString2(R.string.manage_locations_title));
        // Clears the auto-location change flag each time this screen opens.
        this.prefStore.putBoolean("auto_location_setting_change", false);

        // The null check keeps a second receiver from being registered; TIME_TICK is sent only to
        // receivers registered at runtime, not to ones declared in the manifest.
        try {
            if (this.locationsReceiver == null) {
                this.locationsReceiver = new LocationsReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.TIME_TICK");
                filter.addAction("android.intent.action.TIME_SET");
                filter.addAction("android.intent.action.TIMEZONE_CHANGED");
                // Below API level 34 the platform call is used directly; from 34 on, registration
                // goes through NotificationChannels.registerReceiver.
                if (Build.VERSION.SDK_INT < 34) {
                    registerReceiver(this.locationsReceiver, filter);
                } else  {
                    weather.NotificationChannels.registerReceiver(this, this.locationsReceiver, filter);
                }

            }
        } catch (Exception e) {
            Log.e("devex_LocationAdapter", e.getMessage(), e);
        }
    }



    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from request 100 is passed on to whoever started this activity.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when the activity is really closing, not when it is recreated.
        if (isFinishing()) {
            try {
                if (this.locationsReceiver != null) {
                    unregisterReceiver(this.locationsReceiver);
                    this.locationsReceiver = null;
                }
                if (this.dataObserver != null && this.locationsRecycler.getAdapter() != null) {
                    this.locationsRecycler.getAdapter().unregisterAdapterDataObserver(this.dataObserver);
                }
                // After operations 2 and 3 the main page is reopened at the first city.
                if (operation == 2 || operation == 3) {
                    openMainPage(0);
                }
            } catch (Exception e) {
                Log.e("devex_LocationAdapter", e.getMessage(), e);
            }
        }
    }

    /**
     * Shows a yes/cancel dialog whose buttons go to LocationsDialogListener with codes 0 and 1; it
     * is not shown once the activity is finishing, since a dialog on a finishing window can fail
     * to attach.
     */
    public final void showMessageDialog(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strings.getString2(resId) + "\n").setCancelable(true).setPositiveButton(strings.getString2(R.string.yes), new LocationsDialogListener(this, 0));
        builder.setNegativeButton(strings.getString2(R.string.app_cancel), new LocationsDialogListener(this, 1));
        AlertDialog alert = builder.create();
        if (!isFinishing()) {
            alert.show();
        }
    }

    @Override
    public final void onListLoaded(List list) {
        super.onListLoaded(list);
        runOnUiThread(new LocationsTask(this, 3));
    }

    @Override
    public final void onCountLoaded(int count) {
        runOnUiThread(new LocationsTask(this, count, 4));
    }

    @Override
    public final void onUpdated() {
        runOnUiThread(new LocationsTask(this, 2));
    }

    @Override
    public final void onComplete(long locationId) {
        super.onComplete(locationId);
        runOnUiThread(new LocationsTask(this, 1));
    }


    /**
     * Loads the city's name into the input and remembers which entry is being edited, so a later
     * save can replace it instead of adding a new one.
     */
    public final void startEditing(CityWeather city, int index) {
        this.locationInput.setText(city.getLocationName());
        this.editIndex = index;
        this.editedLocation = city;
        this.locationInput.requestFocus();
        // Start and end are both the text length, which puts the cursor after the last character.
        this.locationInput.setSelection(this.locationInput.getText().length(), this.locationInput.getText().length());
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
            if (imm != null) {
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT; the keyboard request is best-effort,
                // and failures are ignored.
                imm.showSoftInput(this.locationInput, 1);
            }
        } catch (Exception e) {
        }
    }




  	/**
  	 * With cities saved it shows the list with a new adapter; with none it shows the empty stub,
  	 * whose container opens LocationsClickListener with code 1.
  	 */
  	public final void fillLocationList() {
		List<CityWeather> citiesList = SettingsStore.getInstance().cityWeathers;
		try{
			if(citiesList != null && citiesList.size() > 0){
				try{
					emptyListStub.setVisibility(View.GONE);
					hintView.setVisibility(View.VISIBLE);
					locationsRecycler.setVisibility(View.VISIBLE);
					locationsRecycler.setHasFixedSize(true);
					locationsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
					LocationsAdapter adapter = new LocationsAdapter(this, this);
					locationsRecycler.setAdapter(adapter);
					ManageLocationsTouchCallback callback = new ManageLocationsTouchCallback(adapter);
					// The touch helper is attached only once; a later call reuses it, and its
					// callback acts on the adapter the list has at the time.
					if (this.itemTouchHelper==null) {
						this.itemTouchHelper = new ItemTouchHelper(callback);
						this.itemTouchHelper.attachToRecyclerView(this.locationsRecycler);
					}
					// Shows the adapter's item count against 10, e.g. "3 / 10" for three cities.
					countView.setText(adapter.getItemCount()+" / 10");
					if (this.dataObserver == null) {
						this.dataObserver = new ItemCountObserver(this, adapter);
					}
					
					// Registers the observer on the adapter just set, so the count can follow
					// changes to the list.
					if (this.locationsRecycler.getAdapter() != null) {
						this.locationsRecycler.getAdapter().registerAdapterDataObserver(this.dataObserver);
					}
				}catch(Exception e){
					Log.e("devex_fillLocationList",e.getMessage(), e);
				}
			}
			else{
				locationsRecycler.setVisibility(View.GONE);
				hintView.setVisibility(View.GONE);
				emptyListStub.setVisibility(View.VISIBLE);

				emptyTitleView.setText(strings.getString2(2131886134));
				emptyMessageView.setText(strings.getString2(R.string.auto_location_summary));

				emptyContainer.setOnClickListener(new LocationsClickListener(this, 1));
			}
		}catch(Exception e){
			Log.e("devex_fillLocationList",e.getMessage(), e);
		}
		// PageIndex must fall within the list: with two cities, 0 and 1 start editing while 2 or
		// -1 are ignored.
		int pageIndex = getIntent().getIntExtra("PageIndex", 0);
		if (getIntent().hasExtra("PageIndex") && citiesList != null && pageIndex >= 0 && pageIndex < citiesList.size()) {
    		// The city at the PageIndex extra is edited.
    		startEditing(
					SettingsStore.getInstance().cityWeathers.get(getIntent().getIntExtra("PageIndex", 0)),
					getIntent().getIntExtra("PageIndex", 0));
		}
	}


    /**
     * Closes any progress display first, then starts MainActivity in this app's package on
     * cityIndex.
     */
    public final void openMainPage(int cityIndex) {
        try {
            dismissProgress();
            Intent homePageIntent = new Intent(getApplicationContext(), MainActivity.class);
            homePageIntent.setPackage("com.drabeto.weatheradvanced");
            // This starts a fresh main task with no update, at cityIndex.
            homePageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            homePageIntent.putExtra("PageIndex", cityIndex);
            homePageIntent.putExtra("noUpdate", true);
            startActivity(homePageIntent);
        } catch (Exception e) {
            Log.e("devex_rebuildViewPager", e.getMessage(), e);
        }
    }

    /**
     * Sets a new adapter so the list is rebuilt from the current city data.
     */
    public final void refreshAdapter() {
        LocationsAdapter adapter = new LocationsAdapter(this, this);
        this.locationsRecycler.setAdapter(adapter);
    }
}

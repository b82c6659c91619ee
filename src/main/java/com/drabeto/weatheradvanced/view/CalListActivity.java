/*
 * Opens a list screen for calendars. Its layout is inflated into the base activity's stub, the
 * titles are set, and a message is shown while a CalendarLoaderTask, given this activity, runs on
 * a new thread. The calendars list and the view fields are public and left empty here.
 */
package com.drabeto.weatheradvanced.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

import app.weather.ui.BaseAdActivity;
import app.weather.ui.CalendarLoaderTask;

public class CalListActivity extends BaseAdActivity {
    public static final int DEFAULT_VALUE = 0;
    public ArrayList calendars;
    public ListView calendarList;
    public LinearLayout listContainer;

    public ViewStub contentStub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (contentStub == null)
            contentStub = this.findViewById(2131296704);
        contentStub.setLayoutResource(2131492893);
        View contentView = contentStub.inflate();

        if (calendarList == null)
            calendarList = (ListView) contentView.findViewById(2131296690);
        if (listContainer == null)
            listContainer = (LinearLayout) contentView.findViewById(2131296689);

        setTitle(strings.getString2(2131886216));
        strings.getString2(2131886215);
        toolbarTitle.setText(strings.getString2(2131886216));
        showMessage(2131886281);
        // The loader starts before the drawer is locked, so it may already be running when the
        // lock is applied.
        Thread thread = new Thread(new CalendarLoaderTask(this, 0));
        thread.start();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}

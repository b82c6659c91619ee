/*
 * Opens a list screen. Its layout is inflated into the base activity's stub, and its toolbar and
 * window title are set according to whether the launching intent carries an isClockApp extra. It
 * locks the drawer, shows a message, and starts an AppListLoader, given this activity, on a new
 * thread. The apps list, the clockApp flag and the view fields are public and start empty apart
 * from clockApp.
 */
package com.drabeto.weatheradvanced.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

import app.weather.ui.AppListLoader;
import app.weather.ui.BaseAdActivity;

public class AppListActivity extends BaseAdActivity {
    public static final int DEFAULT_VALUE = 0;
    public ArrayList apps;
    public boolean clockApp = true;
    public ListView appListView;
    public LinearLayout listContainer;

    public ViewStub contentStub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (contentStub == null)
            contentStub = this.findViewById(2131296704);
        contentStub.setLayoutResource(2131492892);
        View contentView = contentStub.inflate();

        if (appListView == null)
            appListView = (ListView) contentView.findViewById(2131296690);
        if (listContainer == null)
            listContainer = (LinearLayout) contentView.findViewById(2131296689);

        // Only the presence of the extra counts, not its value. clockApp records which of the two
        // cases ran.
        if (getIntent().hasExtra("isClockApp"))
        {
            clockApp = true;
            toolbarTitle.setText(strings.getString2(2131886475));
            this.setTitle(strings.getString2(2131886475));
            strings.getString2(2131886476);
        }
        else
        {
            clockApp = false;
            toolbarTitle.setText(strings.getString2(2131886473));
            this.setTitle(strings.getString2(2131886473));
            strings.getString2(2131886474);
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        this.showMessage(2131886281);
        // The loader runs on its own thread, so onCreate returns before it finishes. Any change it
        // makes to views has to be posted back to the main thread.
        Thread thread = new Thread(new AppListLoader(this, 0));
        thread.start();
    }
}

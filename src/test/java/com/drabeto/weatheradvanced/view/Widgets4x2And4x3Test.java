/*
 * Runs every 4x2 and 4x3 widget provider through a shared WidgetRig, which holds the app, the
 * widget manager, the placed widget id and fake calendar events. Each test builds a rig from a
 * provider instance and its layout, then calls checkCityJobs with any extra texts that layout must
 * show; some tests also call checkEnforce. The database is closed after each test so the next one
 * starts fresh.
 */
package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.ImageView;

import com.drabeto.weatheradvanced.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 4x2 and 4x3 home-screen widgets, placed under Robolectric's AppWidgetManager. */
@RunWith(RobolectricTestRunner.class)
public class Widgets4x2And4x3Test {

    @After
    public void closeDatabase() throws Exception {
        WidgetRig.closeDatabase();
    }

    @Test
    public void widget4x2() throws Exception {
        WidgetRig rig = new WidgetRig(new Widget4x2(), R.layout.widget_4x2);
        rig.checkCityJobs();
        rig.checkEnforce();
        // The condition icon has a size of its own, so its wrap_content view shows it.
        ImageView icon = shadowOf(rig.manager).getViewFor(rig.widgetId).findViewById(R.id.widget_condition_icon);
        // An intrinsic width above zero shows that a real drawable, not an empty one, was set on
        // the view.
        assertTrue(icon.getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void widget4x2Cal() throws Exception {
        // The calendar variants expect both fake event titles on the widget.
        new WidgetRig(new Widget4x2Cal(), R.layout.widget_4x2_cal).checkCityJobs("Dentist", "Concert");
    }

    @Test
    public void widget4x2Fct() throws Exception {
        // The forecast variant expects detail lines with cloud cover and humidity drawn from the
        // rig's stored city.
        new WidgetRig(new Widget4x2Fct(), R.layout.widget_4x2_fct).checkCityJobs("Cloud cover: 40%", "Humidity: 67%");
    }

    @Test
    public void widget4x2FctCal() throws Exception {
        new WidgetRig(new Widget4x2FctCal(), R.layout.widget_4x2_fct_cal_layout).checkCityJobs("Dentist", "Concert");
    }

    @Test
    public void widget4x2LC() throws Exception {
        new WidgetRig(new Widget4x2LC(), R.layout.widget_4x2_lc).checkCityJobs();
    }

    @Test
    public void widget4x3() throws Exception {
        WidgetRig rig = new WidgetRig(new Widget4x3(), R.layout.w_layout_4_x_3);
        rig.checkCityJobs();
        rig.checkEnforce();
    }

    @Test
    public void widget4x3Cal() throws Exception {
        WidgetRig rig = new WidgetRig(new Widget4x3Cal(), R.layout.widget_4x3_cal);
        rig.checkCityJobs("Dentist", "Concert", "Pressure: 1011.2", "Dew point: -3", "Humidity: 67%");
        rig.checkEnforce();
    }

    @Test
    public void widget4x3LC() throws Exception {
        new WidgetRig(new Widget4x3LC(), R.layout.widget_4x3_lc).checkCityJobs();
    }

    @Test
    public void widget4x3LCCal() throws Exception {
        new WidgetRig(new Widget4x3LCCal(), R.layout.widget_4x3_lc_cal).checkCityJobs("Dentist", "Concert");
    }

    @Test
    public void aChangedCalendarEventRedrawsThePlacedWidgets() throws Exception {
        WidgetRig rig = new WidgetRig(new Widget4x2Cal(), R.layout.widget_4x2_cal);
        // The widget is drawn once before the event title changes, so the later text can only come
        // from a redraw caused by the change notification.
        rig.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        rig.events.first = "Optician";
        // Notifies a change on event 1's URI, as the calendar would after an edit; settle then
        // lets the resulting redraw finish.
        rig.app.getContentResolver().notifyChange(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 1), null);
        rig.settle();
        assertTrue(rig.shows("Optician"));
    }
}

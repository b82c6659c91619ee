/*
 * Handles a calendar row's checkbox. It writes the new state into that row's entry, redraws the
 * list, saves the selection rebuilt from every entry, and then asks the host's preferences to
 * refresh. It needs the adapter's extra to be a SettingsStore and its host to be a
 * CalListActivity, which CalendarLoaderTask sets up.
 */
package app.weather.ui;

import android.widget.CompoundButton;

import calendar.CalendarEventSummary;
import app.messaging.SettingsStore;
import app.text.TextJoiner;

import com.drabeto.weatheradvanced.view.CalListActivity;

import java.util.List;

public final class CalendarCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CalendarMoonAdapter adapter;
    /**
     * Index into adapter.items, fixed when the row is bound; each getView call attaches a fresh
     * listener with the current position.
     */
    public final int position;

    public CalendarCheckListener(CalendarMoonAdapter calendarMoonAdapter, int i) {
        this.adapter = calendarMoonAdapter;
        this.position = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        CalendarMoonAdapter adapter = this.adapter;
        List list = adapter.items;
        ((CalendarEventSummary) list.get(this.position)).selected = isChecked;
        adapter.notifyDataSetChanged();
        // Comma separated ids of all selected calendars
        String str = "";
        for (CalendarEventSummary calendarEventSummary : (List<CalendarEventSummary>) list) {
            if (calendarEventSummary.selected) {
                // Each selected entry adds its id and then a comma, so ids 3 and 7 give "3,7,",
                // and no selection leaves an empty string.
                str = TextJoiner.newBuilder(str).append(calendarEventSummary.id).append(",").toString();
            }
        }
        ((SettingsStore) adapter.extra).putString("event_calendars", str);
        ((CalListActivity) adapter.host).prefStore.requestRefresh(false);
    }
}

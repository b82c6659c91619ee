/*
 * Draws one of two row kinds, fixed by which constructor built the adapter. Mode 0 shows calendars
 * with an account header and a checkbox, using a CalListActivity as host and a SettingsStore in
 * extra. Mode 1 shows one moon-phase row per DayWeather, with extra holding the TimeZone used to
 * format dates. getView picks the branch from mode and swallows or logs failures within a row, so
 * a bad row comes back partly filled.
 */
package app.weather.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import calendar.CalendarEventSummary;
import app.forecast.db.DayWeather;
import app.messaging.SettingsStore;

import com.drabeto.weatheradvanced.view.CalListActivity;

import java.util.List;
import java.util.TimeZone;

import weather.TimeFormatter;

public final class CalendarMoonAdapter extends ArrayAdapter {
    public final int mode;
    public int layoutResId;
    public List items;
    public BaseAdActivity host;
    /**
     * Holds a SettingsStore in mode 0 and a TimeZone in mode 1; each getView branch casts it to
     * its own type.
     */
    public Object extra;

    /**
     * Leaves host, layoutResId, items and extra unset; the caller must assign them before the list
     * draws, as CalendarLoaderTask does, because getView dereferences host outside its try block.
     */
    public CalendarMoonAdapter(Context context, int i, List list) {
        super(context, i, list);
        this.mode = 0;
    }

    public CalendarMoonAdapter(List list, TimeZone timeZone, Activity activity) {
        super(activity, 2131492936, list);
        this.mode = 1;
        this.layoutResId = 2131492936;
        this.items = list;
        this.host = (BaseAdActivity) activity;
        this.extra = timeZone;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        switch (this.mode) {
            case 0:
                List objList = this.items;
                CalListActivity calListActivity = (CalListActivity) this.host;
                if (view == null) {
                    rowView = calListActivity.getLayoutInflater().inflate(layoutResId, null, true);
                } else {
                    rowView = view;
                }
                try {
                    TextView textView = (TextView) rowView.findViewById(2131297026);
                    TextView textView2 = (TextView) rowView.findViewById(2131297025);
                    ImageView imageView = (ImageView) rowView.findViewById(2131296638);
                    CheckBox checkBox = (CheckBox) rowView.findViewById(2131296414);
                    textView.setText(" - " + ((CalendarEventSummary) objList.get(i)).displayName);
                    textView2.setText(((CalendarEventSummary) objList.get(i)).accountName);
                    // The account header is shown only on the first calendar of each account
                    if (i <= 0 || !((CalendarEventSummary) objList.get(i - 1)).accountName.equalsIgnoreCase(((CalendarEventSummary) objList.get(i)).accountName)) {
                        textView2.setVisibility(View.VISIBLE);
                    } else {
                        textView2.setVisibility(View.GONE);
                    }
                    try {
                        imageView.setImageDrawable(calListActivity.getResources().getDrawable(android.R.drawable.ic_menu_my_calendar));
                    } catch (Exception e) {
                    }
                    // The listener is attached before setChecked, so rebinding a recycled box
                    // whose state differs fires CalendarCheckListener with this item's stored
                    // flag, which writes back the same value and saves the selection again.
                    checkBox.setOnCheckedChangeListener(new CalendarCheckListener(this, i));
                    checkBox.setChecked(((CalendarEventSummary) objList.get(i)).selected);
                } catch (Exception e) {
                }
                return rowView;
            default:
                TimeZone timeZone = (TimeZone) this.extra;
                List list = this.items;
                BaseAdActivity baseAdActivity = this.host;
                if (view == null) {
                    rowView = baseAdActivity.getLayoutInflater().inflate(layoutResId, null, true);
                } else {
                    rowView = view;
                }
                try {
                    TextView textView3 = (TextView) rowView.findViewById(2131296452);
                    TextView textView4 = (TextView) rowView.findViewById(2131296843);
                    ImageView imageView2 = (ImageView) rowView.findViewById(2131296752);
                    TextView textView5 = (TextView) rowView.findViewById(2131296751);
                    TextView textView6 = (TextView) rowView.findViewById(2131296628);
                    // DayWeather time is in seconds and is scaled to milliseconds for
                    // TimeFormatter.
                    TimeFormatter timeFormatter = new TimeFormatter(baseAdActivity.getApplicationContext(), ((DayWeather) list.get(i)).getTime() * 1000L, timeZone);
                    String formatPattern = timeFormatter.formatPattern(baseAdActivity.prefStore.getDateFormat());
                    // The first row shows the current time while it is less than a day old
                    if (i == 0 && System.currentTimeMillis() / 1000L - ((DayWeather) list.get(0)).getTime() < 3600 * 24) {
                        timeFormatter = new TimeFormatter(baseAdActivity.getApplicationContext(), System.currentTimeMillis(), timeZone);
                        formatPattern = timeFormatter.formatTime();
                    }
                    textView3.setText(formatPattern);
                    // The moon figures come from the formatter's calendar, so they follow
                    // whichever instant was chosen above.
                    SettingsStore moonInfo = new SettingsStore(baseAdActivity.getApplicationContext(), timeFormatter.calendar);
                    String phaseName = moonInfo.getMoonPhaseName();
                    int phaseIcon = moonInfo.getMoonPhaseIcon();
                    String illumination = baseAdActivity.strings.getString2(2131886275) + ": " + moonInfo.getIllumination() + "%";
                    String detail = baseAdActivity.strings.getString2(2131886117) + ": " + moonInfo.getDetailText();
                    textView4.setText(phaseName);
                    imageView2.setImageResource(phaseIcon);
                    textView6.setText(illumination);
                    textView5.setText(detail);
                } catch (Exception e2) {
                    Log.e("wxapp_moonAdapter", e2.getMessage(), e2);
                }
        }

        // Only mode 1 reaches this line; mode 0 returns inside its own case.
        return rowView;
    }
}

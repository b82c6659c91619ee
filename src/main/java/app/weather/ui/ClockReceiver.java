/*
 * Broadcast receiver that refreshes a clock display. On each broadcast it formats the current time
 * in a fixed time zone and writes it into two text views. The fragment's context is read when the
 * broadcast arrives, not when the receiver is built.
 */
package app.weather.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import java.util.Date;
import java.util.TimeZone;

import weather.TimeFormatter;

public final class ClockReceiver extends BroadcastReceiver {
    public final WeatherPageFragment holder;
    public final TimeZone timeZone;
    public final TextView timeView;
    public final TextView dateView;

    public ClockReceiver(WeatherPageFragment holder, TimeZone timeZone, TextView timeView, TextView dateView) {
        super();
        this.holder = holder;
        this.timeZone = timeZone;
        this.timeView = timeView;
        this.dateView = dateView;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // A new formatter is built for each broadcast from the current wall-clock time.
            // timeView gets the time without its AM/PM marker, and dateView gets the marker alone.
            TimeFormatter formatter = new TimeFormatter(this.holder.context, new Date().getTime(), this.timeZone);
            this.timeView.setText(formatter.formatTimeWithoutAmPm());
            this.dateView.setText(formatter.getAmPm());
        } catch (Exception exception) {
            Log.e("wxapp_WeatherFragment", exception.getMessage(), exception);
        }
    }
}

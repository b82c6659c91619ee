/*
 * Click handler for the forecast sections of a weather page. It posts two tasks to the activity's
 * uiHandler: a MessageTask for the holder, then an ActivityStarter that opens a detail screen. The
 * handler runs posts in order, so the message task runs before the launch. The tab code selects
 * both the message code and the screen.
 */
package app.weather.ui;

import android.view.View;

public final class ForecastClickListener implements View.OnClickListener {
    /**
     * Tabs 0 and 1 open the moon phase screen (action 2), tab 2 the hourly screen (3), tab 3 the
     * daily screen (0), and any other value the radar (1). The MessageTask codes are 0, 2, 1, 3
     * and 4 in the same order.
     */
    public final int tab;
    public final WeatherPageFragment holder;
    public final boolean expanded;

    public ForecastClickListener(WeatherPageFragment holder, boolean expanded, int tab) {
        this.tab = tab;
        this.holder = holder;
        this.expanded = expanded;
    }

    @Override
    public final void onClick(View view) {
        WeatherPageFragment holder;
        switch (this.tab) {
            case 0:
                holder = this.holder;
                holder.activity.uiHandler.post(new MessageTask(holder, 0));
                BaseAdActivity activity = holder.activity;
                int pageIndex = holder.pageIndex;
                // The theme extra inverts expanded: false gives 1 and true gives 0.
                int theme = !this.expanded ? 1 : 0;
                activity.uiHandler.post(new ActivityStarter(activity, pageIndex, theme, 2));
                return;
            case 1:
                holder = this.holder;
                holder.activity.uiHandler.post(new MessageTask(holder, 2));
                activity = holder.activity;
                pageIndex = holder.pageIndex;
                theme = !this.expanded ? 1 : 0;
                activity.uiHandler.post(new ActivityStarter(activity, pageIndex, theme, 2));
                return;
            case 2:
                holder = this.holder;
                holder.activity.uiHandler.post(new MessageTask(holder, 1));
                activity = holder.activity;
                pageIndex = holder.pageIndex;
                theme = !this.expanded ? 1 : 0;
                activity.uiHandler.post(new ActivityStarter(activity, pageIndex, theme, 3));
                return;
            case 3:
                holder = this.holder;
                holder.activity.uiHandler.post(new MessageTask(holder, 3));
                activity = holder.activity;
                pageIndex = holder.pageIndex;
                theme = !this.expanded ? 1 : 0;
                activity.uiHandler.post(new ActivityStarter(activity, pageIndex, theme, 0));
                return;
            default:
                holder = this.holder;
                holder.activity.uiHandler.post(new MessageTask(holder, 4));
                activity = holder.activity;
                pageIndex = holder.pageIndex;
                theme = !this.expanded ? 1 : 0;
                activity.uiHandler.post(new ActivityStarter(activity, pageIndex, theme, 1));
        }
    }
}

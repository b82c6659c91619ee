/*
 * Switches MainActivity's pull-to-refresh on or off as a forecast list scrolls. The type given at
 * construction names the hosting fragment: 0 for DailyFragment, 1 for HourlyPageFragment and any
 * other value for MoonPageFragment. The fragment passed must match that type, because onScroll
 * casts it to that class and reads its activity field.
 */
package app.weather.ui;

import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drabeto.weatheradvanced.view.MainActivity;

public final class ListScrollListener implements AbsListView.OnScrollListener {
    public final int type;
    public final Fragment fragment;
    /**
     * The list whose first child is measured; DailyFragment passes the same list this listener is
     * attached to.
     */
    public final ListView listView;

    public ListScrollListener(Fragment fragment, ListView listView, int i) {
        this.type = i;
        this.fragment = fragment;
        this.listView = listView;
    }

    private void onScrollStarted(AbsListView absListView, int i) {
    }

    private void onScrollIdle(AbsListView absListView, int i) {
    }

    private void onScrollFinished(AbsListView absListView, int i) {
    }

    // Pull-to-refresh is only enabled while the list is scrolled to its top
    @Override
    public final void onScroll(AbsListView absListView, int i, int i2, int i3) {
        MainActivity activity;
        // The cases differ only in which fragment class they cast to before reaching
        // activity.swipeRefresh.
        switch (this.type) {
            case 0: {
                DailyFragment dailyFragment = (DailyFragment) this.fragment;
                // An empty list counts as top 0, so refresh stays enabled; once the first child
                // has scrolled up by 12 pixels its top is -12 and refresh is disabled.
                int top1 = (absListView == null ||
                        absListView.getChildCount() == 0) ? 0 :
                        listView.getChildAt(0).getTop();
                activity = dailyFragment.activity;
                boolean z2 = (top1 >= 0);
                activity.swipeRefresh.setEnabled(z2);
                return;
            }
            case 1: {
                HourlyPageFragment hourlyPageFragment = (HourlyPageFragment) this.fragment;
                int top2 = (absListView == null ||
                        absListView.getChildCount() == 0) ? 0 :
                        listView.getChildAt(0).getTop();
                activity = hourlyPageFragment.activity;
                boolean z2 = (top2 >= 0);
                activity.swipeRefresh.setEnabled(z2);
                return;
            }
            default: {
                MoonPageFragment moonPageFragment = (MoonPageFragment) this.fragment;
                int top3 = (absListView == null ||
                        absListView.getChildCount() == 0) ? 0 :
                        listView.getChildAt(0).getTop();
                activity = moonPageFragment.activity;
                boolean z2 = (top3 >= 0);
                activity.swipeRefresh.setEnabled(z2);
                return;
            }
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i) {
        switch (this.type) {
        }
    }
}

/*
 * Hierarchy listener that makes each ImageView added to the watched ViewGroup adjust its bounds to
 * keep its drawable's aspect ratio, ignoring other children and all removals.
 */
package app.weather.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class ImageChildListener implements ViewGroup.OnHierarchyChangeListener {
    @Override
    public final void onChildViewAdded(View parent, View v) {
        if (v instanceof ImageView) {
            ((ImageView) v).setAdjustViewBounds(true);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
    }
}

/*
 * Shows app entries as rows with a label, process name, icon and radio button, and keeps one entry
 * marked as chosen. getView binds each row and hands taps on the radio button or the whole row to
 * an ItemClickListener. That listener saves the choice and then calls selectItem to move the mark.
 */
package app.weather.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.messaging.SettingsStore;
import com.drabeto.weatheradvanced.view.AppListActivity;
import model.AppEntry;

import java.util.List;

public final class AppListAdapter extends ArrayAdapter
{
    public AppListActivity activity;
    public int layoutRes;
    public List items;
    public boolean showClockApp;
    public SettingsStore settings;

    /**
     * Clears the flag on every entry and sets it on the one at position, so at most one row shows
     * as checked. notifyDataSetChanged then rebinds the visible rows so their radio buttons follow
     * the flags.
     */
    public final void selectItem(int position)
    {
        List items = this.items;
        for (Object obj : items)
        {
            ((AppEntry) obj).selected = false;
        }
        ((AppEntry) items.get(position)).selected = true;
        notifyDataSetChanged();
        this.activity.prefStore.requestRefresh(false);
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup)
    {
        final List items = this.items;
        View viewT = view;
        // A recycled row is reused as it is; only when none is given is a new one inflated from
        // layoutRes, with no parent.
        if (viewT == null)
        {
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            viewT = layoutInflater.inflate(layoutRes, (ViewGroup) null, true);
        }
        try
        {
            final TextView labelView = (TextView) viewT.findViewById(2131297026);
            final TextView packageView = (TextView) viewT.findViewById(2131297025);
            final ImageView iconView = (ImageView) viewT.findViewById(2131296638);
            final RadioButton button = (RadioButton) viewT.findViewById(2131296873);
            final LinearLayout rowView = (LinearLayout) viewT.findViewById(2131296358);
            labelView.setText(((AppEntry) items.get(position)).label);
            packageView.setText(((AppEntry) items.get(position)).processName);
            iconView.setImageDrawable(((AppEntry) items.get(position)).icon);
            // Both listeners carry the row position, and kinds 0 and 1 take the same path in
            // ItemClickListener, so tapping the button or anywhere on the row has the same effect.
            button.setOnClickListener(new ItemClickListener(this, position, 0));
            rowView.setOnClickListener(new ItemClickListener(this, position, 1));
            button.setChecked(((AppEntry) items.get(position)).selected);
        }
        catch (Exception ex)
        {
        }
        return viewT;
    }

    public AppListAdapter(Context context, final int layoutT, final List itemsT)
    {
        super(context, layoutT, itemsT);
    }
}

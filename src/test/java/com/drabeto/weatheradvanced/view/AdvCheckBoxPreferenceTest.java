/*
 * Checks how AdvCheckBoxPreference binds a hand-built row. The row carries only the framework
 * title, summary and checkbox ids, and onBindView finds those views by id. It then sets their
 * colours from the app's colour resources, which differ between enabled and disabled states, and
 * gives the checkbox a button drawable. A last check compares the app label with the app_name
 * string.
 */
package com.drabeto.weatheradvanced.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import com.drabeto.weatheradvanced.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resource pipeline: the hard-coded ids in AdvCheckBoxPreference resolve from the linked apk. */
@RunWith(RobolectricTestRunner.class)
public class AdvCheckBoxPreferenceTest {

    /**
     * Builds the smallest row onBindView needs. Without any one of these three ids, binding would
     * find nothing to colour.
     */
    private View row(Context context) {
        LinearLayout row = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setId(android.R.id.title);
        TextView summary = new TextView(context);
        summary.setId(android.R.id.summary);
        CheckBox box = new CheckBox(context);
        box.setId(android.R.id.checkbox);
        row.addView(title);
        row.addView(summary);
        row.addView(box);
        return row;
    }

    @Test
    public void bindColoursTheRowByEnabledState() {
        Context context = RuntimeEnvironment.getApplication();
        // A null attribute set gives the preference its defaults, so enabled is true for the first
        // bind.
        AdvCheckBoxPreference preference = new AdvCheckBoxPreference(context, null);
        preference.setTitle("Wifi only");
        View view = row(context);

        // The first bind is enabled, so the title takes pref_title. Colours are compared as
        // resolved ints, not as resource ids.
        preference.onBindView(view);
        TextView title = view.findViewById(android.R.id.title);
        assertEquals(ContextCompat.getColor(context, R.color.pref_title), title.getCurrentTextColor());
        assertEquals("Wifi only", title.getText().toString());
        assertNotNull(((CheckBox) view.findViewById(android.R.id.checkbox)).getButtonDrawable());

        preference.setEnabled(false);
        // The same view is bound again after disabling, which also shows that a second bind
        // overwrites the colours of the first.
        preference.onBindView(view);
        assertEquals(ContextCompat.getColor(context, R.color.pref_title_disabled), title.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(context, R.color.pref_summary_disabled),
                ((TextView) view.findViewById(android.R.id.summary)).getCurrentTextColor());
        // The label loaded through the package manager must equal the app_name string, which ties
        // the manifest's label to that resource.
        assertEquals(context.getString(R.string.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }
}

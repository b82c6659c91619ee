/*
 * Offers only the thirteen fixed colours in COLORS, each as a text row tinted in that colour,
 * where the library's dialog offers a colour wheel. A stored colour outside that list shows no row
 * checked, and OK then stores it unchanged.
 */
package com.flask.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Stand-in for the colour picker preference library, which no registry here serves: a dialog of
 * colour swatches; OK stores the chosen colour as an int under the preference's key.
 * Only the members the app uses: l is the dialog title, n the OK text and m the Cancel text.
 */
public class ColorPickerPreference extends Preference {
    static final int[] COLORS = {Color.WHITE, Color.LTGRAY, Color.GRAY, Color.BLACK, 0x80000000, Color.TRANSPARENT,
            Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    public String l;
    public String m;
    public String n;
    int chosen;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, Color.WHITE);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        chosen = restore ? getPersistedInt(Color.WHITE) : (Integer) defaultValue;
    }

    @Override
    protected void onClick() {
        final int current = getPersistedInt(chosen);
        int checked = -1;
        String[] labels = new String[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            labels[i] = String.format("#%08X", COLORS[i]);
            if (COLORS[i] == current) {
                checked = i;
            }
        }
        chosen = current;
        ArrayAdapter<String> swatches = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setBackgroundColor(COLORS[position]);
                row.setTextColor(Color.alpha(COLORS[position]) > 128 && Color.luminance(COLORS[position]) < 0.5f ? Color.WHITE : Color.BLACK);
                return row;
            }
        };
        new AlertDialog.Builder(getContext())
                .setTitle(l != null ? l : getTitle())
                .setSingleChoiceItems(swatches, checked, (dialog, which) -> chosen = COLORS[which])
                .setPositiveButton(n != null ? n : getContext().getString(android.R.string.ok), (dialog, which) -> {
                    if (callChangeListener(chosen)) {
                        persistInt(chosen);
                    }
                })
                .setNegativeButton(m != null ? m : getContext().getString(android.R.string.cancel), null)
                .show();
    }
}

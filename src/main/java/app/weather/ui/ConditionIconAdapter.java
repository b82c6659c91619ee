/*
 * Supplies the rows of the widget style list dialog. Each row is inflated from layoutResource and
 * takes its text from labels and a fixed drawable chosen by its position. The caller must set
 * activity, layoutResource and labels after construction, as WidgetPrefClickListener does, before
 * the list draws any row.
 */
package app.weather.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.weatheradvanced.R;

/** Adaptador de la lista de estilos de widget: muestra la etiqueta y la imagen de cada estilo. */
public final class ConditionIconAdapter extends ArrayAdapter {

    public Activity activity;

    /** Layout de cada fila. */
    public int layoutResource;

    /** Etiquetas mostradas en cada fila. */
    public String[] labels;

    public ConditionIconAdapter(Context context, int textViewResourceId, Object[] objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Only a null convertView is inflated, and inflating
        // needs activity and layoutResource.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(layoutResource, null, true);

        ImageView image = (ImageView) convertView.findViewById(R.id.Image);
        TextView text = (TextView) convertView.findViewById(R.id.Text);
        text.setText(labels[i]);

        // Positions above 5 set no image here, so such a row shows whatever image its inflated or
        // recycled view already holds.
        switch (i) {
            case 0:
                image.setImageResource(2131231121);
                break;
            case 1:
                image.setImageResource(2131231117);
                break;
            case 2:
                image.setImageResource(2131231119);
                break;
            case 3:
                image.setImageResource(2131231120);
                break;
            case 4:
                image.setImageResource(2131231118);
                break;
            case 5:
                image.setImageResource(2131231122);
                break;
        }

        return convertView;
    }

}

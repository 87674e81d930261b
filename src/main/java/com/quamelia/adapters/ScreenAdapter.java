/*
 * Lists ScreenElements in the platform's one-line row layout, showing each title in the app's list
 * text colour.
 */
package com.quamelia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quamelia.R;
import com.quamelia.entity.ScreenElement;

import java.util.List;

public class ScreenAdapter extends ArrayAdapter<ScreenElement> {

    public ScreenAdapter(Context context, List<ScreenElement> elements) {
        super(context, android.R.layout.simple_list_item_1, elements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 is a bare TextView, so the cast holds; the superclass also reuses
        // convertView and fills in toString(), which the next line replaces with the title.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getTitle());
        row.setTextColor(ContextCompat.getColor(getContext(), R.color.list_view_text_color));
        return row;
    }
}

/*
 * Shows a list of tag strings as TextViews and highlights at most one of them. selectedPosition
 * starts at -1, so no row is highlighted until setSelectPosition is called, and that call redraws
 * the whole list so both the old and the new row update.
 */
package com.ixvivel.ec.ui.tag;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.ixvivel.ec.R;
import com.ixvivel.ec.adapter.BaseListAdapter;
import com.ixvivel.ec.support.ViewHolder;

import java.util.List;

public class TagAdapter extends BaseListAdapter <String> {

    private int selectedPosition = -1;

    public TagAdapter(Context context, List <String> list) {
        super(context, list, R.layout.adapter_video_tag);
    }

    @Override
    public void convert(ViewHolder holder, String string, int position) {
        // The row layout's root view is cast straight to TextView, so the layout must be a single
        // TextView or this throws ClassCastException.
        TextView convertView = (TextView) holder.getConvertView();
        convertView.setText(string);

        // Both branches set the background and the text color because a reused row view would
        // otherwise keep the previous row's highlight.
        int textColor;
        if (position == selectedPosition) {
            convertView.setBackgroundResource(R.drawable.bg_video_tag_selected);
            textColor = ContextCompat.getColor(context, R.color.color_white_ffffff);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_video_tag);
            textColor = Color.parseColor("#666666");
        }
        convertView.setTextColor(textColor);
    }

    public void setSelectPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}

/*
 * Adapts a list of image addresses to rows. getView inflates the layout named by itemLayout, which
 * subclasses override, then hands the row view and its address to the ImageDisplay given at
 * construction. The list is held rather than copied, so changes to it show after the next data-set
 * notification.
 */
package com.ts.frescouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.frescouse.sample.R;
import com.ixvivel.jkyimage.display.ImageDisplay;

import java.util.List;

/** One image a row, each loaded through the sample's loader. */
public class ListViewAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> list;
    private final ImageDisplay frescoLoader;

    public ListViewAdapter(Context context, List<String> list, ImageDisplay frescoLoader) {
        this.context = context;
        this.list = list;
        this.frescoLoader = frescoLoader;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Subclasses override this to change the row layout; getView calls it each time a new row is
     * inflated.
     */
    protected int itemLayout() {
        return R.layout.item_listview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused as is, so only new rows are inflated.
            convertView = LayoutInflater.from(context).inflate(itemLayout(), parent, false);
        }
        // The cast requires the layout's root view to be a SimpleDraweeView. display runs for
        // recycled rows too, so each row gets the image for its current position.
        frescoLoader.display((SimpleDraweeView) convertView, list.get(position));
        return convertView;
    }
}

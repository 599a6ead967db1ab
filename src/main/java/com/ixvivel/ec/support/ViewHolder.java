/*
 * Inflates a row layout once and tags the row with its holder. When the list recycles that row it
 * hands back the same holder, which caches child views by id.
 */
package com.ixvivel.ec.support;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用列表 ViewHolder：复用 convertView，并缓存按 id 查找过的子 View
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutRes) {
        convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        // The tag is how get finds this holder again; a recycled view that was not created here
        // would fail the cast in get.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutRes, int position) {
        return convertView == null ? new ViewHolder(context, parent, layoutRes) : (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * The generic return is unchecked: asking for the wrong view type compiles, then throws
     * ClassCastException at the caller's assignment.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Returns this so calls can chain, e.g. holder.setText(a, x).click(b, l).
     */
    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder click(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}

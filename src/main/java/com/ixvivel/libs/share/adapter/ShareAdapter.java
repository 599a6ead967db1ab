/*
 * Feeds a list of ShareItem entries to an AdapterView. Each entry gets one item_share_selector row
 * that shows its icon and name.
 */
package com.ixvivel.libs.share.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.share.R;

import java.util.List;

/**
 * 分享面板的平台列表
 */
public class ShareAdapter extends BaseAdapter {
    private Activity activity;
    private List<ShareItem> items;

    public ShareAdapter(Activity activity, List<ShareItem> items) {
        this.activity = activity;
        // The list is kept by reference; after changing it, call notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is given. attachToRoot is false because
            // the AdapterView adds the row itself.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_share_selector, parent, false);
        }
        // Views are looked up on every bind, and a recycled row is overwritten with this item's
        // icon and name.
        ShareItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.item_share_selector_iv_icon)).setImageResource(item.iconRes);
        ((TextView) convertView.findViewById(R.id.item_share_selector_tv_name)).setText(item.name);
        return convertView;
    }
}

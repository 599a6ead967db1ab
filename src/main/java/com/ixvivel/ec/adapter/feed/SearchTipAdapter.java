/*
 * Shows search suggestions as a list, one TextView row per SearchTipInfo, backed by the list given
 * to the constructor. getView inflates adapter_search_tips only when the ListView hands in no
 * recycled view, and stores a SearchTipHolder as that view's tag so reused rows skip the
 * findViewById lookup. A null list reports zero rows.
 */
package com.ixvivel.ec.adapter.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.ec.R;
import com.ixvivel.ec.model.data.SearchTipInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchTipAdapter extends BaseAdapter {
    private Context context;
    private List<SearchTipInfo> tips = new ArrayList<>();
    private SearchTipHolder holder;

    public SearchTipAdapter(Context context, List<SearchTipInfo> tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public int getCount() {
        if (tips == null) {
            return 0;
        }
        return tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_tips, null);

            holder = new SearchTipHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchTipHolder) convertView.getTag();
        }

        // Runs for new and recycled rows alike, so a reused view always shows this position's text
        // and never the old one.
        holder.keywordView.setText(tips.get(position).getSearchTip());

        return convertView;
    }

    static class SearchTipHolder {
        public TextView keywordView;

        public SearchTipHolder(View view) {
            keywordView = (TextView) view.findViewById(R.id.adapter_search_tips_tv_keyword);
        }
    }
}

/*
 * Grid adapter that binds each reward amount to one cell's text through the shared list adapter
 * base.
 */
package com.ixvivel.ec.adapter.feed;

import android.content.Context;

import com.ixvivel.ec.R;
import com.ixvivel.ec.adapter.BaseListAdapter;
import com.ixvivel.ec.support.ViewHolder;

import java.util.List;

/**
 * 打赏金额格子：每格一个金额（元）。
 */
public class RewardAdapter extends BaseListAdapter<Float> {

    public RewardAdapter(Context context, List<Float> money) {
        super(context, money, R.layout.adapter_reward_price);
    }

    @Override
    public void convert(ViewHolder holder, Float amount, int position) {
        // Two decimals with the unit appended: 5 becomes "5.00元" and 0.5 becomes "0.50元".
        holder.setText(R.id.adapter_reward_price_tv, String.format("%.2f元", amount));
    }
}

/*
 * Reuses all of ListViewAdapter's row logic and swaps only the inflated layout through the
 * itemLayout hook, so item_gridview's root must also be a SimpleDraweeView.
 */
package com.ts.frescouse;

import android.content.Context;

import com.frescouse.sample.R;
import com.ixvivel.jkyimage.display.ImageDisplay;

import java.util.List;

/** One image a cell, each loaded through the sample's loader. */
public class GridViewAdapter extends ListViewAdapter {

    public GridViewAdapter(Context context, List<String> list, ImageDisplay frescoLoader) {
        super(context, list, frescoLoader);
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_gridview;
    }
}

/*
 * Fills a grid with 300 image URLs (three addresses repeated 100 times) through GridViewAdapter,
 * which gets the shared loader to fetch each cell, so the same few images are requested over and
 * over while scrolling.
 */
package com.ts.frescouse;

import android.widget.GridView;

import com.frescouse.sample.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewActivity extends BaseActivity {
    private GridView gridView;


    @Override
    public void initView() {
        gridView = (GridView) findView(R.id.gridview);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            list.add("http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
            list.add("http://att.3dmgame.com/att/forum/201211/17/002332bm7dsgbbjmzgbmbu.jpg");
            list.add("http://d.lanrentuku.com/down/png/1512/2015shengdanjie-png-tubiao/reindeer.png");
        }

        GridViewAdapter adapter = new GridViewAdapter(this,list, frescoLoader);
        gridView.setAdapter(adapter);
    }

    @Override
    public int layout() {
        return R.layout.act_gridview;
    }
}

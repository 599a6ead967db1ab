/*
 * Fills a list with 150 image URLs, fifteen addresses repeated ten times, and hands them to
 * ListViewAdapter together with the shared loader. Each row's image is loaded by that loader, so
 * the repeated addresses mean the same images come back many times as the list scrolls.
 */
package com.ts.frescouse;

import android.widget.ListView;

import com.frescouse.sample.R;

import java.util.ArrayList;
import java.util.List;

public class ListViewActivity extends BaseActivity{
    private ListView listView;
    @Override
    public void initView() {
        listView = (ListView) findView(R.id.listview);
        List<String> list = new ArrayList<>();
        // Ten passes of the fifteen adds below give 150 rows, so rows 0, 15, 30 and so on share
        // one URL.
        for (int i = 0;i<10;i++){
            list.add("http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
            list.add("http://att.3dmgame.com/att/forum/201211/17/002332bm7dsgbbjmzgbmbu.jpg");
            list.add("http://d.lanrentuku.com/down/png/1512/2015shengdanjie-png-tubiao/reindeer.png");
            list.add("http://img.bizhi.sogou.com/images/2015/07/14/1230625.jpg?f=download");
            list.add("http://img.bizhi.sogou.com/images/2015/06/17/1202975.jpg?f=download");
            list.add("http://img.bizhi.sogou.com/images/2015/06/17/1202977.jpg?f=download");
            list.add("http://img.bizhi.sogou.com/images/2015/05/15/1173409.jpg?f=download");
            list.add("http://img.bizhi.sogou.com/images/2015/05/15/1173405.jpg?f=download");
            list.add("http://img.bizhi.sogou.com/images/2015/05/15/1173406.jpg?f=download");
            list.add("http://img.bizhi.sogou.com/images/2015/05/15/1173390.jpg?f=download");
            list.add("http://img.bizhi.sogou.com/images/2015/05/15/1173384.jpg?f=download");
            list.add("http://img.bizhi.sogou.com/images/2015/05/15/1173301.jpg?f=download");
            list.add("http://img.bizhi.sogou.com/images/2015/03/12/1113220.jpg?f=download");
            list.add("http://img.bizhi.sogou.com/images/2015/03/12/1113215.jpg?f=download");
            list.add("http://img.bizhi.sogou.com/images/2015/03/12/1113211.jpg?f=download");
        }
        // The adapter gets the loader from BaseActivity rather than building its own.
        ListViewAdapter adapter = new ListViewAdapter(this,list, frescoLoader);
        listView.setAdapter(adapter);
    }

    @Override
    public int layout() {
        return R.layout.act_listview;
    }
}

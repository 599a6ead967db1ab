/*
 * Extends the list scroll listener with a callback that passes the view whenever it scrolls.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.view.View;
import android.widget.AbsListView;

/**
 * 滚动监听：列表滚动(含头部回弹)时额外回调 onPullableViewScroll
 */
public interface PullableViewScrollListener extends AbsListView.OnScrollListener {

    void onPullableViewScroll(View view);
}

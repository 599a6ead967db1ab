/*
 * Answers both pull checks from the WebView's scroll offset, and each check is also gated by a
 * flag that starts true.
 */
package com.ixvivel.libs.views.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可放进 PullToRefreshLayout 的 WebView：顶部时可下拉刷新，底部时可上拉加载（各自可关闭）
 */
public class PullableWebView extends WebView implements Pullable {

    private boolean refresh = true;
    private boolean load = true;

    public PullableWebView(Context context) {
        super(context);
    }

    public PullableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    @Override
    public boolean canPullDown() {
        return refresh && getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        // The content height is multiplied by getScale before the view's own height is subtracted,
        // so content 1000 at scale 2.0 in an 800-pixel view reaches bottom at scroll 1200.
        return load && getScrollY() >= getContentHeight() * getScale() - getMeasuredHeight();
    }
}

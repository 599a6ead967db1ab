/*
 * Contract for a pull-to-refresh header: the list drives its visible height during a drag, asks it
 * for the release threshold, and reports refresh progress through State.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.view.View;

/**
 * JKYRefreshListView 的下拉刷新头
 */
public interface PullListHeader {

    enum State {
        STATE_NORMAL, STATE_READY_TO_REFRESH, STATE_REFRESH_ING, STATE_REFRESH_COMPLETE
    }

    View getView();

    void setVisibleHeight(int height);

    int getVisibleHeight();

    /** 下拉时可见高度变化 */
    void onHeaderHeightChange(int visibleHeight);

    /** 松手即刷新的高度 */
    int getRefreshHeight();

    void onStateChange(State state);

    void enableRefresh(boolean enable);

    void setHideRefreshText(boolean hideRefreshText);
}

/*
 * Callbacks fired when the user triggers a refresh or a load-more.
 */
package com.ixvivel.libs.views.jkyrefresh;

/**
 * 下拉刷新 / 上拉加载更多的回调
 */
public interface PullableViewListener {

    void onRefresh();

    void onLoadMore();
}

/*
 * Lets a container ask its content view whether a pull gesture may begin now.
 */
package com.ixvivel.libs.views.pullableview;

/**
 * PullToRefreshLayout 的内容视图：当前能否下拉刷新、上拉加载
 */
public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();
}

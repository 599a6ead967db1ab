/*
 * Factory that builds the default PullListHeader for a given context.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;

/**
 * 创建 JKYRefreshListView 默认刷新头
 */
public interface DefaultRefreshHeaderCreater {

    PullListHeader createRefreshHeader(Context context);
}

/*
 * Maps a video's address to the address the player should load; for now getProxyUrl returns its
 * input unchanged.
 */
package com.ixvivel.ec.support.proxy;

import android.content.Context;

/**
 * 视频播放地址代理（ECApplication.getProxy）：播放器经它取得视频的播放地址。
 * 尚无本地缓存，直接返回原地址。
 */
public class HttpProxy {

    public HttpProxy(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}

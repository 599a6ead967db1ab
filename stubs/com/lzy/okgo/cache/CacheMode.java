/*
 * Stand-in for OkGo 2.x's com.lzy.okgo.cache.CacheMode (not served). The stand-in keeps no cache:
 * a request's mode is passed along and every request goes to the network.
 */
package com.lzy.okgo.cache;

/**
 * Only two of OkGo 2.x's five modes are here, and neither changes how a request is sent.
 */
public enum CacheMode {
    DEFAULT,
    NO_CACHE
}

/*
 * Plain value for one share target. ShareAdapter shows name and iconRes; flag and type are carried
 * for callers.
 */
package com.ixvivel.libs.share.adapter;

/**
 * 分享面板中的一个平台
 */
public class ShareItem {
    public int flag;
    public String name;
    public int iconRes;
    public String type;

    public ShareItem(int flag, String name, int iconRes, String type) {
        this.flag = flag;
        this.name = name;
        this.iconRes = iconRes;
        this.type = type;
    }
}

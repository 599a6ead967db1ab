/*
 * Plain mutable holder of three drawable resource ids for notifications.
 */
package com.ixvivel.libs.notification;

/**
 * 通知默认图标：小图标、状态栏小图标、大图标(资源 id)
 */
public class IconHolder {
    public int smallIcon;
    public int smallIconBar;
    public int largeIcon;
}

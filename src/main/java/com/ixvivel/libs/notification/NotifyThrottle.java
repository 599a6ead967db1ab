/*
 * One static timestamp shared across the package; every reader sees one value.
 */
package com.ixvivel.libs.notification;

/**
 * 通知提示音/振动的节流：记录上次响铃的时间(毫秒)，BaseNotifier 与 NotificationBuilder 共用
 */
class NotifyThrottle {
    static long lastNotifyTime;
}

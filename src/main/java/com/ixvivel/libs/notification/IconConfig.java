/*
 * Holds default notification icon resource ids in one process-wide enum instance.
 * NotificationBuilder copies them into its fields when each builder is constructed, so a change
 * reaches only builders created afterwards.
 */
package com.ixvivel.libs.notification;

public enum IconConfig {

    INSTANCE;

    private IconHolder iconHolder = new IconHolder();

    public int getLargeIcon() {
        return iconHolder.largeIcon;
    }

    public int getSmallIcon() {
        return iconHolder.smallIcon;
    }

    public int getSmallIconBar() {
        return iconHolder.smallIconBar;
    }

    /**
     * Sets all three ids at once. The single setters each set one id and return the shared
     * IconHolder rather than IconConfig.
     */
    public void setIcon(int smallIcon, int smallIconBar, int largeIcon) {
        iconHolder.smallIcon = smallIcon;
        iconHolder.smallIconBar = smallIconBar;
        iconHolder.largeIcon = largeIcon;
    }

    public IconHolder setLargeIcon(int largeIcon) {
        iconHolder.largeIcon = largeIcon;
        return iconHolder;
    }

    public IconHolder setSmallIcon(int smallIcon) {
        iconHolder.smallIcon = smallIcon;
        return iconHolder;
    }

    public IconHolder setSmallIconBar(int smallIconBar) {
        iconHolder.smallIconBar = smallIconBar;
        return iconHolder;
    }
}

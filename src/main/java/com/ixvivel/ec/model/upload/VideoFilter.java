/*
 * Pairs a display name and an icon resource id with two strings, cmd and filter, for one filter
 * choice; all four are plain mutable fields, and iconId reads 0 until set.
 */
package com.ixvivel.ec.model.upload;

public class VideoFilter {

    private String cmd;
    private String filter;
    private String filterName;
    private int iconId;

    public String getCmd() {
        return cmd;
    }

    public String getFilter() {
        return filter;
    }

    public String getFilterName() {
        return filterName;
    }

    public int getIconId() {
        return iconId;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}

/*
 * Wraps a single search tip string; the no-argument constructor leaves it null until setSearchTip
 * or the one-argument constructor supplies it.
 */
package com.ixvivel.ec.model.data;

public class SearchTipInfo {
    private String searchTip;

    public SearchTipInfo() {
    }

    public SearchTipInfo(String searchTip) {
        this.searchTip = searchTip;
    }

    public String getSearchTip() {
        return searchTip;
    }

    public void setSearchTip(String searchTip) {
        this.searchTip = searchTip;
    }
}

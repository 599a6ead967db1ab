/*
 * Plain bean for one bottom-navigation entry. Fields stay null or 0 until set, and icon_idx keeps
 * its snake-case name in both accessors.
 */
package com.ixvivel.ec.bean;

/**
 * 底部导航栏的一项：名称、链接（"msg" 表示消息页）和图标序号
 */
public class NavItem {

    private String name;
    private String link;
    private int icon_idx;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getIcon_idx() {
        return icon_idx;
    }

    public void setIcon_idx(int icon_idx) {
        this.icon_idx = icon_idx;
    }
}

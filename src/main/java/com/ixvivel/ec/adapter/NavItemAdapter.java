/*
 * Maps each NavItem to a new fragment by its link. Each position gets a fixed tag, and getCount
 * reports the list size. Only a reference to the given list is kept, so later changes to that list
 * show up in getCount and onCreateFragment.
 */
package com.ixvivel.ec.adapter;

import android.support.v4.app.Fragment;

import com.ixvivel.ec.bean.NavItem;
import com.ixvivel.ec.fragment.MessageFragment;
import com.ixvivel.ec.fragment.VideoFragment;
import com.ixvivel.ec.ui.WebFragment;

import java.util.List;

/**
 * 为导航栏的每一项创建页面：链接为 "msg" 的是消息页，"video" 是视频页，其余是网页。
 */
public class NavItemAdapter {

    private final List<NavItem> navItems;

    public NavItemAdapter(List<NavItem> navItems) {
        this.navItems = navItems;
    }

    public Fragment onCreateFragment(int position) {
        NavItem item = navItems.get(position);
        // Putting the constant first keeps a null link from throwing; such an item falls through
        // to a web page.
        if ("msg".equals(item.getLink())) {
            return new MessageFragment(item.getName());
        }
        if ("video".equals(item.getLink())) {
            return new VideoFragment(item.getName());
        }
        return WebFragment.newInstance(item.getLink(), item.getName());
    }

    public String getTag(int position) {
        return "nav_item_" + position;
    }

    public int getCount() {
        return navItems.size();
    }
}

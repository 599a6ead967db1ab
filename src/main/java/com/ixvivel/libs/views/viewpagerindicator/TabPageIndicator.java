/*
 * Builds a horizontally scrolling row of TextView tabs from the ViewPager adapter's page titles.
 * setViewPager registers this view as a page-change listener and builds the tabs. Each tab click
 * moves the pager, and onPageSelected recolours the tabs and scrolls the selected one toward the
 * centre. The colour and background setters restyle existing tabs at once.
 */
package com.ixvivel.libs.views.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tab titles for a ViewPager: the titles come from the adapter's page titles, a
 * tap selects that page, and the selected tab shows the selected text colour on the tab background.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Default unselected and selected text colours, used until the setters change them.
     */
    private int textColor = 0xFF333333;
    private int selectTextColor = 0xFFFF0000;
    /**
     * 0 means the selected tab gets no background, because setBackgroundResource(0) removes it.
     */
    private int bgRes;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setSelectTextColor(int color) {
        selectTextColor = color;
        updateTabs();
    }

    public void setBgRes(int drawableRes) {
        bgRes = drawableRes;
        updateTabs();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // The pager must already have an adapter when setViewPager is called, since the rebuild
        // reads it straight away.
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's titles. */
    public void notifyDataSetChanged() {
        // Removes every tab first, so calling this after the adapter's count or titles change
        // gives a fresh row with no duplicates.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // 12 dp of side padding, which is 24 pixels at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener captures its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateTabs();
    }

    private void updateTabs() {
        // Before a pager is set, -1 matches no tab, so every tab gets the plain style.
        int selected = viewPager == null ? -1 : viewPager.getCurrentItem();
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setTextColor(i == selected ? selectTextColor : textColor);
            tab.setBackgroundResource(i == selected ? bgRes : 0);
        }
        if (selected >= 0 && selected < tabLayout.getChildCount()) {
            final View tab = tabLayout.getChildAt(selected);
            // Posted so the scroll uses laid-out positions; right after a rebuild the new tabs
            // have no width yet.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: in a 400-pixel scroller, a 100-pixel tab at left 500 gives
                    // a target of 500 - (400 - 100) / 2 = 350.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A tab tap also restyles through here once setCurrentItem selects a new page.
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

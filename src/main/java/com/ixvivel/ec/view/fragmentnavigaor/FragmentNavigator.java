/*
 * Switches between the pages of a NavItemAdapter in one container view. Each page is a fragment
 * found by its adapter tag and is created only when missing or when a reset is asked for. Showing
 * a page hides all the others, and every transaction runs at once so that lookups right after a
 * switch see the result. The current position survives recreation through onSaveInstanceState and
 * onCreate.
 */
package com.ixvivel.ec.view.fragmentnavigaor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixvivel.ec.adapter.NavItemAdapter;

/**
 * 在一个容器里切换各个页面：每页只创建一次，切换时显示当前页、隐藏其他页。
 */
public class FragmentNavigator {

    private static final String EXTRA_CURRENT_POSITION = "extra_current_position";

    private final FragmentManager fragmentManager;
    private final NavItemAdapter adapter;
    private final int containerViewId;
    /**
     * -1 means no page chosen yet; setDefaultPosition replaces only that value.
     */
    private int currentPosition = -1;
    private int defaultPosition;

    public FragmentNavigator(FragmentManager fragmentManager, NavItemAdapter adapter, int containerViewId) {
        this.fragmentManager = fragmentManager;
        this.adapter = adapter;
        this.containerViewId = containerViewId;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A restored value wins over the default. The default applies only when the key is
            // missing, and only if setDefaultPosition ran before this.
            currentPosition = savedInstanceState.getInt(EXTRA_CURRENT_POSITION, defaultPosition);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_CURRENT_POSITION, currentPosition);
    }

    /**
     * @param reset          重新创建该页
     * @param allowStateLoss 允许在保存状态后提交
     */
    public void showFragment(int position, boolean reset, boolean allowStateLoss) {
        // Recorded before the transaction, so getCurrentPosition changes even if the commit later
        // throws.
        currentPosition = position;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(adapter.getTag(i));
            if (i != position) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            } else if (fragment == null || reset) {
                if (fragment != null) {
                    transaction.remove(fragment);
                }
                transaction.add(containerViewId, adapter.onCreateFragment(i), adapter.getTag(i));
            } else {
                transaction.show(fragment);
            }
        }
        commit(transaction, allowStateLoss);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public Fragment getCurrentFragment() {
        // Returns null before any page is chosen, and also when the chosen page has no fragment
        // yet.
        return currentPosition < 0 ? null : fragmentManager.findFragmentByTag(adapter.getTag(currentPosition));
    }

    public void setDefaultPosition(int defaultPosition) {
        this.defaultPosition = defaultPosition;
        // Only a position not yet chosen or restored takes the default, so calling this after a
        // restoring onCreate keeps the restored page.
        if (currentPosition == -1) {
            currentPosition = defaultPosition;
        }
    }

    public void removeAllFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(adapter.getTag(i));
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        // Always allows state loss, so this can run after the activity has saved its state.
        commit(transaction, true);
    }

    private void commit(FragmentTransaction transaction, boolean allowStateLoss) {
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
        // Runs the transaction right away instead of waiting for the main looper, so
        // findFragmentByTag sees the new fragments straight after.
        fragmentManager.executePendingTransactions();
    }
}

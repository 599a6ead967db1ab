/*
 * Keeps a DrawerArrowDrawable and the action bar's home content description in step with the
 * drawer at the start edge. The constructor installs the drawable as the home-as-up indicator, and
 * the DrawerListener callbacks then move progress with the slide. syncState sets both progress and
 * description straight from isDrawerOpen, so it can set things right after any change that raised
 * no callbacks. Every action bar access is skipped when the activity has none.
 */
package com.ts.frescouse.widget.drawer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Ties the action bar's home icon, drawn by a DrawerArrowDrawable, to the drawer: the arrow follows
 * the drawer's slide while animation is on, and syncState sets it from the drawer's state.
 */
public class DrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final DrawerArrowDrawable drawerArrowDrawable;
    /**
     * Both are string resource ids; setDescription picks the one naming what a tap on the home
     * icon would do.
     */
    private final int openDescRes;
    private final int closeDescRes;
    /**
     * When false, slide, open and close leave the icon's progress alone; descriptions still
     * update, and syncState still sets progress.
     */
    private boolean animateEnabled = true;

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, DrawerArrowDrawable drawerArrowDrawable,
                        int openDescRes, int closeDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerArrowDrawable = drawerArrowDrawable;
        this.openDescRes = openDescRes;
        this.closeDescRes = closeDescRes;
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawerArrowDrawable);
        }
    }

    public void syncState() {
        // Only the START-gravity drawer is consulted, so a drawer at the end edge never affects
        // the icon.
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        drawerArrowDrawable.setProgress(open ? 1f : 0f);
        setDescription(open);
    }

    public void setAnimateEnabled(boolean animateEnabled) {
        this.animateEnabled = animateEnabled;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only resyncs from the drawer's current open state; the configuration passed in is not
        // read.
        syncState();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (animateEnabled) {
            // slideOffset runs from 0 when closed to 1 when open, the same range as the drawable's
            // progress, so it is passed through unchanged.
            drawerArrowDrawable.setProgress(slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (animateEnabled) {
            // Sets progress to exactly 1 in case the last slide offset stopped short of it.
            drawerArrowDrawable.setProgress(1f);
        }
        setDescription(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (animateEnabled) {
            drawerArrowDrawable.setProgress(0f);
        }
        setDescription(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private void setDescription(boolean open) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            // An open drawer gets closeDescRes and a closed one gets openDescRes, because the
            // description names the action the next tap takes.
            actionBar.setHomeActionContentDescription(open ? closeDescRes : openDescRes);
        }
    }
}

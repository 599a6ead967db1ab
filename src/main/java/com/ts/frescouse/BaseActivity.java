/*
 * Template base for the demo screens. onCreate inflates layout(), turns on the action bar's up
 * button and takes the shared image loader from the FrescoAPP application, then calls initView, so
 * subclasses can use frescoLoader there. The activity must have an action bar, and the application
 * must be FrescoAPP, or the casts and calls fail. The base onClick does nothing, so subclasses
 * override it.
 */
package com.ts.frescouse;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ixvivel.jkyimage.display.ImageDisplay;

public abstract class BaseActivity extends Activity implements View.OnClickListener{


    protected ActionBar actionBar;
    protected ImageDisplay frescoLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        frescoLoader = ((FrescoAPP)getApplication()).imageLoader;
        initView();
    }
    public abstract int layout();
    public abstract void initView();

    /**
     * The unchecked cast returns whatever type the caller assigns; a mismatch shows up as a
     * ClassCastException at the caller.
     */
    protected  <T extends View> T findView(int viewId){
        return (T) findViewById(viewId);
    }

    protected void setClickListener(View view) {
        view.setOnClickListener(this);
    }
    protected void setClickListenerById(int viewId) {
        findViewById(viewId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up/home button finishes the screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

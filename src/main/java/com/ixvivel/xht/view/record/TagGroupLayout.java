package com.ixvivel.xht.view.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Observable;

public class TagGroupLayout extends LinearLayout {

	// Notifies every added tag view
	public Observable observable;
	
	public TagGroupLayout(Context context) {
		super(context);
		observable = new TagObservable(this);
	}

	public TagGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		observable = new TagObservable(this);
	}

	/**
	 * Overloads, not overrides: only children added through these TagView signatures become
	 * observers. Views added by other addView calls are never notified.
	 */
	public void addView(TagView child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		observable.addObserver(child);
	}

	public void addView(TagView child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		observable.addObserver(child);
	}

	@Override
	public void removeAllViews() {
		// Observers are cleared as well, so removed tags stop receiving notifications.
		super.removeAllViews();
		observable.deleteObservers();
	}
}

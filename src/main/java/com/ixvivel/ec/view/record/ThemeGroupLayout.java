/*
 * LinearLayout whose Observable reaches every ThemeItemView added through its typed addView
 * overloads. Calling observable.notifyObservers(arg) passes arg to each of them, because
 * ThemeObservable marks itself changed first. removeAllViews clears the observers together with
 * the children.
 */
package com.ixvivel.ec.view.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Observable;

public class ThemeGroupLayout extends LinearLayout {

	// Notifies every added theme view
	public Observable observable;
	
	public ThemeGroupLayout(Context context) {
		super(context);
		// Both constructors create the observable, so it is never null once the layout exists.
		observable = new ThemeObservable();
	}

	public ThemeGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		observable = new ThemeObservable();
	}

	/**
	 * Overloads, not overrides: only children added through these ThemeItemView signatures become
	 * observers. Views added by other addView calls are never notified.
	 */
	public void addView(ThemeItemView child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		observable.addObserver(child);
	}

	public void addView(ThemeItemView child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		observable.addObserver(child);
	}

	@Override
	public void removeAllViews() {
		// Observers are cleared as well, so removed themes stop receiving notifications.
		super.removeAllViews();
		observable.deleteObservers();
	}

	/** Marks itself changed before each notification, which Observable requires to notify at all. */
	private static class ThemeObservable extends Observable {
		@Override
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	}
}

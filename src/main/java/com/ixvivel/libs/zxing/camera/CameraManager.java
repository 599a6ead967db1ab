/*
 * Gives the app one shared scan-frame rectangle. It is built from the system display metrics on
 * the first call to getFramingRect, and that same Rect object is returned on every later call.
 */
package com.ixvivel.libs.zxing.camera;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Holds the scan frame: a square of three quarters of the screen's shorter side, centred on the
 * screen.
 */
public final class CameraManager {

	private static final CameraManager cameraManager = new CameraManager();

	private Rect framingRect;

	private CameraManager() {
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
			// Integer arithmetic throughout. On a 1080 by 1920 screen, side is 810, left is 135
			// and top is 555, giving Rect(135, 555, 945, 1365).
			int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
			int left = (metrics.widthPixels - side) / 2;
			int top = (metrics.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}
}

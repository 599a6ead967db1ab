/*
 * Plain BitmapDrawable subclass; each construction yields a separate Drawable over the given
 * Bitmap.
 */
package com.ixvivel.jkyimage.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 以 Bitmap 新建的 Drawable，让每个 Fresco 层级拿到自己的一份失败图
 */
public class BitmapDrawableHolder extends BitmapDrawable {

    public BitmapDrawableHolder(Bitmap bitmap) {
        super(bitmap);
    }
}

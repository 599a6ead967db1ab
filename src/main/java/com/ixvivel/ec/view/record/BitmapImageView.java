/*
 * ImageView subclass that adds no behaviour; it serves as the icon of a filter cell.
 */
package com.ixvivel.ec.view.record;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon of a filter cell.
 */
public class BitmapImageView extends ImageView {

    public BitmapImageView(Context context) {
        super(context);
    }

    public BitmapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

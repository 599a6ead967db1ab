/*
 * Demo screen whose single button loads a progressive JPEG through displayJPEGProgressive. Unlike
 * its sibling screens, it uses its own anonymous click listener instead of the inherited onClick.
 */
package com.ts.frescouse;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.frescouse.sample.R;

public class JPEGProgressiveActivity extends BaseActivity{
    SimpleDraweeView imageView;

    @Override
    public void initView() {
        imageView = findView(R.id.my_image_view);
        View btnLoad = findView(R.id.btn_load);
        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frescoLoader.displayJPEGProgressive(imageView, "http://images.example/p/progjpeg/jpegload.cgi?o=3");
            }
        });
    }

    @Override
    public int layout() {
        return R.layout.act_jpeg_progressive;
    }
}

/*
 * Demo screen where each button loads the same remote image into its own drawee through the shared
 * ImageDisplay, each time with different options: plain display, an overlay hierarchy, retry,
 * circle, rounded corners and corner radii with a border. Every button is wired to the inherited
 * onClick, which picks the branch by view id.
 */
package com.ts.frescouse;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.frescouse.sample.R;

public class CodeConfigActivity extends BaseActivity{
    SimpleDraweeView imageView;
    SimpleDraweeView retryView;
    SimpleDraweeView circleView;
    SimpleDraweeView roundView;
    SimpleDraweeView roundBorderView;
    @Override
    public void initView() {
        imageView = findView(R.id.my_image_view);
        retryView = findView(R.id.my_image_view2);
        circleView = findView(R.id.my_image_view3);
        roundView = findView(R.id.my_image_view4);
        roundBorderView = findView(R.id.my_image_view5);
        setClickListenerById(R.id.btn_load);
        setClickListenerById(R.id.btn_change);
        setClickListenerById(R.id.btn_load2);
        setClickListenerById(R.id.btn_load3);
        setClickListenerById(R.id.btn_load4);
        setClickListenerById(R.id.btn_load5);
    }

    @Override
    public int layout() {
        return R.layout.act_code_config;
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_load) {
            frescoLoader.display(imageView, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
        } else if (v.getId() == R.id.btn_change) {
            // A hierarchy from the loader's builder with an overlay drawable replaces the view's
            // hierarchy. The image is then set straight on the view, not through the loader's
            // display methods.
            GenericDraweeHierarchy hierarchy = frescoLoader.getBuilder()
                    .setOverlay(ContextCompat.getDrawable(this, R.drawable.overlay_image))
                    .build();
            imageView.setHierarchy(hierarchy);
            imageView.setImageURI(
                    Uri.parse("http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg"));
        } else if (v.getId() == R.id.btn_load2) {
            // Goes to the retry view so the loader's retry variant can be tried separately.
            frescoLoader.displayRetry(retryView, "http://img1.mydrivers.com/im/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg", 0);
        } else if (v.getId() == R.id.btn_load3) {
            // Circle variant; it takes a color int and a float in addition to the view and URL.
            frescoLoader.displayCircle(circleView, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg", 0x77ffffff,4f);
        }else if (v.getId() == R.id.btn_load4) {
            frescoLoader.displayRound(roundView, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg",14f);
        }else if (v.getId() == R.id.btn_load5) {
            // Same radius-based call as above, plus three more floats, a color int and a float for
            // the bordered view.
            frescoLoader.displayRound(roundBorderView, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg",14f,0f,28f,0f,0xFFFFFFFF, 4f);
        }
    }
}

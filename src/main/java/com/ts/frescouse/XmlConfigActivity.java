package com.ts.frescouse;

import android.net.Uri;
import android.view.View;

import com.app.res.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows several SimpleDraweeViews whose appearance comes from the layout. Nothing loads until the
 * button is tapped.
 */
public class XmlConfigActivity extends BaseActivity {

    SimpleDraweeView imageView;
    SimpleDraweeView imageView1;
    SimpleDraweeView imageView2;
    SimpleDraweeView imageView3;
    SimpleDraweeView imageView4;
    SimpleDraweeView imageView5;
    SimpleDraweeView imageView6;
    SimpleDraweeView imageView7;
    SimpleDraweeView imageView8;
    SimpleDraweeView imageView9;
    SimpleDraweeView imageView10;
    @Override
    public void initView() {

        imageView = (SimpleDraweeView) findView(R.id.my_image_view);
        imageView1 = (SimpleDraweeView) findView(R.id.my_image_view1);
        imageView2 = (SimpleDraweeView) findView(R.id.my_image_view2);
        imageView3 = (SimpleDraweeView) findView(R.id.my_image_view3);
        imageView4 = (SimpleDraweeView) findView(R.id.my_image_view4);
        imageView5 = (SimpleDraweeView) findView(R.id.my_image_view5);
        imageView6 = (SimpleDraweeView) findView(R.id.my_image_view6);
        imageView7 = (SimpleDraweeView) findView(R.id.my_image_view7);
        imageView8 = (SimpleDraweeView) findView(R.id.my_image_view8);
        imageView9 = (SimpleDraweeView) findView(R.id.my_image_view9);
        imageView10 = (SimpleDraweeView) findView(R.id.my_image_view10);


        // Each tap sets the URIs again on every view.
        findView(R.id.btn_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shared by most views, so their outcome differs only by their layout settings.
                Uri uri = Uri.parse("http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");

                imageView.setImageURI(uri);
                imageView1.setImageURI(uri);
                imageView2.setImageURI(uri);
                // Uses a different path from uri, so this view's result can differ from its
                // neighbours.
                imageView3.setImageURI(Uri.parse("http://img1.mydrivers.com/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg"));
                imageView4.setImageURI(uri);
                imageView5.setImageURI(uri);
                imageView6.setImageURI(uri);
                imageView7.setImageURI(uri);
                imageView8.setImageURI(uri);
                imageView9.setImageURI(uri);
                // The last view gets a controller with tap-to-retry enabled
                AbstractDraweeController controller =
                        Fresco.newDraweeControllerBuilder()
                                .setUri(Uri.parse("http://img1.mydrivers.com/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg"))
                                .setTapToRetryEnabled(true)
                                .setOldController(imageView10.getController())
                                .build();
                imageView10.setController(controller);

            }
        });

    }

    @Override
    public int layout() {
        return R.layout.act_xml_config;
    }
}

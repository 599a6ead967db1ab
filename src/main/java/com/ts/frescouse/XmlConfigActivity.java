/*
 * Displays a set of SimpleDraweeViews whose appearance comes from the layout. Nothing loads until
 * the load button is pressed. Then the same URI is set on nine of the views, a URI with a
 * different path is set on the failure view, and the last view gets a controller with tap-to-retry
 * enabled.
 */
package com.ts.frescouse;

import android.net.Uri;
import android.view.View;

import com.app.res.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class XmlConfigActivity extends BaseActivity {

    /**
     * There is one field for each view id, from my_image_view through my_image_view10. All of them
     * are bound in initView.
     */
    SimpleDraweeView imageView;
    SimpleDraweeView circleView;
    SimpleDraweeView roundedCornerView;
    SimpleDraweeView failureView;
    SimpleDraweeView fitCenterView;
    SimpleDraweeView fadeView;
    SimpleDraweeView borderedCircleView;
    SimpleDraweeView overlayView;
    SimpleDraweeView progressBarView;
    SimpleDraweeView aspectRatioView;
    SimpleDraweeView retryView;
    @Override
    public void initView() {

        imageView = (SimpleDraweeView) findView(R.id.my_image_view);
        circleView = (SimpleDraweeView) findView(R.id.my_image_view1);
        roundedCornerView = (SimpleDraweeView) findView(R.id.my_image_view2);
        failureView = (SimpleDraweeView) findView(R.id.my_image_view3);
        fitCenterView = (SimpleDraweeView) findView(R.id.my_image_view4);
        fadeView = (SimpleDraweeView) findView(R.id.my_image_view5);
        borderedCircleView = (SimpleDraweeView) findView(R.id.my_image_view6);
        overlayView = (SimpleDraweeView) findView(R.id.my_image_view7);
        progressBarView = (SimpleDraweeView) findView(R.id.my_image_view8);
        aspectRatioView = (SimpleDraweeView) findView(R.id.my_image_view9);
        retryView = (SimpleDraweeView) findView(R.id.my_image_view10);


        // Loading only happens on the button click, so each view shows its placeholder until the
        // user presses the button.
        findView(R.id.btn_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");

                imageView.setImageURI(uri);
                circleView.setImageURI(uri);
                roundedCornerView.setImageURI(uri);
                // This URI's path differs from the shared one, so the view shows whatever failure
                // result the request produces.
                failureView.setImageURI(Uri.parse("http://img1.mydrivers.com/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg"));
                fitCenterView.setImageURI(uri);
                fadeView.setImageURI(uri);
                borderedCircleView.setImageURI(uri);
                overlayView.setImageURI(uri);
                progressBarView.setImageURI(uri);
                aspectRatioView.setImageURI(uri);
                // The last view gets a controller with tap-to-retry enabled
                AbstractDraweeController controller =
                        Fresco.newDraweeControllerBuilder()
                                .setUri(Uri.parse("http://img1.mydrivers.com/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg"))
                                .setTapToRetryEnabled(true)
                                .setOldController(retryView.getController())
                                .build();
                retryView.setController(controller);

            }
        });

    }

    @Override
    public int layout() {
        // Supplies the layout that defines the views and their XML attributes.
        return R.layout.act_xml_config;
    }
}

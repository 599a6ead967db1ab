/*
 * Demo screen for animated images. One button loads a GIF into a view through the loader's plain
 * displayGif call. The other loads a second GIF with a controller listener and a false flag. The
 * listener turns the start button into an animation toggle once the final image brings an
 * Animatable.
 */
package com.ts.frescouse;

import android.graphics.drawable.Animatable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.frescouse.sample.R;

public class GifActivity extends BaseActivity {
    SimpleDraweeView autoPlayGifView;
    SimpleDraweeView manualGifView;
    Button startButton;

    @Override
    public void initView() {
        autoPlayGifView = (SimpleDraweeView) findView(R.id.my_image_view);
        manualGifView = (SimpleDraweeView) findView(R.id.my_image_view2);
        startButton = (Button) findView(R.id.btn_start_anim);
        setClickListenerById(R.id.btn_load);
        setClickListenerById(R.id.btn_load2);
        setClickListener(startButton);

    }

    @Override
    public int layout() {
        return R.layout.act_gif;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_load) {
            frescoLoader.displayGif(autoPlayGifView, "http://g.hiphotos.baidu.com/zhidao/wh%3D600%2C800/sign=8761ab575b82b2b7a7ca31c2019de7d7/622762d0f703918f86c90e99533d269759eec44c.jpg");
        } else if (v.getId() == R.id.btn_load2) {
            // Raw BaseControllerListener typed on ImageInfo. Only onFinalImageSet changes UI; the
            // other callbacks only log.
            BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    // A null Animatable means the final image can't animate, so the button is left
                    // as is.
                    if (anim != null) {
                        // app-specific logic to enable animation starting
                        startButton.setEnabled(true);
                        startButton.setText("开始动画");
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    Log.d("loadimage", "Intermediate image received");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // Logs the request id and prints the stack trace; nothing in the UI shows the
                    // failure.
                    Log.e("loadimage", String.format("Error loading %s", id));
                    throwable.printStackTrace();
                }
            };
            frescoLoader.displayGif(manualGifView,"http://img4.duitang.com/uploads/item/201206/19/20120619164039_dGskk.gif",false,listener);
        } else if (v.getId() == R.id.btn_start_anim) {
            // Each press reads the controller's current Animatable and flips between start and
            // stop, setting the button label to match; nothing happens if none has arrived yet.
            Animatable imgAnim = manualGifView.getController().getAnimatable();
            if (imgAnim != null) {
                if (imgAnim.isRunning()) {
                    imgAnim.stop();
                    startButton.setText("开始动画");
                } else {
                    imgAnim.start();
                    startButton.setText("停止动画");
                }
            }
        }
    }
}

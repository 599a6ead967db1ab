/*
 * Starts the Fresco pipeline with the app's configuration before building the single ImageDisplay
 * (loading, error and retry drawables). The activities read it through BaseActivity, so it must
 * exist before any screen opens.
 */
package com.ts.frescouse;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.frescouse.sample.R;
import com.ts.frescouse.config.FrescoConfigs;
import com.ixvivel.jkyimage.display.ImageDisplay;

public class FrescoAPP extends Application{
    /**
     * Public so BaseActivity can read it after casting getApplication().
     */
    public ImageDisplay imageLoader;
    @Override
    public void onCreate() {
        super.onCreate();

        Fresco.initialize(this, FrescoConfigs.getImagePipelineConfig(this));
        imageLoader = ImageDisplay.getInstance(this, R.drawable.loading, R.drawable.error, R.drawable.retry);
    }
}

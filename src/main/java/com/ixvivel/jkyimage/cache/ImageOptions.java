/*
 * Holds one image view's display settings. The set methods return ImageOptions so calls can be
 * chained, and the get methods are what ImageRequestFactory reads to build Fresco requests and the
 * controller.
 */
package com.ixvivel.jkyimage.cache;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * 单个图片 View 的显示选项；ImageRequestFactory 据此生成请求和 controller
 */
public interface ImageOptions {

    ImageOptions asCircle();

    void clearRoundingParams();

    /**
     * Applied to both the resource request and the source request in ImageRequestFactory.
     */
    boolean getAutoRotateEnabled();

    ControllerListener getControllerListener();

    /**
     * Resource id for the request that ImageRequestFactory builds when there is no address.
     */
    int getDefaultResID();

    /**
     * Handed to Fresco as the old controller, so the view's existing controller can be reused.
     */
    DraweeController getDraweeController();

    ImageRequest getImageRequest();

    ImageRequest getLowImageRequest();

    boolean getJPEGProgressive();

    /**
     * Null or empty makes buildLowImageRequest return null.
     */
    String getLowThumbnailUrl();

    Postprocessor getPostProcessor();

    RoundingParams getRoundingParams();

    boolean getTapToRetryEnabled();

    String getThumbnailPath();

    /**
     * When null or empty, ImageRequestFactory uses getThumbnailPath instead.
     */
    String getThumbnailUrl();

    /**
     * Becomes the controller's auto-play setting for animated images.
     */
    boolean isAnim();

    ImageOptions setActualImageScaleType(ScalingUtils.ScaleType scaleType);

    ImageOptions setAnim(boolean isAnim);

    ImageOptions setAutoRotateEnabled(boolean autoRotateEnabled);

    ImageOptions setBorder(int color, float width);

    ImageOptions setCircle(int color);

    ImageOptions setControllerListener(ControllerListener controllerListener);

    ImageOptions setCornerRadius(float radius);

    ImageOptions setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft);

    ImageOptions setCornerRadius(float radius, int color);

    ImageOptions setErrorImage(int errorId);

    ImageOptions setFadeDuration(int fadeDuration);

    ImageOptions setJPEGProgressive(boolean jpegProgressive);

    ImageOptions setLoadingImage(int defaultId);

    ImageOptions setLowUrl(String lowThumbnailUrl);

    ImageOptions setPostProcessor(Postprocessor postProcessor);

    ImageOptions setProgressBar(Drawable progressBar);

    ImageOptions setRetryImage(int retryId);

    ImageOptions setRoundingParmas(RoundingParams roundingParams);

    ImageOptions setTapToRetryEnabled(boolean tapToRetryEnabled);
}

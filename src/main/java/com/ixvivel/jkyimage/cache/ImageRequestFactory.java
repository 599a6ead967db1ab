/*
 * Turns the current values of an ImageOptions into Fresco requests and a DraweeController. The two
 * main builders are alternatives: a resource request for the default image when there is no
 * address, or a source request from the URL or path. buildLowImageRequest adds an optional preview
 * request.
 */
package com.ixvivel.jkyimage.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 按 ImageOptions 的当前值生成 Fresco 请求与 controller
 */
public class ImageRequestFactory {

    /** 没有地址时显示默认图资源 */
    public static ImageRequest buildImageRequestWithResource(ImageOptions options) {
        // Progressive rendering is not set here; only the source request carries it.
        return ImageRequestBuilder.newBuilderWithResourceId(options.getDefaultResID())
                .setPostprocessor(options.getPostProcessor())
                .setAutoRotateEnabled(options.getAutoRotateEnabled())
                .build();
    }

    /** 网络地址，否则本地路径(file://) */
    public static ImageRequest buildImageRequestWithSource(ImageOptions options) {
        String source = TextUtils.isEmpty(options.getThumbnailUrl()) ? options.getThumbnailPath() : options.getThumbnailUrl();
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(source))
                .setPostprocessor(options.getPostProcessor())
                .setAutoRotateEnabled(options.getAutoRotateEnabled())
                .setProgressiveRenderingEnabled(options.getJPEGProgressive())
                .build();
    }

    /** 低清图请求；未设低清地址时为 null */
    public static ImageRequest buildLowImageRequest(ImageOptions options) {
        // A null result leaves the controller with no low-resolution request, so it loads only the
        // main one.
        if (TextUtils.isEmpty(options.getLowThumbnailUrl())) {
            return null;
        }
        return ImageRequest.fromUri(options.getLowThumbnailUrl());
    }

    /**
     * Reads getImageRequest and getLowImageRequest rather than calling the builders above, so
     * their results must be stored in the options before this call.
     */
    public static DraweeController buildDraweeController(ImageOptions options) {
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(options.getImageRequest())
                .setLowResImageRequest(options.getLowImageRequest())
                .setAutoPlayAnimations(options.isAnim())
                .setTapToRetryEnabled(options.getTapToRetryEnabled())
                .setControllerListener(options.getControllerListener())
                .setOldController(options.getDraweeController())
                .build();
    }
}

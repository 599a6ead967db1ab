/*
 * Wraps Fresco's SimpleDraweeView loading behind one process-wide object that keeps a default
 * placeholder, failure and retry drawable, fixed when it is first created. Most display variants
 * start from getBuilder, which turns the stored defaults into a hierarchy builder. They then add
 * rounding, borders, progress bars or per-call drawables before setting the hierarchy and the URI
 * on the view. Variants that need animation control, tap-to-retry, progressive JPEG or a listener
 * build a Fresco controller instead of calling setImageURI. The cache methods forward to Fresco's
 * image pipeline, so Fresco must already be initialized before any method here runs.
 */
package com.ixvivel.jkyimage.display;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixvivel.jkyimage.drawable.BitmapDrawableHolder;

public class ImageDisplay {
    /**
     * Holds the single shared instance; volatile so that a thread reading it outside the lock in
     * getInstance sees a fully constructed object.
     */
    private static volatile ImageDisplay instance;
    /**
     * Application context taken from the first context passed in, used to resolve every drawable
     * resource and the Resources for hierarchy builders; holding it rather than an activity means
     * the singleton does not keep an activity alive.
     */
    private Context context;
    /**
     * Default drawable resource ids fixed at construction; 0 in any of them means no default of
     * that kind, and getBuilder and displayRetry test for 0 before resolving.
     */
    private int placeholderRes, failureRes, retryRes;

    private ImageDisplay(Context context, @DrawableRes int placeHolder, @DrawableRes int failureRes, @DrawableRes int retryRes) {
        this.context = context.getApplicationContext();
        this.placeholderRes = placeHolder;
        this.failureRes = failureRes;
        this.retryRes = retryRes;
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore all their
     * arguments, so the application of the first context and the default drawables passed first
     * stay in force. The volatile field plus the second null check inside the lock stop two threads
     * from each creating one.
     */
    public static ImageDisplay getInstance(Context context, @DrawableRes int placeHolder, @DrawableRes int failureRes, @DrawableRes int retryRes) {
        ImageDisplay inst = instance;
        if (inst == null) {
            synchronized (ImageDisplay.class) {
                inst = instance;
                if (inst == null) {
                    inst = new ImageDisplay(context, placeHolder, failureRes, retryRes);
                    instance = inst;
                }
            }
        }
        return inst;
    }

    /**
     * Clears both the memory and disk caches of the whole pipeline; the url overloads evict only
     * the entries for that single URI.
     */
    public void clearAllCaches() {
        Fresco.getImagePipeline().clearCaches();
    }

    public void clearAllCaches(String url) {
        // A null url becomes an empty string so Uri.parse never receives null; the same guard
        // recurs before each parse in this class.
        url = url == null ? "" : url;
        Fresco.getImagePipeline().evictFromCache(Uri.parse(url));
    }

    public void clearDiskCaches() {
        Fresco.getImagePipeline().clearDiskCaches();
    }

    public void clearDiskCaches(String url) {
        url = url == null ? "" : url;
        Fresco.getImagePipeline().evictFromDiskCache(Uri.parse(url));
    }

    public void clearMemoryCaches() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public void clearMemoryCaches(String url) {
        url = url == null ? "" : url;
        Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse(url));
    }

    /**
     * Builds a fresh builder on every call from the stored defaults, so callers can add settings
     * to it without affecting other views; a default id of 0 leaves that slot null, so no
     * placeholder or failure image is shown.
     */
    public GenericDraweeHierarchyBuilder getBuilder() {
        Drawable placeholder = null, failure = null;
        if (placeholderRes != 0) {
            placeholder = ContextCompat.getDrawable(context, placeholderRes);
        }
        if (failureRes != 0) {
            failure = ContextCompat.getDrawable(context, failureRes);
        }
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        // The fade duration is in milliseconds; both images use focus-crop scaling, which fills
        // the view and crops around the focus point.
        hierarchyBuilder
                .setFadeDuration(100)
                .setFailureImage(failure, ScalingUtils.ScaleType.FOCUS_CROP)
                .setPlaceholderImage(placeholder, ScalingUtils.ScaleType.FOCUS_CROP);
        return hierarchyBuilder;
    }

    /**
     * Replaces the view's hierarchy with one built from the defaults before setting the URI, so
     * rounding or per-call images from an earlier call on the same view are dropped.
     */
    public void display(SimpleDraweeView sdv, String url) {
        sdv.setHierarchy(getBuilder().build());
        url = url == null ? "" : url;
        sdv.setImageURI(Uri.parse(url));
    }

    /**
     * Starts from the default hierarchy and overrides only the slots whose id is non-zero; for
     * example, a placeholder id with 0 for failure shows the new placeholder but keeps the default
     * failure image.
     */
    public void display(SimpleDraweeView sdv, String url, int placeholderRes, int failureRes) {
        GenericDraweeHierarchy hierarchy = getBuilder().build();
        if (placeholderRes != 0) {
            hierarchy.setPlaceholderImage(placeholderRes);
        }
        if (failureRes != 0) {
            hierarchy.setFailureImage(ContextCompat.getDrawable(context, failureRes));
        }
        sdv.setHierarchy(hierarchy);
        url = url == null ? "" : url;
        sdv.setImageURI(Uri.parse(url));
    }

    /**
     * Builds the hierarchy from scratch rather than through getBuilder, so the stored defaults are
     * not used: a 0 id means that image is absent, not defaulted. The image loads through a
     * controller so that autoplay, tap-to-retry and a listener can be applied.
     */
    public void display(SimpleDraweeView sdv, String url, @DrawableRes int placeholderRes, @DrawableRes int failureRes,
                        @DrawableRes int retryRes, ControllerListener<ImageInfo> listener, Drawable progressBarImg, boolean autoAnimation) {
        Drawable placeholder = null, failure = null, retry = null;
        GenericDraweeHierarchyBuilder hierarchyBuilder = null;
        if (placeholderRes != 0) {
            placeholder = ContextCompat.getDrawable(context, placeholderRes);
        }
        if (failureRes != 0) {
            failure = ContextCompat.getDrawable(context, failureRes);
        }
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        url = url == null ? "" : url;
        // autoAnimation decides whether animated images such as GIFs start playing as soon as they
        // are loaded.
        controllerBuilder.setUri(Uri.parse(url)).setAutoPlayAnimations(autoAnimation);
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        hierarchyBuilder
                .setFadeDuration(100)
                .setFailureImage(failure, ScalingUtils.ScaleType.FOCUS_CROP)
                .setPlaceholderImage(placeholder, ScalingUtils.ScaleType.FOCUS_CROP);
        // Tap-to-retry is turned on only when a retry drawable is given, and only then is the
        // view's current controller passed in as the old one for reuse.
        if (retryRes != 0) {
            controllerBuilder.setTapToRetryEnabled(true).setOldController(sdv.getController());
            retry = ContextCompat.getDrawable(context, retryRes);
            hierarchyBuilder.setRetryImage(retry, ScalingUtils.ScaleType.FOCUS_CROP);
        }
        if (listener != null) {
            controllerBuilder.setControllerListener(listener);
        }
        // A null progress bar leaves the hierarchy without one; no default ProgressBarDrawable is
        // supplied here, unlike in displayWithProgress.
        if (progressBarImg != null) {
            hierarchyBuilder.setProgressBarImage(progressBarImg);
        }
        // The view gets the finished hierarchy first and then the controller that starts the load.
        sdv.setHierarchy(hierarchyBuilder.build());
        sdv.setController(controllerBuilder.build());
    }

    /**
     * 显示带占位图的，失败图同display(SimpleDraweeView sdv,String url)
     */
    public void displayDefaultFailure(SimpleDraweeView sdv, String url, @DrawableRes int placeholderRes) {
        display(sdv, url, placeholderRes, 0);
    }

    /**
     * 显示带失败图片的，占位图同display(SimpleDraweeView sdv,String url)
     */
    public void displayDefaultLoad(SimpleDraweeView sdv, String url, @DrawableRes int failureRes) {
        display(sdv, url, 0, failureRes);
    }

    /**
     * 显示圆角
     */
    public void displayRound(SimpleDraweeView sdv, String url, float radius) {
        // Example: a radius of 8f gives all four corners radius 8, with color 0 and border width
        // 0, which the border check treats as no border.
        displayRound(sdv, url, radius, radius, radius, radius, 0, 0.0f);
    }

    public void displayRound(SimpleDraweeView sdv, String url, float topLeftRadius, float topRightRadius,
                             float bottomRightRadius, float bottomLeftRadius) {
        displayRound(sdv, url, topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius, 0, 0.0f);
    }

    /**
     * Radii run clockwise from top-left, the order RoundingParams.fromCornersRadii takes; rounding
     * is added on top of the default placeholder and failure images from getBuilder.
     */
    public void displayRound(SimpleDraweeView sdv, String url, float topLeftRadius, float topRightRadius,
                             float bottomRightRadius, float bottomLeftRadius, @ColorInt int color, float borderWidth) {
        GenericDraweeHierarchyBuilder hierarchyBuilder = getBuilder();
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
        // A border is set only for a positive width, so color is ignored when borderWidth is 0 or
        // negative.
        if (borderWidth > 0.0f) {
            roundingParams.setBorder(color, borderWidth);
        }
        sdv.setHierarchy(hierarchyBuilder.setRoundingParams(roundingParams).build());
        url = url == null ? "" : url;
        sdv.setImageURI(Uri.parse(url));
    }

    public void displayRound(SimpleDraweeView sdv, String url, float radius, @ColorInt int color, float borderWidth) {
        displayRound(sdv, url, radius, radius, radius, radius, color, borderWidth);
    }

    /**
     * 显示为圆
     */
    public void displayCircle(SimpleDraweeView sdv, String url) {
        displayCircle(sdv, url, 0, 0.0f);
    }

    /**
     * Same flow as the rounded variant, but asCircle clips the image to a circle; the defaults
     * from getBuilder still supply the placeholder and failure images.
     */
    public void displayCircle(SimpleDraweeView sdv, String url, @ColorInt int color, float borderWidth) {
        GenericDraweeHierarchyBuilder hierarchyBuilder = getBuilder();
        RoundingParams roundingParams = RoundingParams.asCircle();
        if (borderWidth > 0.0f) {
            roundingParams.setBorder(color, borderWidth);
        }
        sdv.setHierarchy(hierarchyBuilder.setRoundingParams(roundingParams).build());
        url = url == null ? "" : url;
        sdv.setImageURI(Uri.parse(url));
    }

    /**
     * Builds its own hierarchy, so only the given placeholder is used: no failure image is set,
     * and a 0 placeholder id leaves no placeholder either.
     */
    public void displayCircle(SimpleDraweeView sdv, String url, int borderColor, float borderWidth, @DrawableRes int placeholderRes) {
        Drawable placeholder = null;
        RoundingParams roundingParams = RoundingParams.asCircle();
        if (borderWidth > 0.0f) {
            roundingParams.setBorder(borderColor, borderWidth);
        }
        if (placeholderRes != 0) {
            placeholder = ContextCompat.getDrawable(context, placeholderRes);
        }
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        hierarchyBuilder
                .setFadeDuration(100)
                .setPlaceholderImage(placeholder, ScalingUtils.ScaleType.FOCUS_CROP)
                .setRoundingParams(roundingParams);
        sdv.setHierarchy(hierarchyBuilder.build());
        url = url == null ? "" : url;
        sdv.setImageURI(Uri.parse(url));
    }

    /**
     * Like the overload above with a failure image added; neither id falls back to the stored
     * defaults.
     */
    public void displayCircle(SimpleDraweeView sdv, String url, int borderColor, float borderWidth, @DrawableRes int placeholderRes, @DrawableRes int failureRes) {
        Drawable placeholder = null, failure = null;
        RoundingParams roundingParams = RoundingParams.asCircle();
        if (borderWidth > 0.0f) {
            roundingParams.setBorder(borderColor, borderWidth);
        }
        if (placeholderRes != 0) {
            placeholder = ContextCompat.getDrawable(context, placeholderRes);
        }
        if (failureRes != 0) {
            failure = ContextCompat.getDrawable(context, failureRes);
        }

        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
        hierarchyBuilder
                .setFadeDuration(100)
                .setPlaceholderImage(placeholder, ScalingUtils.ScaleType.FOCUS_CROP)
                .setFailureImage(failure instanceof BitmapDrawable ? new BitmapDrawableHolder(((BitmapDrawable) failure).getBitmap()) : failure, ScalingUtils.ScaleType.FOCUS_CROP)
                .setRoundingParams(roundingParams);
        sdv.setHierarchy(hierarchyBuilder.build());
        url = url == null ? "" : url;
        sdv.setImageURI(Uri.parse(url));
    }

    /**
     * 使用默认的占位图及错误图显示
     */
    public void displayDefault(SimpleDraweeView sdv, String url) {
        // Sets only the URI and leaves the hierarchy the view already has, so the placeholder and
        // failure images are whatever is already on the view.
        url = url == null ? "" : url;
        sdv.setImageURI(Uri.parse(url));
    }

    /**
     * 显示Gif
     */
    public void displayGif(SimpleDraweeView sdv, String url) {
        displayGif(sdv, url, true);
    }

    public void displayGif(SimpleDraweeView sdv, String url, boolean autoAnimation) {
        displayGif(sdv, url, autoAnimation, null);
    }

    /**
     * Sets only a controller and leaves the view's current hierarchy in place; the listener is
     * attached only when it is non-null.
     */
    public void displayGif(SimpleDraweeView sdv, String url, boolean autoAnimation, ControllerListener<ImageInfo> listener) {
        url = url == null ? "" : url;
        Uri uri = Uri.parse(url);
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setUri(uri).setAutoPlayAnimations(autoAnimation);
        if (listener != null) {
            controllerBuilder.setControllerListener(listener);
        }
        sdv.setController(controllerBuilder.build());
    }

    /**
     * 渐进式显示Jpeg
     */
    public void displayJPEGProgressive(SimpleDraweeView sdv, String url) {
        url = url == null ? "" : url;
        // Progressive rendering lets Fresco draw partial scans of a progressive JPEG as bytes
        // arrive instead of waiting for the full file.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true).build();
        // Passing the old controller lets Fresco reuse it instead of allocating a new one; the
        // view's hierarchy is left as it is.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request).setOldController(sdv.getController());
        sdv.setController(controllerBuilder.build());
    }

    /**
     * 显示重试图片
     */
    public void displayRetry(SimpleDraweeView sdv, String url) {
        displayRetry(sdv, url, 0);
    }

    /**
     * A non-zero retryRes wins; otherwise the retryRes stored at construction is tried. Example:
     * displayRetry(sdv, url, 0) with a stored default uses the default retry image.
     */
    public void displayRetry(SimpleDraweeView sdv, String url, @DrawableRes int retryRes) {
        AbstractDraweeController controller = null;
        GenericDraweeHierarchyBuilder hierarchyBuilder = null;
        if (retryRes != 0) {
            controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url == null ? "" : url))
                    .setTapToRetryEnabled(true).setOldController(sdv.getController()).build();
            // The retry image is layered on the default hierarchy from getBuilder, so the default
            // placeholder and failure images still apply.
            hierarchyBuilder = getBuilder().setRetryImage(ContextCompat.getDrawable(context, retryRes), ScalingUtils.ScaleType.FOCUS_CROP);
        } else if (this.retryRes != 0) {
            controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url == null ? "" : url))
                    .setTapToRetryEnabled(true).setOldController(sdv.getController()).build();
            hierarchyBuilder = getBuilder().setRetryImage(ContextCompat.getDrawable(context, this.retryRes), ScalingUtils.ScaleType.FOCUS_CROP);
        }
        if (controller != null && hierarchyBuilder != null) {
            sdv.setHierarchy(hierarchyBuilder.build());
            sdv.setController(controller);
        } else {
            // no retry image available at all: fall back to a plain display
            display(sdv, url);
        }
    }

    public void displayWithProgress(SimpleDraweeView sdv, String url) {
        displayWithProgress(sdv, url, null);
    }

    /**
     * 显示带进度条的图片
     */
    public void displayWithProgress(SimpleDraweeView sdv, String url, Drawable progressBarImg) {
        GenericDraweeHierarchyBuilder hierarchyBuilder = getBuilder();
        // A null progressBarImg falls back to a new ProgressBarDrawable, so this method always
        // shows a progress bar while loading.
        hierarchyBuilder.setProgressBarImage(progressBarImg == null ? new ProgressBarDrawable() : progressBarImg);
        sdv.setHierarchy(hierarchyBuilder.build());
        url = url == null ? "" : url;
        sdv.setImageURI(Uri.parse(url));
    }

    /**
     * Resets the view to the default hierarchy, then loads through a controller that reuses the
     * view's current one and reports load events to the listener.
     */
    public void displayWithListener(SimpleDraweeView sdv, String url, ControllerListener<ImageInfo> listener) {
        sdv.setHierarchy(getBuilder().build());
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setUri(url).setOldController(sdv.getController());
        sdv.setController(controllerBuilder.setControllerListener(listener).build());
    }
}

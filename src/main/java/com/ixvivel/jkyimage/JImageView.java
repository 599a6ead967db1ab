/*
 * A Fresco drawee view that keeps its loading options in fields and rebuilds its image requests
 * and controller each time an image is shown. Some option setters change the drawee hierarchy at
 * once, such as scale type, rounding, fade and progress bar. Others only store a value, such as
 * resource ids, listener, postprocessor, flags or the low URL, and it is picked up by a later
 * display call; every setter returns this for chaining. The display methods set the placeholder,
 * failure and retry images, then hand the whole view to ImageRequestFactory. Default resource ids
 * are copied from the ImageCacheManager singleton when the view is constructed.
 */
package com.ixvivel.jkyimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.ixvivel.jkyimage.cache.ImageCacheManager;
import com.ixvivel.jkyimage.cache.ImageLoader;
import com.ixvivel.jkyimage.cache.ImageOptions;
import com.ixvivel.jkyimage.cache.ImageRequestFactory;

public class JImageView extends SimpleDraweeView implements ImageLoader, ImageOptions {

    /**
     * applyUrlRequest replaces both requests, while applyResourceRequest replaces only
     * imageRequest and displayStaticGif neither, so lowImageRequest can still hold the request of
     * an earlier URL.
     */
    private ImageRequest imageRequest, lowImageRequest;
    /**
     * Holds the last controller built by ImageRequestFactory; getDraweeController returns the
     * view's current controller instead, which after displayStaticGif is a different one.
     */
    private DraweeController draweeController;
    /**
     * display and displayStaticGif set thumbnailUrl and clear thumbnailPath. displayLocalImage
     * does the reverse and also clears lowThumbnailUrl, so a low URL set by setLowUrl survives
     * display calls but not a local image.
     */
    private String thumbnailUrl = null;
    private String lowThumbnailUrl = null; //缩放的url可以自己设置
    /**
     * Resource ids use 0 for none. Each display call applies only the nonzero ones, so a zero id
     * leaves the hierarchy's earlier image in place.
     */
    private int defaultResId = 0;
    private int errorResId = 0;
    private int retryResId = 0;
    private boolean anim = false; //是否使用动画，默认false关掉
    private String thumbnailPath = null;
    /**
     * A retry image is set only when both this flag and retryResId are set, and only by display
     * and displayStaticGif.
     */
    private boolean tapToRetryEnabled = false;
    private boolean autoRotateEnabled = false;
    private boolean jpegProgressive = false;
    private ControllerListener controllerListener;
    private Postprocessor postProcessor;

    public JImageView(Context context) {
        super(context);
        // Each constructor ends with loadDefaults, so ids set later with setLoadingImage,
        // setErrorImage or setRetryImage override the shared defaults.
        loadDefaults();
    }

    public JImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDefaults();
    }

    public JImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadDefaults();
    }

    public JImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        loadDefaults();
    }

    @Override
    public ImageOptions asCircle() {
        RoundingParams roundingParams = getRoundingParams();
        roundingParams.setRoundAsCircle(true);
        setRoundingParmas(roundingParams);
        return this;
    }

    @Override
    public void clearRoundingParams() {
        setRoundingParmas(null);
    }

    @Override
    public void display(String thumbnailUrl) {
        try {
            this.thumbnailPath = null;
            this.thumbnailUrl = thumbnailUrl;
            if (this.defaultResId != 0) {
                // Placeholder and failure images are set before the controller is replaced, so
                // they are in place when loading starts; ids changed after this call wait for the
                // next display.
                getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(getContext(), defaultResId), ScalingUtils.ScaleType.FOCUS_CROP);
            }
            if (this.errorResId != 0) {
                getHierarchy().setFailureImage(ContextCompat.getDrawable(getContext(), errorResId), ScalingUtils.ScaleType.FOCUS_CROP);
            }
            if (this.retryResId != 0 && tapToRetryEnabled) {
                getHierarchy().setRetryImage(ContextCompat.getDrawable(getContext(), retryResId), ScalingUtils.ScaleType.FOCUS_CROP);
            }
            if (!TextUtils.isEmpty(this.thumbnailUrl) && (this.thumbnailUrl.startsWith("http://") || this.thumbnailUrl.startsWith("https://"))) {
                applyUrlRequest();
            } else {
                applyResourceRequest();
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public ImageOptions displayLocalImage(String path) {
        try {
            this.thumbnailPath = path;
            this.thumbnailUrl = null;
            this.lowThumbnailUrl = null;

            if (this.defaultResId != 0) {
                getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(getContext(), defaultResId), ScalingUtils.ScaleType.FOCUS_CROP);
            }
            if (this.errorResId != 0) {
                getHierarchy().setFailureImage(ContextCompat.getDrawable(getContext(), errorResId), ScalingUtils.ScaleType.FOCUS_CROP);
            }
            // A null or empty path falls back to the resource request, like an unsupported URL
            // does in display.
            if (TextUtils.isEmpty(this.thumbnailPath)) {
                applyResourceRequest();

            } else {
                if (!this.thumbnailPath.startsWith("file://"))
                    this.thumbnailPath = "file://" + thumbnailPath;
                applyUrlRequest();
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return this;
    }

    @Override
    public void displayStaticGif(String localUrl) {
        try {
            this.thumbnailPath = null;
            this.thumbnailUrl = localUrl;
            if (this.defaultResId != 0) {
                getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(getContext(), defaultResId), ScalingUtils.ScaleType.FOCUS_CROP);
            }
            if (this.errorResId != 0) {
                getHierarchy().setFailureImage(ContextCompat.getDrawable(getContext(), errorResId), ScalingUtils.ScaleType.FOCUS_CROP);
            }
            if (this.retryResId != 0 && tapToRetryEnabled) {
                getHierarchy().setRetryImage(ContextCompat.getDrawable(getContext(), retryResId), ScalingUtils.ScaleType.FOCUS_CROP);
            }
            // Only http or https sources get the forced static decode, so an animated image
            // decodes as a still.
            if (!TextUtils.isEmpty(this.thumbnailUrl) && (this.thumbnailUrl.startsWith("http://") || this.thumbnailUrl.startsWith("https://"))) {

                /** 强制图片为静态图 **/
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(localUrl))
                        .setImageDecodeOptions(new ImageDecodeOptionsBuilder()
                                .setForceStaticImage(true)
                                .build())
                        .build();

                // This request and controller are built directly, not through ImageRequestFactory.
                // The postprocessor, controller listener, low URL and other stored options are not
                // applied, and imageRequest keeps its earlier value.
                final PipelineDraweeControllerBuilder builder = Fresco.getDraweeControllerBuilderSupplier().get();
                builder.setImageRequest(request);
                DraweeController controller = builder.build();
                setController(controller);

            } else {
                applyResourceRequest();
            }

        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }
    }

    @Override
    public boolean getAutoRotateEnabled() {
        return autoRotateEnabled;
    }

    @Override
    public ControllerListener getControllerListener() {
        return controllerListener;
    }

    @Override
    public int getDefaultResID() {
        return defaultResId;
    }

    @Override
    public DraweeController getDraweeController() {
        return getController();
    }

    @Override
    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    @Override
    public boolean getJPEGProgressive() {
        return jpegProgressive;
    }

    @Override
    public ImageRequest getLowImageRequest() {
        return lowImageRequest;
    }

    @Override
    public String getLowThumbnailUrl() {
        return lowThumbnailUrl;
    }

    @Override
    public Postprocessor getPostProcessor() {
        return postProcessor;
    }

    @Override
    public RoundingParams getRoundingParams() {
        // Callers get either the hierarchy's params or a new default set; a new set takes effect
        // only once it is passed to setRoundingParmas.
        RoundingParams roundingParams = getHierarchy().getRoundingParams();
        if (null == roundingParams) {
            roundingParams = new RoundingParams();
        }
        return roundingParams;
    }

    @Override
    public boolean getTapToRetryEnabled() {
        return tapToRetryEnabled;
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public boolean isAnim() {
        return anim;
    }

    @Override
    public ImageOptions setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
        return this;
    }

    @Override
    public ImageOptions setAnim(boolean isAnim) {
        this.anim = isAnim;
        return this;
    }

    @Override
    public ImageOptions setAutoRotateEnabled(boolean autoRotateEnabled) {
        this.autoRotateEnabled = autoRotateEnabled;
        return this;
    }

    @Override
    public ImageOptions setBorder(int color, float width) {
        RoundingParams roundingParams = getRoundingParams();
        roundingParams.setBorder(color, width);
        setRoundingParmas(roundingParams);
        return this;
    }

    @Override
    public ImageOptions setCircle(int color) {
        RoundingParams roundingParams = getRoundingParams();
        roundingParams.setRoundAsCircle(true);
        // OVERLAY_COLOR paints the given color over the area outside the circle instead of
        // clipping the bitmap, so the color should match what is behind the view.
        roundingParams.setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR);
        roundingParams.setOverlayColor(color);
        setRoundingParmas(roundingParams);
        return this;
    }

    @Override
    public ImageOptions setControllerListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
        return this;
    }

    @Override
    public ImageOptions setCornerRadius(float radius) {
        RoundingParams roundingParams = getRoundingParams();
        roundingParams.setCornersRadius(radius);
        setRoundingParmas(roundingParams);
        return this;
    }

    @Override
    public ImageOptions setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        RoundingParams roundingParams = getRoundingParams();
        roundingParams.setCornersRadii(topLeft, topRight, bottomRight, bottomLeft);
        setRoundingParmas(roundingParams);
        return this;
    }

    @Override
    public ImageOptions setCornerRadius(float radius, int color) {
        RoundingParams roundingParams = getRoundingParams();
        roundingParams.setCornersRadius(radius);
        roundingParams.setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR);
        roundingParams.setOverlayColor(color);
        setRoundingParmas(roundingParams);
        return this;
    }

    /**
     * Stored only; it is applied to the hierarchy on the next display, displayLocalImage or
     * displayStaticGif call.
     */
    @Override
    public ImageOptions setErrorImage(int errorId) {
        this.errorResId = errorId;
        return this;
    }

    @Override
    public ImageOptions setFadeDuration(int fadeDuration) {
        getHierarchy().setFadeDuration(fadeDuration);
        return this;
    }

    /**
     * Stored only; nothing here applies it to the current image, and it is exposed through
     * getJPEGProgressive.
     */
    @Override
    public ImageOptions setJPEGProgressive(boolean jpegProgressive) {
        this.jpegProgressive = jpegProgressive;
        return this;
    }

    @Override
    public ImageOptions setLoadingImage(int defaultId) {
        this.defaultResId = defaultId;
        return this;
    }

    @Override
    public ImageOptions setLowUrl(String lowThumbnailUrl) {
        this.lowThumbnailUrl = lowThumbnailUrl;
        return this;
    }

    @Override
    public ImageOptions setPostProcessor(Postprocessor postProcessor) {
        this.postProcessor = postProcessor;
        return this;
    }

    @Override
    public ImageOptions setProgressBar(Drawable progressBar) {
        // Passing null installs Fresco's default ProgressBarDrawable rather than removing the
        // progress bar.
        getHierarchy().setProgressBarImage(progressBar == null ? new ProgressBarDrawable() : progressBar);
        return this;
    }

    @Override
    public ImageOptions setRetryImage(int retryId) {
        this.retryResId = retryId;
        return this;
    }

    @Override
    public ImageOptions setRoundingParmas(RoundingParams roundingParams) {
        getHierarchy().setRoundingParams(roundingParams);
        return this;
    }

    @Override
    public ImageOptions setTapToRetryEnabled(boolean tapToRetryEnabled) {
        this.tapToRetryEnabled = tapToRetryEnabled;
        return this;
    }

    /**
     * Used for input that is neither http(s) nor a non-empty local path, including null or empty
     * strings; the request and controller come from ImageRequestFactory, given this whole view.
     */
    private void applyResourceRequest() {
        imageRequest = ImageRequestFactory.buildImageRequestWithResource(this);
        draweeController = ImageRequestFactory.buildDraweeController(this);
        setController(draweeController);
    }

	/**
	 * Both requests are assigned before the controller is built, so getImageRequest and
	 * getLowImageRequest already return them when buildDraweeController receives this view.
	 */
	private void applyUrlRequest() {
		// 设置正常显示图片的imagerequest
		imageRequest = ImageRequestFactory.buildImageRequestWithSource(this);
		//设置缩放图片的request
		lowImageRequest = ImageRequestFactory.buildLowImageRequest(this);
		// 设置draweecontroller
		draweeController = ImageRequestFactory.buildDraweeController(this);
		// 设置图片展示
		setController(draweeController);
	}

    /**
     * 初始配置加载完这个配置可以统一配置
     */
    private void loadDefaults() {
        // The ids are copied as ints, so later changes to the manager's fields do not reach views
        // that were already built.
        ImageCacheManager manager = ImageCacheManager.getInstance();
        defaultResId = manager.loadingRes;
        errorResId = manager.errorRes;
        retryResId = manager.retryRes;
    }

}

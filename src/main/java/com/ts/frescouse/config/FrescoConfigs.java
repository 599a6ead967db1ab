/*
 * Builds a fresh image pipeline configuration on each call, for the caller to pass on when
 * initialising the image library; nothing is cached here.
 */
package com.ts.frescouse.config;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The sample's image pipeline: Java memory chunks and no native code, so images decode through the
 * platform's BitmapFactory.
 */
public class FrescoConfigs {

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        // This switch sits on the builder's experiment settings and is set before build, so the
        // returned config carries it.
        builder.experiment().setNativeCodeDisabled(true);
        return builder.build();
    }
}

/*
 * Builds the image pipeline configuration used by the app.
 */
package com.quavito.oneloan.common;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

public class ImagePipelineConfigFactory {

    /** Keeps the pipeline's memory chunks on the Java heap rather than in native memory. */
    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        // Only the memory chunk type is set; every other option keeps the builder's default.
        return ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build();
    }
}

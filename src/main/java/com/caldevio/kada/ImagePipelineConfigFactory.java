/*
 * Builds the Fresco ImagePipelineConfig used for image loading. It has a bitmap memory cache sized
 * from the device's per-app memory class and two disk caches side by side under
 * FileCachePaths.getImagesDir(). It also sets RGB_565 decoding with downsampling and a low-memory
 * hook. The hook clears caches through ImagePipelineFactory.getInstance(), so the pipeline must
 * already be initialised when a trim arrives.
 */
package com.caldevio.kada;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.caldevio.logging.LogHelper;

import java.io.File;

public class ImagePipelineConfigFactory {
    private static final String SMALL_CACHE_NAME = "fCacheSmall";
    private static final String DEFAULT_CACHE_NAME = "fCacheDefault";
    private static final int CACHE_SIZE_4MB = 4 * 1048576;
    private static final int CACHE_SIZE_10MB = 10 * 1048576;
    private static final int CACHE_SIZE_40MB = 40 * 1048576;
    private static final int CACHE_SIZE_120MB = 120 * 1048576;
    private static final int CACHE_SIZE_200MB = 200 * 1048576;
    private static final int CACHE_SIZE_400MB = 400 * 1048576;

    public static ImagePipelineConfig createImagePipelineConfig(Context context) {
        // Fresco reads the memory cache limits through this supplier, and each get() recomputes
        // them from the current memory class.
        Supplier<MemoryCacheParams> memoryCacheParamsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return createMemoryCacheParams();
            }

            public MemoryCacheParams createMemoryCacheParams() {
                int maxCacheSize = getMaxCacheSize();
                LogHelper.debug("Fresco", "init maxCacheSize: " + maxCacheSize);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, the cache holds at most 56 entries, and 256 before that.
                    // Eviction queue size, eviction queue entries and per-entry size are left
                    // unbounded with Integer.MAX_VALUE.
                    return new MemoryCacheParams(maxCacheSize, 56, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
                }
                return new MemoryCacheParams(maxCacheSize, 256, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
            }

            private int getMaxCacheSize() {
                final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Tiers are set by memory class in MiB. Under 32 gives 4 MiB, under 64 gives 6
                // MiB, Gingerbread or older at 64 or more gives 8 MiB, and otherwise the cache
                // gets a fifth. For example, a class of 48 is 50331648 bytes, below 67108864, so
                // 6291456 is returned; a class of 256 gives 268435456 / 5 = 53687091.
                final int maxMemory = activityManager.getMemoryClass() * 1048576;
                if (maxMemory < 33554432) { // 32m
                    return CACHE_SIZE_4MB;
                } else  if (maxMemory < 67108864) { // 64m
                    return  6291456;
                } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD) {
                    return 8388608;
                }
                return maxMemory / 5;
            }
        };
        // Small images get a 40 MiB cache that shrinks to 10 MiB and then 4 MiB as disk space runs
        // low. The no-op registry means nothing outside the cache trims it.
        DiskCacheConfig smallImageCacheConfig = DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(new File(FileCachePaths.getImagesDir())) //
                .setBaseDirectoryName(SMALL_CACHE_NAME) //
                .setMaxCacheSize(CACHE_SIZE_40MB) //
                .setMaxCacheSizeOnLowDiskSpace(CACHE_SIZE_10MB) //
                .setMaxCacheSizeOnVeryLowDiskSpace(CACHE_SIZE_4MB) //
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance()) //
                .build();
        // The main cache allows 400 MiB, 200 MiB on low disk space and 120 MiB on very low, in its
        // own subdirectory next to the small cache.
        DiskCacheConfig defaultImageCacheConfig = DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(new File(FileCachePaths.getImagesDir())) //
                .setBaseDirectoryName(DEFAULT_CACHE_NAME) //
                .setMaxCacheSize(CACHE_SIZE_400MB) //
                .setMaxCacheSizeOnLowDiskSpace(CACHE_SIZE_200MB) //
                .setMaxCacheSizeOnVeryLowDiskSpace(CACHE_SIZE_120MB) //
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance()) //
                .build();

        ImagePipelineConfigUtils.trimOnLowMemory(context, new MemoryTrimmable() {

            @Override
            public void trim(MemoryTrimType trimType) {
                // clear the in-memory caches when memory gets low
                double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                // Memory caches are cleared only when the suggested ratio equals that of one of
                // these three types. Because ratios are compared, any other type sharing one of
                // those ratios also clears them.
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                    ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                }
            }
        });
        // RGB_565 uses two bytes per pixel and no alpha, half of ARGB_8888. The no-op memory
        // registry leaves trimming to the hook registered above.
        return ImagePipelineConfig.newBuilder(context).setBitmapsConfig(Bitmap.Config.RGB_565) //
                .setBitmapMemoryCacheParamsSupplier(memoryCacheParamsSupplier) //
                .setSmallImageDiskCacheConfig(smallImageCacheConfig) //
                .setMainDiskCacheConfig(defaultImageCacheConfig) //
                .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance()) //
                .setResizeAndRotateEnabledForNetwork(true) //
                .setDownsampleEnabled(true) //
                .build();
    }

}

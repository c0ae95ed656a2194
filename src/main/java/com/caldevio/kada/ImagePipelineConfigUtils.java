/*
 * Builds the Fresco ImagePipelineConfig for the app. It sets up a bitmap memory cache sized from
 * the device's memory class, plus two disk caches (small images and main) under the image cache
 * path from Dirs. Fresco's own trim registry is set to a no-op. Instead,
 * getDefaultImagePipelineConfig registers Android ComponentCallbacks2 through trimOnLowMemory,
 * which turns trim levels into MemoryTrimType values and clears the pipeline's memory caches. Each
 * call returns a new config and registers another callback.
 */
package com.caldevio.kada;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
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
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.logger.LogHelper;

import java.io.File;

public class ImagePipelineConfigUtils {
    private static final String IMAGE_PIPELINE_CACHE_DIR = "fCacheDefault";
    private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "fCacheSmall";

    /**
     * Main disk cache limits in bytes: 400 MB normally, shrinking to 200 MB and then 120 MB as
     * free disk space becomes low or very low.
     */
    private static final int MAX_DISK_CACHE_SIZE = 400 * 1024 * 1024;
    private static final int MAX_DISK_CACHE_LOW_SIZE = 200 * 1024 * 1024;
    private static final int MAX_DISK_CACHE_VERYLOW_SIZE = 120 * 1024 * 1024;

    /**
     * Small-image disk cache limits in bytes: 40, 10 and 4 MB for the same three disk-space
     * states.
     */
    private static final int MAX_SMALL_DISK_CACHE_SIZE = 40 * 1024 * 1024;
    private static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 10 * 1024 * 1024;
    private static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 4 * 1024 * 1024;

    public static ImagePipelineConfig getDefaultImagePipelineConfig(final Context context){

        Supplier<MemoryCacheParams> bitmapCacheParamsSupplier = new Supplier<MemoryCacheParams>() {
            // Maps the per-app heap limit in MB to a bitmap cache size. A memory class of 24 gives
            // 4 MB and 48 gives 6 MB. A memory class of 128 on a post-Gingerbread device gives
            // 134217728 / 5 = 26843545 bytes, about a fifth of the heap.
            private int getMaxCacheSize() {
                final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                final int memoryClass = activityManager.getMemoryClass();
                final int maxMemory = 1024 * 1024 * memoryClass;
                int maxSize;
                if (maxMemory < 32 * 1024 * 1024) {
                    maxSize = 4 * 1024 * 1024;
                } else if (maxMemory < 64 * 1024 * 1024) {
                    maxSize = 6 * 1024 * 1024;
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                    maxSize = 8 * 1024 * 1024;
                } else {
                    maxSize = maxMemory / 5;
                }

                return maxSize;
            }
            @Override
            public MemoryCacheParams get() {
                // The size is recomputed from the ActivityManager on each get() call rather than
                // cached in the supplier.
                int maxCacheSize = getMaxCacheSize();

                LogHelper.d("Fresco", "init maxCacheSize: " + maxCacheSize);
                // Only the entry count differs by API level: 56 bitmaps on Lollipop and later, 256
                // before. The byte cap and the unbounded eviction-queue and entry-size limits are
                // the same in both branches.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MemoryCacheParams mcp =  new MemoryCacheParams(maxCacheSize,
                            56, // Max entries in the cache
                            Integer.MAX_VALUE, // Max total size of the eviction queue
                            Integer.MAX_VALUE, // Max length of eviction queue
                            Integer.MAX_VALUE); // Max cache entry size
                    return mcp;
                } else {
                    MemoryCacheParams mcp =  new MemoryCacheParams(maxCacheSize,
                            256,  // Max entries in the cache
                            Integer.MAX_VALUE, // Max total size of the eviction queue
                            Integer.MAX_VALUE, // Max length of eviction queue
                            Integer.MAX_VALUE); // Max cache entry size
                    return mcp;
                }
            }
        };

        // Both disk caches share this base directory and are kept apart only by their directory
        // names.
        final String cacheDirPath = FileUtils.makeDirsIfNoExist(Dirs.getImageCachePath());

        final DiskCacheConfig smallDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(cacheDirPath))
                .setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
                .setMaxCacheSize(MAX_SMALL_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_SMALL_DISK_LOW_CACHE_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_SMALL_DISK_VERYLOW_CACHE_SIZE)
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                .build();

        final DiskCacheConfig defaultDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(cacheDirPath))
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                .build();

        // Any of the three listed types clears all memory caches. The check compares suggested
        // trim ratios, so a type is matched by its ratio rather than by identity. The pipeline is
        // looked up from the global factory when a trim fires, because it is built from this
        // config and does not exist yet here.
        trimOnLowMemory(context, new MemoryTrimmable(){

            @Override
            public void trim(MemoryTrimType trimType) {
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();

                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio
                        )
                {
                    ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                }
            }
        });

        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving bitmap memory.
        // The no-op memory trim registry leaves trimming entirely to the callback registered
        // above.
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(context)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setBitmapMemoryCacheParamsSupplier(bitmapCacheParamsSupplier)
                .setSmallImageDiskCacheConfig(smallDiskCacheConfig)
                .setMainDiskCacheConfig(defaultDiskCacheConfig)
                .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build();
        return imagePipelineConfig;
    }

    /**
     * Fresco's no-op registry never calls a trimmable, so Android's low-memory callbacks drive it.
     */
    static void trimOnLowMemory(Context context, final MemoryTrimmable memoryTrimmable) {
        // Registered on the application context so it stays with the process rather than the
        // caller's context. TRIM_MEMORY_MODERATE (60) and above, for example 80, counts as
        // background pressure. RUNNING_LOW (10) and RUNNING_CRITICAL (15) count as foreground
        // pressure. RUNNING_MODERATE (5), UI_HIDDEN (20) and BACKGROUND (40) do nothing.
        context.getApplicationContext().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                    memoryTrimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
                } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW && level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    memoryTrimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                // onLowMemory is treated like foreground pressure, so it also clears the memory
                // caches.
                memoryTrimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
            }
        });
    }
}

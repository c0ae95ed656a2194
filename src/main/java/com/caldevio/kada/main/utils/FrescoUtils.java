package com.caldevio.kada.main.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.caldevio.logger.LogHelper;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * Loads images with Fresco: into drawee views (resized to the view's size when one is given),
 * into the disk cache ahead of use, and as bitmaps.
 */
public class FrescoUtils {

    /**
     * Resource ids carry their package in the top byte; view sizes never reach it.
     */
    private static final int RESOURCE_ID_MIN = 0x01000000;

    public interface FetchImageCallback {

        /**
         * Called on the main thread with the decoded bitmap, or with null when it failed.
         */
        void handleResult(Bitmap bitmap);
    }

    public static void showImg(SimpleDraweeView view, String url) {
        showImg(view, url, 0, 0, null);
    }

    /**
     * Shows the image resized to width x height. Two resource ids in their place are the images
     * shown on failure and while loading.
     */
    public static void showImg(SimpleDraweeView view, String url, int width, int height) {
        if (width >= RESOURCE_ID_MIN && height >= RESOURCE_ID_MIN) {
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            hierarchy.setFailureImage(width);
            hierarchy.setPlaceholderImage(height);
            showImg(view, url, 0, 0, null);
            return;
        }
        showImg(view, url, width, height, null);
    }

    public static void showUrl(String url, SimpleDraweeView view) {
        showImg(view, url, 0, 0, null);
    }

    public static void showUrl(String url, SimpleDraweeView view, int width, int height) {
        showImg(view, url, width, height, null);
    }

    static void showImg(SimpleDraweeView view, String url, int width, int height, Postprocessor postprocessor) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageURI((Uri) null);
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        if (postprocessor != null) {
            builder.setPostprocessor(postprocessor);
        }
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(builder.build())
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    /**
     * Downloads the image into the disk cache and waits for it; true when it is there. Not for the
     * main thread.
     */
    public static boolean prefetchToDisk(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        DataSource<Void> dataSource = Fresco.getImagePipeline()
                .prefetchToDiskCache(ImageRequest.fromUri(url), null);
        try {
            DataSources.waitForFinalResult(dataSource);
            return !dataSource.hasFailed();
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
            return false;
        } finally {
            dataSource.close();
        }
    }

    /**
     * Decodes the image and hands a copy of the bitmap to the callback on the main thread.
     */
    public static void fetchDecodedImage(String url, Context context, final FetchImageCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.handleResult(null);
            }
            return;
        }
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(url), context);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (callback != null) {
                    // the pipeline recycles its bitmap once this returns
                    callback.handleResult(bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (callback != null) {
                    callback.handleResult(null);
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    public static void imagePause() {
        Fresco.getImagePipeline().pause();
    }

    public static void imageResume() {
        Fresco.getImagePipeline().resume();
    }
}

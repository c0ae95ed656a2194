/*
 * Wraps one book page view, which is a zoomable gesture image. The image loads its picture through
 * Universal Image Loader and forwards taps and load results to an OnItemEventListener as ACTION_
 * codes. The constructor wires the click and gesture listeners, configures zooming, and hands the
 * surrounding FlipView to the gesture controller. bindPage starts a load whose PageImageListener
 * reports success or failure together with the page index. On failure, that listener clears the
 * view's URL tag, removes the disk-cached file and sends a tracking record describing the user,
 * device, book, page and failure cause.
 */
package com.caldevio.kada.module.talentplan.playback.holder;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.Settings;
import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserManager;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.StringUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.views.gestureimageview.GestureImageView;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import se.emilsjolander.flipview.FlipView;

/**
 * 回放页图片
 */
public class PlaybackPageHolder {

    /**
     * Click and tap codes are sent without an index, while the two load codes are sent with the
     * page index.
     */
    public final static int ACTION_CLICK = 0xc9;
    public final static int ACTION_SINGLE_TAP_UP = 0xca;
    public final static int ACTION_SINGLE_TAP_CONFIRMED = 0xcb;
    public final static int ACTION_DOUBLE_TAP = 0xcc;
    public final static int ACTION_LOAD_FAILED = 0xcd;
    public final static int ACTION_LOAD_SUCCESS = 0xce;

    private View itemView;
    private GestureImageView imageView;
    private OnItemEventListener actionListener;
    private int bookId;

    public void setActionListener(OnItemEventListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public GestureImageView getImageView() {
        return imageView;
    }

    public PlaybackPageHolder(View itemView, FlipView flipView) {
        this.itemView = itemView;
        imageView = (GestureImageView) this.itemView.findViewById(R.id.tp_image);
        imageView.setOnClickListener(imageClickListener);
        imageView.getController().enableScrollInBookPageContainer(flipView);
        imageView.getController().setOnGesturesListener(gestureListener);
        // Zoom is capped at 2x with no overscroll, the image is fitted inside and centred, and
        // rotation is disabled. Double tap is enabled so that onDoubleTap below can fire.
        imageView.getController().getSettings().setMaxZoom(2f).setPanEnabled(true).setZoomEnabled(true).setRestrictRotation(true).setRotationEnabled(false).setDoubleTapEnabled(true)
                .setOverscrollDistance(0f, 0f).setOverzoomFactor(2f).setFillViewport(false).setFitMethod(Settings.Fit.INSIDE).setGravity(Gravity.CENTER);
    }

    /**
     * Loads only when the sized URL differs from the one tagged on the image. Rebinding the same
     * page to a recycled view therefore neither restarts nor re-reports the load, unless it failed:
     * a failure clears the tag.
     */
    public void bindPage(int index, BookDetailInfo.PageInfo pageInfo, DisplayImageOptions displayOptions) {
        // The app-wide USE_BIG_IMAGE flag picks the URL, so changing the flag changes the URL and
        // forces a reload on the next bind.
        String imageUrl = pageInfo.getImgUrl(KaDaApplication.USE_BIG_IMAGE);
        String oldImageUrl = (String) imageView.getTag(R.id.book_page_image_url);
        if (!TextUtils.equals(imageUrl, oldImageUrl)) {
            // The tag is set before loading starts, so a rebind while the load is still in flight
            // does not start a second load.
            imageView.setTag(R.id.book_page_image_url, imageUrl);
            // The listener captures actionListener, bookId and index at bind time. Setting them
            // later does not affect a load that is already pending.
            ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions,
                    new PageImageListener(actionListener, displayOptions, bookId, index));
        }
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                actionListener.onItemEvent(ACTION_CLICK);
            }
        }
    };

    /**
     * Each tap handler returns true only when a listener exists to receive the event, and returns
     * false otherwise.
     */
    private com.alexvasilkov.gestures.GestureController.OnGestureListener gestureListener = new com.alexvasilkov.gestures.GestureController.OnGestureListener() {
        @Override
        public void onDown(@NonNull MotionEvent event) {
        }

        @Override
        public void onUpOrCancel(@NonNull MotionEvent event) {
        }

        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent event) {
            if (actionListener != null) {
                actionListener.onItemEvent(ACTION_SINGLE_TAP_UP);
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
            if (actionListener != null) {
                actionListener.onItemEvent(ACTION_SINGLE_TAP_CONFIRMED);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(@NonNull MotionEvent event) {
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent event) {
            if (actionListener != null) {
                actionListener.onItemEvent(ACTION_DOUBLE_TAP);
                return true;
            }
            return false;
        }
    };

    /**
     * Being a static nested class, it holds no reference to the holder, only the values copied in
     * at bind time.
     */
    private static class PageImageListener implements ImageLoadingListener {

        private OnItemEventListener actionListener;
        private DisplayImageOptions displayOptions;
        private int bookId;
        private int pageIndex;

        public PageImageListener(OnItemEventListener actionListener, DisplayImageOptions displayOptions, int bookId, int pageIndex) {
            this.actionListener = actionListener;
            this.displayOptions = displayOptions;
            this.bookId = bookId;
            this.pageIndex = pageIndex;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (actionListener != null) {
                actionListener.onItemEvent(ACTION_LOAD_FAILED, pageIndex);
            }
            // Clears the URL tag, so binding this page again retries the load.
            if (view != null) {
                view.setTag(R.id.book_page_image_url, null);
            }
            // The disk-cache entry is removed so that a retry downloads the file again rather than
            // reading the same cached copy.
            if (!StringUtils.isEmpty(imageUri)) {
                ImageLoader.getInstance().getDiskCache().remove(imageUri);
            }

            String userId = UserManager.getInstance().getUserCode();
            // Builds a record such as
            // userId=<code>,mode=<brand>@<model>,bookId=12,index=3,url=<uri>, with the failure
            // fields appended to it.
            StringBuilder builder = new StringBuilder();
            builder.append("userId=").append(userId);
            builder.append(",mode=").append(android.os.Build.BRAND).append("@").append(android.os.Build.MODEL);
            builder.append(",bookId=").append(bookId);
            builder.append(",index=").append(pageIndex);
            builder.append(",url=").append(imageUri);
            // failReason, its type and its cause may each be absent. Only the parts that are
            // present get appended.
            if (failReason != null) {
                FailReason.FailType failType = failReason.getType();
                if (failType != null) {
                    builder.append(",failType=").append(failType.name());
                }
                Throwable throwable = failReason.getCause();
                if (throwable != null) {
                    builder.append(",failReason=").append(throwable.getMessage());
                }
            }

            // Sends the record under the event name bookImgDecodeError, stamped with the current
            // tracking timestamp.
            UserHabitService.getInstance().trackHabit2Umeng(UserHabitService.newUserHabit(builder.toString(),
                    "bookImgDecodeError", TrackingUtils.getTimestamp()));
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (actionListener != null) {
                actionListener.onItemEvent(ACTION_LOAD_SUCCESS, pageIndex);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }
}

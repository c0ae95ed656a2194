/*
 * Binds one book-page image into a zoomable GestureImageView and turns taps and image-load
 * outcomes into numbered events for an OnEventProcessor. FlipPageAdapter creates one holder per
 * page view, sets the processor and book id, and then calls updateWithPageInfo on each bind. A URL
 * stored as a view tag stops repeat loads of the same image. A failed load clears that tag, evicts
 * the disk cache entry and logs the failure. Both finished and failed loads report the page
 * position they were started for.
 */
package com.caldevio.kada.module.talentplan.playback.viewholder;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.Settings;
import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.views.gestureimageview.GestureImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import se.emilsjolander.flipview.FlipView;

public class PageViewHolder {
    /**
     * Event codes passed to OnEventProcessor.process. The two loading codes are sent with the page
     * position as a second argument, while the click and three tap codes are sent without one.
     */
    public static final int EVENT_IMG_CLICKED = 201;

    public static final int EVENT_SINGLE_TAP_UP = 202;

    public static final int EVENT_SINGLE_TAP_CONFIRMED = 203;

    public static final int EVENT_DOUBLE_TAP = 204;

    public static final int EVENT_IMG_LOADING_FAILED = 205;

    public static final int EVENT_IMG_LOADING_COMPLETE = 206;

    private View mConvertView;
    private GestureImageView mImageView;

    /**
     * Read each time a click or tap fires, so a processor set later still receives those events; a
     * load copies the processor when it starts.
     */
    private OnEventProcessor mOnEventProcessor;
    private long mBookId;

    public void setOnEventProcessor(OnEventProcessor onEventProcessor) {
        this.mOnEventProcessor = onEventProcessor;
    }

    public void setBookId(long bookId) {
        this.mBookId = bookId;
    }

    public GestureImageView getImageView() {
        return mImageView;
    }

    /**
     * Forwards a plain click as EVENT_IMG_CLICKED and does nothing when no processor is set.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mOnEventProcessor == null) {
                return;
            }
            mOnEventProcessor.process(EVENT_IMG_CLICKED);
        }
    };

    /**
     * Forwards single tap up, confirmed single tap and double tap as separate events. It returns
     * true after forwarding and false when no processor is set. Down, up or cancel, and long press
     * are ignored.
     */
    private GestureController.OnGestureListener mOnGestureListener = new GestureController.OnGestureListener() {
        @Override
        public void onDown(@NonNull MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent event) {
            if (mOnEventProcessor == null) {
                return false;
            }
            mOnEventProcessor.process(EVENT_SINGLE_TAP_UP);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
            if (mOnEventProcessor == null) {
                return false;
            }
            mOnEventProcessor.process(EVENT_SINGLE_TAP_CONFIRMED);
            return true;
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent event) {
            if (mOnEventProcessor == null) {
                return false;
            }
            mOnEventProcessor.process(EVENT_DOUBLE_TAP);
            return true;
        }

        @Override
        public void onUpOrCancel(@NonNull MotionEvent event) {}

        @Override
        public void onLongPress(@NonNull MotionEvent event) {

        }
    };

    /**
     * Takes the tp_image view from the inflated layout, wires the click and gesture listeners, and
     * links its controller to the FlipView passed in. The settings allow pan, double tap and zoom
     * up to 2x, with rotation off and bounds kept. There is no overscroll, a 2x overzoom factor,
     * and the image is fitted inside and centered.
     */
    public PageViewHolder(View convertView, FlipView flipView) {
        mConvertView = convertView;
        mImageView = (GestureImageView) mConvertView.findViewById(R.id.tp_image);
        mImageView.setOnClickListener(mOnClickListener);
        mImageView.getController().enableScrollInBookPageContainer(flipView);
        mImageView.getController().setOnGesturesListener(mOnGestureListener);
        /*设置手势操作属性*/
        mImageView.getController().getSettings()
                .setMaxZoom(2f)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setRotationEnabled(false)
                .setRestrictBounds(true)
                .setOverscrollDistance(0f, 0f)
                .setOverzoomFactor(2f)
                .setFillViewport(false)
                .setFitMethod(Settings.Fit.INSIDE)
                .setGravity(Gravity.CENTER);
    }

    /**
     * Loads the page image for this bind. The URL comes from the page info using the application's
     * USE_BIG_IMAGE flag, and the position given here is the one that later loading events report.
     */
    public void updateWithPageInfo(int position, BookDetailInfo.PageInfo pageInfo
            , DisplayImageOptions displayImageOptions) {
        final String baseUrl = pageInfo.getImgUrl(KaDaApplication.USE_BIG_IMAGE);
        String taskKey = (String) mImageView.getTag(R.id.book_page_image_url);

        // 同一张图片已在加载或显示时不重复加载
        if(TextUtils.equals(baseUrl, taskKey)) {
            return;
        }
        // The tag is set before loading starts, so a repeat call with the same URL during a load
        // is skipped too. Failure clears it, so the next call retries a failed URL on the same
        // view.
        mImageView.setTag(R.id.book_page_image_url, baseUrl);
        // A new listener is built for each load, holding the processor, options, book id and
        // position as they are at this call.
        ImageLoader.getInstance().displayImage(baseUrl, mImageView,
                displayImageOptions,
                new PageImageLoadingListener(mOnEventProcessor, displayImageOptions, mBookId, position));
    }


    /**
     * Static nested listener, so it holds no reference to the holder; everything it needs is
     * copied in through the constructor.
     */
    private static class PageImageLoadingListener implements ImageLoadingListener {
        private OnEventProcessor mOnEventProcessor;
        private DisplayImageOptions mDisplayImageOptions;
        private long mBookId;
        private int mPosition;

        public PageImageLoadingListener(OnEventProcessor onEventProcessor
                , DisplayImageOptions displayImageOptions, long bookId, int position) {
            this.mOnEventProcessor = onEventProcessor;
            this.mDisplayImageOptions = displayImageOptions;
            this.mBookId = bookId;
            this.mPosition = position;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Order is notify, then clear the tag and evict from the cache, then log.
            if(mOnEventProcessor != null) {
                mOnEventProcessor.process(EVENT_IMG_LOADING_FAILED, mPosition);
            }
            // Clears the URL tag, so binding this page again retries the load.
            if(view != null) {
                view.setTag(R.id.book_page_image_url, null);
            }

            // Removes the failed URI from the disk cache, so the retry allowed by the cleared tag
            // cannot be served the same cached file.
            if(!StringUtil.isEmpty(imageUri)) {
                ImageLoader.getInstance().getDiskCache().remove(imageUri);
            }
            // Builds one comma-separated record, for example
            // userId=42,mode=Brand@Model,bookId=7,index=3,url=..., then appends the failure type
            // name and cause message when present. It hands the record to UserHabitService under
            // the label bookImgDecodeError, whatever the failure type.
            String userId = UserService.getInstance().getCurrentUserId();
            StringBuilder info = new StringBuilder();
            info.append("userId=").append(userId)
                    .append(",mode=").append(Build.BRAND).append("@").append(Build.MODEL)
                    .append(",bookId=").append(mBookId)
                    .append(",index=").append(mPosition)
                    .append(",url=").append(imageUri);
            if(failReason != null) {
                FailReason.FailType failType = failReason.getType();
                if(failType != null) {
                    info.append(",failType=").append(failType.name());
                }
                Throwable throwable = failReason.getCause();
                if(throwable != null) {
                    info.append(",failReason=").append(throwable.getMessage());
                }
            }
            UserHabitService.getInstance().trackHabit2Umeng(UserHabitService.newUserHabit(info.toString(), "bookImgDecodeError", TimeUtil.currentTime()));
        }

        /**
         * Reports success with the page position; the URL tag stays set, so binding the same page
         * again does not reload it.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if(mOnEventProcessor == null) {
                return;
            }
            mOnEventProcessor.process(EVENT_IMG_LOADING_COMPLETE, mPosition);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

}

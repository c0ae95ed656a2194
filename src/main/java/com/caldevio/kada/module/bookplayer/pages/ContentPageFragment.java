/*
 * Shows one picture page of a book: it binds the image, page-number and subtitle views, loads the
 * page image through Universal Image Loader and tracks the load's progress in displayStatus.
 * setDisplayImageOptions must run before onBindData, which stores the image URL as a tag on the
 * image view. When the image view later changes size, the layout listener calls resetImage, which
 * reloads that tagged URL with the reset options. Single taps and double taps on the gesture image
 * view are forwarded to mOnPageClickListener.
 */
package com.caldevio.kada.module.bookplayer.pages;

import android.graphics.Bitmap;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alexvasilkov.gestures.GestureController;
import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.views.gestureimageview.GestureControllerForFlipView;
import com.caldevio.kada.main.views.gestureimageview.GestureImageView;
import com.caldevio.logger.LogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ContentPageFragment extends PageFragment {
    /**
     * Values of displayStatus: NONE until a bind starts, PROCESSING while a load runs, then SHOWN,
     * ERROR or CANCELED as set by the loader callbacks.
     */
    public final static int DISPLAY_STATUS_NONE = 0;
    public final static int DISPLAY_STATUS_PROCESSING = 1;
    public final static int DISPLAY_STATUS_SHOWN = 2;
    public final static int DISPLAY_STATUS_ERROR = 3;
    public final static int DISPLAY_STATUS_CANCELED = 4;

    private final String TAG = "ContentPageFragment";


    @BindView(R.id.iv_display)
    public GestureImageView imageView;

    @BindView(R.id.tv_page_number)
    public TextView tvPageNumber;

    @BindView(R.id.tv_translate)
    public TextView tvTranslate;

    /**
     * Options for the normal load in onBindData; onBindData throws if this is still null.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Options for the reload after a resize; while null, resetImage does nothing.
     */
    private DisplayImageOptions resetOptions;

    @IMG_DISPLAY_STATUS
    public int displayStatus = 0;

    @Override
    @Nullable
    protected View onInflateView(ViewGroup container) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_book_page_content, container, false);
        ButterKnife.bind(this, view);
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public synchronized void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reloads only on a real resize: the first layout has zero old bounds and is
                // skipped, because onBindData already started a load. Example: a change from 0x0
                // to 1080x1920 is ignored, and a change from 1080x1920 to 1920x1080 reloads.
                if ((right != oldRight || bottom != oldBottom) && oldBottom != 0 && oldRight != 0) {
                    resetImage();
                }
            }
        });

        imageView.getController().setOnGesturesListener(new GestureController.OnGestureListener() {
            @Override
            public void onDown(@NonNull MotionEvent event) {

            }

            @Override
            public void onUpOrCancel(@NonNull MotionEvent event) {

            }

            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent event) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
                // A confirmed single tap, one that is not part of a double tap, reports a page
                // click; returning false leaves the gesture unconsumed.
                if (mOnPageClickListener != null) {
                    mOnPageClickListener.onPageClick(ContentPageFragment.this);
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(@NonNull MotionEvent event) {
                if (mOnPageClickListener != null) {
                    // A double tap counts as consumed only when the listener returns true; with no
                    // listener set, false is returned.
                    return mOnPageClickListener.onBookPageDoubleClick(ContentPageFragment.this);
                }
                return false;
            }

            @Override
            public void onLongPress(@NonNull MotionEvent event) {

            }
        });
        return view;
    }



    private void resetImage() {
        if (imageView == null) {
            return;
        }
        // The URL comes from the tag set in onBindData, so nothing reloads before the first bind.
        Object urlObj = imageView.getTag(R.id.book_page_image_url);
        if (urlObj == null || resetOptions == null) {
            return;
        }

        String url = (String) urlObj;

        // Set to processing before the load starts, so any callback, including one fired during
        // displayImage itself, leaves the final state in place.
        displayStatus = DISPLAY_STATUS_PROCESSING;
        ImageLoader.getInstance().displayImage(url, imageView, resetOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                displayStatus = DISPLAY_STATUS_ERROR;
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                displayStatus = DISPLAY_STATUS_SHOWN;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                displayStatus = DISPLAY_STATUS_CANCELED;
            }
        });
    }




    public void setDisplayImageOptions(DisplayImageOptions imageOptions, DisplayImageOptions resetOptions) {
        this.imageOptions = imageOptions;
        this.resetOptions = resetOptions;
    }

    @Override
    public void onBindData(final int position, BookDetailInfo.PageInfo pageInfo) {
        // Callers must call setDisplayImageOptions first; otherwise the bind stops here with this
        // exception.
        if (imageOptions == null) {
            throw new IllegalStateException("先setDisplayImageOptions");
        }


        displayStatus = DISPLAY_STATUS_PROCESSING;
        final String url = pageInfo.getImgUrl(KaDaApplication.USE_BIG_IMAGE);
        // Stored on the view so that resetImage can reload the same URL after a resize.
        imageView.setTag(R.id.book_page_image_url, url);

        GestureControllerForFlipView flipView = imageView.getController();
        if (flipView != null) {
            flipView.enableScrollInBookPageContainer(mBookPageContainer);
        }

        // Shows the loading drawable and cancels any load still tied to this view, so an image
        // requested for an earlier position cannot land on this page.
        imageView.setImageDrawable(mLoadingDrawable);
        ImageLoader.getInstance().cancelDisplayTask(imageView);

        ImageLoader.getInstance().displayImage(url, imageView, imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                LogHelper.e(TAG, "position:" + position + ",onLoadingFailed: " + s);

                if (!StringUtil.isEmpty(s)) {
                    // Drops the failed URI from the disk cache so the next attempt fetches it
                    // again instead of reading the cached file; empty URIs are skipped.
                    ImageLoader.getInstance().getDiskCache().remove(s);
                }
                displayStatus = DISPLAY_STATUS_ERROR;
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                displayStatus = DISPLAY_STATUS_SHOWN;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                displayStatus = DISPLAY_STATUS_CANCELED;
            }
        });
    }

    /**
     * Null-checked, so calls before the views are bound do nothing.
     */
    public void showSubTitle(String subTitleText) {
        if (tvTranslate != null) {
            tvTranslate.setVisibility(View.VISIBLE);
            tvTranslate.setText(subTitleText);
        }
    }

    public void hideSubTitle() {
        if (tvTranslate != null) {
            tvTranslate.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPageNumber(boolean show, String pageNumber) {
        // Hidden with GONE, so the label takes no layout space.
        if (show) {
            tvPageNumber.setVisibility(View.VISIBLE);
            tvPageNumber.setText(pageNumber);
        } else {
            tvPageNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Restricts values annotated with it, such as displayStatus, to the five DISPLAY_STATUS
     * constants.
     */
    @IntDef({DISPLAY_STATUS_NONE, DISPLAY_STATUS_PROCESSING, DISPLAY_STATUS_SHOWN, DISPLAY_STATUS_ERROR, DISPLAY_STATUS_CANCELED})
    @interface IMG_DISPLAY_STATUS {

    }
}

/*
 * Base fragment for one book page. It wraps the subclass's inflated content in a
 * BookPageFrameLayout that survives view recreation. onBindData and showPageNumber run only once
 * both the view exists and bindData has supplied data, whichever comes first. markDestroy resets
 * that gate, and the touch setting is stored until a root view exists to receive it.
 */
package com.caldevio.kada.module.bookplayer.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.kada.module.bookplayer.BookPageFragmentAdapter;
import com.caldevio.kada.module.bookplayer.curl.BookPageFrameLayout;

public abstract class PageFragment extends Fragment {

    /**
     * These two flags are the gate checked by performBindData and updatePageIndicator.
     */
    protected boolean isViewCreated = false;
    protected boolean isDataPassed = false;

    /**
     * Stays -1 until bindData; the indicator shows index + 1, so page index 0 of 12 reads "1/12".
     */
    protected int mPageIndex = -1;
    protected BookPageFragmentAdapter.OnPageClickListener mOnPageClickListener;
    protected long mCollectionId;
    protected long mBookId;
    protected BookDetailInfo.PageInfo mPageInfo;
    protected ViewGroup mBookPageContainer;
    protected Drawable mLoadingDrawable;

    /**
     * Reused across onCreateView calls, so subclass content is inflated only the first time.
     */
    private BookPageFrameLayout mRootView;

    private int mTotalCount;
    private final Object mDataLock = new Object();

    private boolean mTouchesAvailable = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // A reused root may still sit in its previous parent; Android lets a View have only one
        // parent, so it is detached before being returned again.
        if (mRootView != null) {
            ViewGroup parent = null;
            if (mRootView.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) mRootView.getParent();
            }
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            Context context = getContext();
            if (context == null) {
                // No root is built here, and isViewCreated stays false, so any passed data waits
                // for a later onCreateView.
                return null;
            }
            mRootView = new BookPageFrameLayout(context);
            // Applies a touch setting made before the view existed.
            mRootView.setTouchEventAvailable(mTouchesAvailable);

            View childView = onInflateView(viewGroup);
            if (childView != null) {
                mRootView.addView(childView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        // Set before performBindData, so data delivered earlier by bindData is bound now.
        isViewCreated = true;
        performBindData();
        return mRootView;
    }

    public void bindData(int pageIndex, int totalCount, long bookId, long collectionId,
                         BookDetailInfo.PageInfo pageInfo, ViewGroup pageContainer,
                         BookPageFragmentAdapter.OnPageClickListener listener, Drawable loadingDrawable) {
        mPageIndex = pageIndex;
        mTotalCount = totalCount;

        mPageInfo = pageInfo;
        mBookId = bookId;
        mCollectionId = collectionId;
        mBookPageContainer = pageContainer;
        mOnPageClickListener = listener;

        // If the view already exists, performBindData binds at once; otherwise binding waits for
        // onCreateView.
        isDataPassed = true;
        mLoadingDrawable = loadingDrawable;
        performBindData();
    }

    /**
     * Updates the stored total even when the gate is closed, so a later bind shows it, e.g. index
     * 4 with count 20 gives "5/20".
     */
    public void updatePageIndicator(int pageCount) {
        mTotalCount = pageCount;
        synchronized (mDataLock) {
            if (isViewCreated && isDataPassed) {
                showPageNumber(true, (mPageIndex + 1) + "/" + mTotalCount);
            }
        }
    }

    /**
     * Called from both onCreateView and bindData, so the second of the two triggers binding; any
     * repeat call while both flags hold binds again.
     */
    private void performBindData() {
        synchronized (mDataLock) {
            if (isViewCreated && isDataPassed) {
                onBindData(mPageIndex, mPageInfo);
                showPageNumber(true, (mPageIndex + 1) + "/" + mTotalCount);
            }
        }
    }

    public void setTouchesAvailable(boolean touchesAvailable) {
        mTouchesAvailable = touchesAvailable;
        if (mRootView != null) {
            mRootView.setTouchEventAvailable(touchesAvailable);
        }
    }

    protected abstract void onBindData(int pageIndex, BookDetailInfo.PageInfo pageInfo);

    @Nullable
    protected abstract View onInflateView(ViewGroup viewGroup);

    public abstract void showPageNumber(boolean visible, String text);

    public BookDetailInfo.PageInfo getPageInfo() {
        return mPageInfo;
    }

    /**
     * Both flags must be set anew, through onCreateView and bindData, before binding resumes; the
     * cached root view is kept.
     */
    public void markDestroy() {
        isViewCreated = false;
        isDataPassed = false;
    }
}

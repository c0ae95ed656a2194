/*
 * Feeds a ViewPager one fragment per page of the list given to setData, choosing a question,
 * last-page or content fragment by the class of each page's data. instantiateItem and destroyItem
 * queue adds and removes on one shared FragmentTransaction, which finishUpdate commits and runs at
 * once. mFragments and mSavedState hold the live fragment and saved state for each adapter
 * position. Destroyed fragments are pooled by type in mCache and handed out again by getItem.
 * setBookPageContainer must run before pages are built, because fragments are added to that
 * container's id.
 */
package com.caldevio.kada.module.bookplayer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.service.BookService;
import com.caldevio.kada.R;
import com.caldevio.kada.module.bookplayer.curl.BookPageViewPager;
import com.caldevio.kada.module.bookplayer.model.LastPageInfo;
import com.caldevio.kada.module.bookplayer.model.QuestionPageInfo;
import com.caldevio.kada.module.bookplayer.pages.ContentPageFragment;
import com.caldevio.kada.module.bookplayer.pages.LastPageFragment;
import com.caldevio.kada.module.bookplayer.pages.PageFragment;
import com.caldevio.kada.module.bookplayer.pages.QuestionPageFragment;
import com.caldevio.logger.LogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BookPageFragmentAdapter extends PagerAdapter {
    private static final String TAG = "BookPageAdapter";
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    /**
     * Saved fragment state per adapter position, filled by destroyItem; a slot is null when no
     * state was kept.
     */
    private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<>();
    /**
     * Live fragment per adapter position, padded with nulls; destroyItem nulls a slot so the next
     * instantiateItem builds or reuses a fragment for it.
     */
    private ArrayList<PageFragment> mFragments = new ArrayList<>();
    /**
     * Changed only by updateCurrentItem(PageFragment), which moves menu, visibility and touch
     * flags from the old page to the new one.
     */
    private PageFragment mCurrentPrimaryItem = null;
    private List<BookDetailInfo.PageInfo> mDataList;

    private final long mBookId;
    private final long mCollectionId;
    private ViewPager mBookPageContainer;

    private DisplayImageOptions mDisplayImageOptions;
    private DisplayImageOptions mResetImageOptions;
    private final Drawable mLoadingDrawable;
    private OnPageClickListener mOnPageClickListener;

    /**
     * Pools of destroyed fragments keyed by the type codes 1 to 3 from getItemType, so a pooled
     * fragment is only reused for a page of the same kind.
     */
    private final SparseArray<Queue<PageFragment>> mCache = new SparseArray<>(3);

    /**
     * Set by removeQuestionPage and never cleared. From then on getItemPosition and destroyItem
     * treat any QuestionPageFragment as gone.
     */
    private boolean isQuestionPageRemoved = false;

    public BookPageFragmentAdapter(FragmentManager fragmentManager, Drawable loadingDrawable,
                                   long bookId, long collectionId, int version, String aesST) {
        super();

        mFragmentManager = fragmentManager;
        mBookId = bookId;
        mCollectionId = collectionId;
        // Page images are cached on disk under the book's cache path, not in memory, and decoded
        // as RGB_565. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_image)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .encryptItemId(mBookId)
                .encryptVersion(version)
                .AESSTString(aesST)
                .cacheTargetPath(BookService.getBookCachePath(mBookId))
                .build();
        // Built with the same settings as mDisplayImageOptions; content pages receive both sets in
        // performBindData.
        mResetImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_image)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .encryptItemId(mBookId)
                .encryptVersion(version)
                .AESSTString(aesST)
                .cacheTargetPath(BookService.getBookCachePath(mBookId))
                .build();
        mLoadingDrawable = loadingDrawable;
    }

    /**
     * Only the pools are emptied. Fragments still in mFragments stay and are rebound to the new
     * data the next time instantiateItem reaches their position.
     */
    public void setData(List<BookDetailInfo.PageInfo> pages) {
        this.mDataList = pages;
        mCache.clear();
        notifyDataSetChanged();
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        mOnPageClickListener = listener;
    }

    public void setBookPageContainer(BookPageViewPager bookPageContainer) {
        this.mBookPageContainer = bookPageContainer;

        // Registered ahead of other listeners so the current page is updated first
        bookPageContainer.addOnPageChangeListenerToFirst(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateCurrentItem();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Goes through getItem. If no live fragment is stored at the current index, that can return a
     * pooled or newly built fragment that is not yet in mFragments.
     */
    public void updateCurrentItem() {
        if (mBookPageContainer != null) {
            int index = mBookPageContainer.getCurrentItem();
            updateCurrentItem(getItem(index));
        }
    }

    // 3 = last page, 2 = question page, 1 = content page
    private int getItemType(int position) {
        BookDetailInfo.PageInfo data = getItemData(position);
        if (data instanceof LastPageInfo) {
            return 3;
        }
        if (data instanceof QuestionPageInfo) {
            return 2;
        }
        return 1;
    }

    /**
     * Must return the same codes as getItemType(int) so that pools filled in destroyItem match the
     * lookups in getItem.
     */
    private int getItemType(PageFragment fragment) {
        if (fragment instanceof LastPageFragment) {
            return 3;
        }
        if (fragment instanceof QuestionPageFragment) {
            return 2;
        }
        return 1;
    }

    /**
     * Lookup order: the live fragment at the position, then a pooled fragment of the page's type,
     * then a new one. The pool is used only when it holds more than 3. With 3 pooled content
     * fragments a new ContentPageFragment is built; with 4, one is polled and 3 remain.
     */
    public PageFragment getItem(int position) {

        if (mFragments.size() > position) {
            PageFragment f = mFragments.get(position);
            if (f != null) {
                return f;
            }
        }

        int type = getItemType(position);
        Queue<PageFragment> fragments = mCache.get(type);
        if (fragments != null && fragments.size() > 3) {
            PageFragment f = fragments.poll();
            if (f != null) {
                LogHelper.d(TAG, "getItem from cache : " + position);
                return f;
            }
        }

        // On the final position, reuses the fragment in the last slot of mFragments when that is
        // already a LastPageFragment.
        if (position == getCount() - 1 && mFragments.size() > 0) {
            LogHelper.e(TAG,"最后一页的特殊情况");
            int lastIndex = mFragments.size() - 1;
            if (lastIndex < 0)
                lastIndex = 0;
            PageFragment f = mFragments.get(lastIndex);
            if (f instanceof LastPageFragment)
                return f;
        }

        PageFragment f;
        switch (type) {
            case 2:
                f = new QuestionPageFragment();
                break;
            case 3:
                f = new LastPageFragment();
                break;
            default:
                f = new ContentPageFragment();
                break;
        }
        LogHelper.d(TAG, "getItem : " + position);
        return f;
    }

    public PageFragment getCurrentPage() {
        return mCurrentPrimaryItem;
    }

    public interface OnPageClickListener {
        void onPageClick(PageFragment pageFragment);

        boolean onLastPageClicks();

        boolean onQuestionOptionsOrIconClick();

        boolean onBookPageDoubleClick(ContentPageFragment pageFragment);
    }

    /**
     * Returns null when no list is set or the position is outside it.
     */
    private BookDetailInfo.PageInfo getItemData(int position) {
        return (mDataList != null && position >= 0 && position < mDataList.size())
                ? mDataList.get(position) : null;
    }

    @Override
    public int getCount() {
        return (mDataList == null) ? 0 : mDataList.size();
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    /**
     * The first fragment that destroyItem handles is not pooled; every later one is.
     */
    private boolean isFirstDestroyItem = true;

    @SuppressLint("CommitTransaction")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (mFragments.size() > position) {
            PageFragment f = mFragments.get(position);
            if (f != null) {
                performBindData(position, f);
                return f;
            }
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        PageFragment fragment = getItem(position);
        // setInitialSavedState can throw for a fragment the manager still tracks. Such failures
        // are swallowed, so the page just starts without saved state.
        try {
            if (mSavedState.size() > position) {
                Fragment.SavedState fss = mSavedState.get(position);
                if (fss != null) {
                    fragment.setInitialSavedState(fss);
                }
            }
        } catch (Throwable t) {
        }

        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        // New pages start hidden; updateCurrentItem turns these flags on for the selected page
        // only.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);

        performBindData(position, fragment);
        mCurTransaction.add(mBookPageContainer.getId(), fragment);
        return fragment;
    }

    /**
     * Runs on every instantiation, so a reused fragment always gets its current position, the
     * current page count and its page data. Content pages receive their image options before
     * bindData.
     */
    private void performBindData(int position, PageFragment f) {
        if (f instanceof ContentPageFragment) {
            ((ContentPageFragment) f).setDisplayImageOptions(mDisplayImageOptions, mResetImageOptions);
        }
        f.bindData(position, getCount(), mBookId, mCollectionId, getItemData(position),
                mBookPageContainer, mOnPageClickListener, mLoadingDrawable);
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Once question pages have been removed, a question fragment is only taken off the
        // manager. It gets no saved state and is not pooled, because removeQuestionPage already
        // deleted its slots.
        PageFragment pf = (PageFragment) object;
        pf.markDestroy();
        if (isQuestionPageRemoved && object instanceof QuestionPageFragment) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            mCurTransaction.remove(pf);
            return;
        }

        LogHelper.d(TAG, "Removing item #" + position + ": f=" + object
                + " v=" + pf.getView());
        while (mSavedState.size() <= position) {
            mSavedState.add(null);
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        try {
            // State is saved only for a fragment the manager has added; otherwise the slot is set
            // to null. Any failure is swallowed and leaves the slot as it was.
            mSavedState.set(position, pf.isAdded() ? mFragmentManager.saveFragmentInstanceState(pf) : null);
        } catch (Throwable t) {
        }
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        mFragments.set(position, null);
        if (isFirstDestroyItem) {
            isFirstDestroyItem = false;
        } else {
            int type = getItemType(pf);
            Queue<PageFragment> fragments = mCache.get(type);
            if (fragments == null) {
                fragments = new LinkedList<>();
                mCache.put(type, fragments);
            }
            // The pooled fragment is also removed from the manager below, so reusing it through
            // instantiateItem adds it again.
            fragments.offer(pf);
            LogHelper.d(TAG, "offer cache : " + position);
        }

        mCurTransaction.remove(pf);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Does nothing when pf is already current; a null pf only clears the previous page's flags.
     */
    private void updateCurrentItem(PageFragment pf) {
        if (pf != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
                mCurrentPrimaryItem.setTouchesAvailable(false);
            }
            if (pf != null) {
                pf.setMenuVisibility(true);
                pf.setUserVisibleHint(true);
                pf.setTouchesAvailable(true);
            }
            mCurrentPrimaryItem = pf;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page by its fragment's root view, which exists only after the add transaction
        // has run.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = null;
        if (mSavedState.size() > 0) {
            bundle = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[mSavedState.size()];
            mSavedState.toArray(fss);
            bundle.putParcelableArray("states", fss);
        }

        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.get(i);
            if (f != null && f.isAdded()) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                String key = "f" + i;
                mFragmentManager.putFragment(bundle, key, f);
            }
        }

        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Rebuilds mSavedState and mFragments from the bundle written by saveState. Only keys
        // beginning with "f" carry a fragment, and the digits after the "f" give its slot;
        // "states" does not begin with "f".
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            mSavedState.clear();
            mFragments.clear();
            if (fss != null) {
                for (Parcelable fs : fss) {
                    mSavedState.add((Fragment.SavedState) fs);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    PageFragment f = null;
                    try {
                        f = (PageFragment) mFragmentManager.getFragment(bundle, key);
                    } catch (Throwable t) {
                        LogHelper.printStackTrace(t);
                    }
                    if (f != null) {
                        while (mFragments.size() <= index) {
                            mFragments.add(null);
                        }
                        // Restored fragments stay hidden until updateCurrentItem picks the current
                        // page.
                        f.setMenuVisibility(false);
                        mFragments.set(index, f);
                    } else {
                        Log.w(TAG, "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {

        if (isQuestionPageRemoved && object instanceof QuestionPageFragment) {
            return POSITION_NONE;
        }

        PageFragment f = (object instanceof PageFragment) ? (PageFragment) object : null;
        if (f != null) {
            BookDetailInfo.PageInfo pageInfo = f.getPageInfo();
            if (pageInfo != null) {
                int index = mDataList.indexOf(pageInfo);
                return index >= 0 ? index : POSITION_NONE;
            }
        }
        return POSITION_NONE;
    }

    /**
     * Removes every QuestionPageInfo from the list and drops its fragments and saved states, then
     * reports whether anything was removed. Example: pages [content, question, content, last] give
     * removedPositions [1]. The question fragment in slot 1 is removed from the manager, slot 1 is
     * then deleted from both lists, and the second content page moves from index 2 to index 1.
     */
    public boolean removeQuestionPage() {

        boolean needNotify = false;
        List<Integer> removedPositions = new ArrayList<>();
        if (mDataList != null) {
            int position = 0;
            for (Iterator<BookDetailInfo.PageInfo> iterator = mDataList.iterator(); iterator.hasNext(); ) {
                BookDetailInfo.PageInfo next = iterator.next();
                if (next instanceof QuestionPageInfo) {
                    needNotify = true;
                    iterator.remove();
                    removedPositions.add(position);
                }
                position++;
            }
        }

        // This transaction is committed within this method rather than in finishUpdate.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }


        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.get(i);
            if (f instanceof QuestionPageFragment) {
                mFragments.set(i, null);

                try {
                    mCurTransaction.remove(f);
                } catch (Throwable t) {
                }
                while (mSavedState.size() <= i) {
                    mSavedState.add(null);
                }
                try {
                    mSavedState.set(i, null);
                } catch (Throwable t) {
                }
            }
        }

        try {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        } catch (Throwable t) {
        }

        // Drop the removed positions' slots so later pages keep matching their new indexes.
        for (int j = removedPositions.size() - 1; j >= 0; j--) {
            // Walks from the highest position down so each removal leaves the smaller positions
            // still to remove unshifted. For removed [1, 3], slot 3 goes first, then slot 1.
            int pos = removedPositions.get(j);
            if (pos < mFragments.size()) {
                mFragments.remove(pos);
            }
            if (pos < mSavedState.size()) {
                mSavedState.remove(pos);
            }
        }

        // Set even when no question page was found.
        isQuestionPageRemoved = true;
        if (needNotify) {
            notifyDataSetChanged();

            // The page total has changed, so every live page refreshes its indicator with the new
            // count.
            if (mFragments != null && mFragments.size() > 0) {
                for (PageFragment pageFragment : mFragments) {
                    if (pageFragment != null) {
                        pageFragment.updatePageIndicator(getCount());
                    }
                }
            }
        }
        return needNotify;
    }

    /**
     * Removes every live and pooled fragment from the manager in one committed transaction and
     * empties all lists and pools. Each removal is wrapped on its own, so one failure does not
     * stop the rest.
     */
    public void destroy() {
        mSavedState.clear();

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        for (PageFragment pageFragment : mFragments) {
            try {
                mCurTransaction.remove(pageFragment);
            } catch (Throwable t) {
            }
        }
        mFragments.clear();

        for (int i = 0; i < mCache.size(); i++) {
            Queue<PageFragment> pageFragments = mCache.valueAt(i);
            if (pageFragments != null) {
                for (PageFragment pageFragment : pageFragments) {
                    try {
                        mCurTransaction.remove(pageFragment);
                    } catch (Throwable t) {
                    }
                }
                pageFragments.clear();
            }
        }
        mCache.clear();
        try {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        } catch (Throwable t) {
        }
    }
}

/*
 * Feeds a banner pager from a list of BaseVO entries. getView reuses or inflates a banner item
 * view and loads the banner image for RecommendVO entries. It also attaches a click handler that
 * records a user-habit event and opens a screen chosen by the entry's kind and type. Every pager
 * position passes through getPosition, which wraps it by the list size, so with looping on the
 * pager can report 500 pages over only a few entries. getCount and getView read mRecommendList
 * without a null check, so they need the list given to the four-argument constructor.
 */
package com.caldevio.kada.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.model.Category;
import com.caldevio.core.model.RecommendVO;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.ui.activity.CateBookListActivity;
import com.caldevio.kada.ui.activity.ListenActivity;
import com.caldevio.kada.ui.activity.ListenCollectionActivity;
import com.caldevio.kada.ui.activity.RedirectActivity;
import com.caldevio.kada.ui.tabfragment.MainFragment;
import com.caldevio.kada.main.views.RecyclingPagerAdapter;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BannerAdapter extends RecyclingPagerAdapter {

    private Context mContext;
    private List<BaseVO> mRecommendList;
    private int mWidth;// 图片的宽高
    private int mHeight;
    /**
     * Off unless setIsInfiniteLoop turns it on; when true, getCount reports a fixed 500 pages and
     * getPosition folds them back onto the real entries.
     */
    private boolean isInfiniteLoop;

    /**
     * Keeps the caller's list object itself rather than a copy, and starts with looping off.
     */
    public BannerAdapter(Context context, List<BaseVO> recommendList, int mWidth, int mHeight) {
        this.mContext = context;
        this.mRecommendList = recommendList;
        this.mWidth=mWidth;
        this.mHeight=mHeight;
        isInfiniteLoop=false;
    }

    /**
     * Sets only the context, so mRecommendList stays null and both sizes stay zero.
     */
    public BannerAdapter(Context context) {
        this.mContext = context;

    }

    public void setSize(int width,int height)
    {
        mWidth=width;
        mHeight=height;
    }

    @Override
    public int getCount() {
        // Example with looping on and 3 entries: 500 pages are reported, and page 499 shows entry
        // 499 % 3 = 2. With looping off the count is just the list size.
        return isInfiniteLoop ? 500 : mRecommendList.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        // A recycled view already holds the cover ImageView, so inflation happens only when the
        // pager supplies none.
        if (view == null) {
            view = View.inflate(mContext, R.layout.banner_item_layout, null);
        }

        // With an empty list the inflated view is returned as it is, with no image and no click
        // handler.
        if (mRecommendList.size() != 0) {
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            // The cover is told to fill its parent again on every bind, whatever layout params the
            // recycled view carried.
            cover.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Pager positions can exceed the list size when looping, so the entry is fetched
            // through getPosition.
            BaseVO bannerVO = mRecommendList.get(getPosition(position));
            if (bannerVO instanceof RecommendVO) {
                RecommendVO recommendVO = (RecommendVO) bannerVO;
                String bannerurl = recommendVO.getBannerUrl();
                DisplayImageOptions displayImageOptions = KaDaApplication.Options.getListOptions();
                ImageLoader.getInstance().displayImage(bannerurl, cover, displayImageOptions);

                // The entry is looked up again when the click happens. Kind 1 opens a story (type
                // 1), a story collection (type 4) or a redirect (type 2), and any other type under
                // kind 1 does nothing. Any other kind plays a book (type 1), opens a category
                // (type 3), or redirects for every remaining type. Each route tracks a habit event
                // with the content and the current time before opening anything.
                cover.setOnClickListener(new KaDaApplication.OnClickWithSound() {
                    @Override
                    public void onClickWithSound(View v) {
                        BaseVO bannerVO = mRecommendList.get(getPosition(position));
                        if (bannerVO instanceof RecommendVO) {
                            Category category = null;
                            RecommendVO recommendVO = (RecommendVO) bannerVO;
                            if (recommendVO.getKind() == 1) {
                                if (recommendVO.getType() == 1) {
                                    UserHabitService.getInstance().track(
                                            UserHabitService.newUserHabit(
                                                    ((RecommendVO) bannerVO).getContent(),
                                                    "clickbanner_openstory",
                                                    TimeUtil.currentTime()));
                                    // For story, collection and book routes the content must be a
                                    // numeric id; a non-numeric content makes parseInt throw
                                    // inside the click handler.
                                    ListenActivity.startActivity(mContext,
                                            Integer.parseInt(recommendVO.getContent()), true);
                                } else if (recommendVO.getType() == 4) {
                                    UserHabitService.getInstance().track(
                                            UserHabitService.newUserHabit(
                                                    ((RecommendVO) bannerVO).getContent(),
                                                    "clickbanner_openstory_collect",
                                                    TimeUtil.currentTime()));
                                    ListenCollectionActivity.StartActivity(mContext,
                                            Integer.parseInt(recommendVO.getContent()));
                                } else if (recommendVO.getType() == 2) {
                                    UserHabitService.getInstance().track(
                                            UserHabitService.newUserHabit(
                                                    ((RecommendVO) bannerVO).getContent(),
                                                    "clickbanner_openhtml",
                                                    TimeUtil.currentTime()));
                                    // Here the content is passed through unparsed, as the target
                                    // handed to RedirectActivity with the argument 1.
                                    RedirectActivity.startActivity(mContext, recommendVO.getContent(), 1);
                                }
                            } else {
                                if (recommendVO.getType() == 1) {
                                    UserHabitService.getInstance().track(
                                            UserHabitService.newUserHabit(
                                                    ((RecommendVO) bannerVO).getContent(),
                                                    "clickbanner_openbook",
                                                    TimeUtil.currentTime()));
                                    // The book is built only from the banner's fields: id from the
                                    // content, the banner's name, and the banner image URL as its
                                    // cover.
                                    BookInfo bookInfo = new BookInfo();
                                    bookInfo.setBookId(Integer.parseInt(recommendVO.getContent()));
                                    bookInfo.setName(recommendVO.getName());
                                    bookInfo.setCoverUrl(recommendVO.getBannerUrl());
                                    MainFragment.playBook(bookInfo, null, null);
                                } else if (recommendVO.getType() == 3) {
                                    UserHabitService.getInstance().track(
                                            UserHabitService.newUserHabit(
                                                    ((RecommendVO) bannerVO).getContent(),
                                                    "clickbanner_openbook_category",
                                                    TimeUtil.currentTime()));
                                    // The category is looked up in the cached category list so the
                                    // activity receives the full cached Category. Only when the
                                    // cache is empty is a Category built from the id and name
                                    // alone. An empty content opens nothing.
                                    List<Category> categoryList = FileUtils.loadFromFile(MainFragment.cateListCacheFilePath(),
                                            new TypeToken<List<Category>>() {
                                            });
                                    String categoryId = recommendVO.getContent();

                                    if (categoryId != null && categoryId.length() > 0
                                            && categoryList != null && categoryList.size() > 0) {
                                        // The content is parsed only after the non-empty checks
                                        // above, so an empty id never reaches valueOf.
                                        Integer nCategoryId = Integer.valueOf(categoryId);
                                        for (int i = 0; i < categoryList.size(); i++) {
                                            if (categoryList.get(i).getCategoryId() == nCategoryId) {
                                                category = categoryList.get(i);
                                                break;
                                            }
                                        }
                                        // A cache that is present but has no matching id opens
                                        // nothing. For example, content "12" with a cached list
                                        // lacking id 12 leaves category null. A matched category
                                        // with id 0 is also skipped.
                                        if (category != null && category.getCategoryId() != 0) {
                                            CateBookListActivity.startActivity(mContext, category);
                                        }
                                    } else if (categoryId != null && categoryId.length() > 0) {
                                        // Reached only when the cache file gave null or an empty
                                        // list, so the activity gets a Category carrying just the
                                        // id and the banner name.
                                        CateBookListActivity.startActivity(mContext, new Category(Integer.parseInt(categoryId), recommendVO.getName()));
                                    }
                                } else {
                                    // Every type other than 1 and 3 under a non-1 kind falls
                                    // through to this redirect.
                                    UserHabitService.getInstance().track(
                                            UserHabitService.newUserHabit(
                                                    ((RecommendVO) bannerVO).getContent(),
                                                    "clickbanner_openhtml",
                                                    TimeUtil.currentTime()));
                                    RedirectActivity.startActivity(mContext, recommendVO.getContent(), 1);
                                }
                            }
                        }
                    }
                });
            } else {
                // Clearing the listener matters because a recycled view may still hold a handler
                // bound to an earlier entry.
                cover.setImageResource(R.drawable.banner);
                cover.setOnClickListener(null);
            }
        }
        return view;
    }

    /**
     * Only getCount reads this flag, so the change affects the page count from its next call.
     */
    public void setIsInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
    }

    /**
     * Example: 4 entries and position 9 give index 1. With an empty list the position is returned
     * unchanged, which avoids a modulo by zero.
     */
    public int getPosition(int position) {
        return mRecommendList.size() != 0 ? position % mRecommendList.size() : position;
    }

}

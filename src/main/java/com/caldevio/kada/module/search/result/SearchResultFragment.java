/*
 * Hosts a three-tab search result screen (compositive, book, story) built on a ViewPager with a
 * MagicIndicator title bar, and acts as parent controller for the three child fragments it creates
 * in onActivityCreated. Child fragments send numbered messages up through processMessageDelegate.
 * This class forwards some of them to the compositive tab, keeps small state such as the current
 * page and the hasBookMore3 flag, and handles item clicks by reporting a tracking event and
 * opening a player or collection screen. Page-view tracking runs on visibility, on page change and
 * on matching child messages, but only once the current tab has finished loading. Searches enter
 * through doSearch, which reaches only the book and story tabs.
 */
package com.caldevio.kada.module.search.result;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.app.fragment.SimpleFragmentAdapter;
import com.caldevio.kada.base.IController;
import com.caldevio.kada.base.IModel;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.views.magicindicator.ScaleTransitionPagerTitleView;
import com.caldevio.kada.module.bookplayer.BookPlayerActivity;
import com.caldevio.kada.module.search.model.vo.SearchResultChildItemVo;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;
import com.caldevio.kada.module.search.result.book.SearchResultBookFragment;
import com.caldevio.kada.module.search.result.compositive.SearchResultCompositiveFragment;
import com.caldevio.kada.module.search.result.story.SearchResultStoryFragment;
import com.caldevio.kada.module.story.NewStoryCollectionActivity;
import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Desc:      搜索结果界面
 */

public class SearchResultFragment extends SearchResultBaseFragment {
    /**
     * Tab order must match the fragment order in initViewPagerIndicator, because clicking the
     * title at index i switches the pager to page i.
     */
    private static final String[] TAB_TITLES = {"综合", "绘本", "听书"};//标签

    @BindView(R.id.search_result_tab_indicator)
    MagicIndicator mTabIndicator;
    @BindView(R.id.search_result_viewpager)
    ViewPager mViewPager;

    private SimpleFragmentAdapter mFragmentAdapter;
    /**
     * Index of the selected page (0 compositive, 1 book, 2 story); written in onPageSelected and
     * read by trackHabitPage and by the 1106 to 1108 message cases.
     */
    private int mCurrentPagePosition = 0;

    private SearchResultCompositiveFragment mResultCompositiveFragment;//综合 界面
    private SearchResultBookFragment mResultBookFragment;//绘本 界面
    private SearchResultStoryFragment mResultStoryFragment;//听书 界面

    /**
     * Set through message 1109; chooses whether story positions on the compositive tab are lowered
     * by 3 or by 2 before they are reported.
     */
    private boolean hasBookMore3 = false;

    @Override
    public int getLayoutId() {
        return R.layout.search_result_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs mTabIndicator and mViewPager to be bound already, since it uses both directly; the
        // child fragments, and so the targets of doSearch and forwarded messages, exist only after
        // this call.
        initViewPagerIndicator();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the three child fragments, puts them in the pager and links the title bar and the
     * pager in both directions: title clicks move the pager, and pager callbacks move the
     * indicator.
     */
    private void initViewPagerIndicator() {

        // Each child gets this fragment as parent controller, so its messages arrive in
        // processMessageDelegate, along with the search source type held by the base class.
        mResultCompositiveFragment = new SearchResultCompositiveFragment();
        mResultCompositiveFragment.setParentController(this);
        mResultCompositiveFragment.setSearchFromType(searchFromType);
        mResultBookFragment = new SearchResultBookFragment();
        mResultBookFragment.setParentController(this);
        mResultBookFragment.setSearchFromType(searchFromType);
        mResultStoryFragment = new SearchResultStoryFragment();
        mResultStoryFragment.setParentController(this);
        mResultStoryFragment.setSearchFromType(searchFromType);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(mResultCompositiveFragment);
        fragments.add(mResultBookFragment);
        fragments.add(mResultStoryFragment);

        mFragmentAdapter = new SimpleFragmentAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(mFragmentAdapter);
        // With three pages the limit is 2, so the pager keeps every tab alive and switching tabs
        // does not rebuild them or drop loaded results.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setCurrentItem(0);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(TAB_TITLES[index]);
                simplePagerTitleView.setTextSize(18);
                // Normal and selected colors are both white, so color alone does not mark the
                // selected title.
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.white));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.white));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click can arrive after unbind has set mViewPager to null, so the
                        // handler bails out first.
                        if (mViewPager == null) {
                            return;
                        }
                        mViewPager.setCurrentItem(index);
                        // Only indices 0 to 2 send a tab-click event, matching the three entries
                        // of TAB_TITLES.
                        if (index == 0) {
                            trackHabit("", "search_result_all_tab_click");
                        } else if (index == 1) {
                            trackHabit("", "search_result_book_tab_click");
                        } else if (index == 2) {
                            trackHabit("", "search_result_story_tab_click");
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getResources().getColor(R.color.white));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // MODE_EXACTLY gives the underline a fixed 72dp width, converted to pixels,
                // whatever the width of the title text.
                indicator.setLineWidth(LocalDisplay.dp2px(72));
                return indicator;
            }
        });
        mTabIndicator.setNavigator(commonNavigator);
        // The indicator is driven only through these forwarded callbacks, so without this listener
        // swiping would not move the underline or the selected title.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mTabIndicator.onPageSelected(position);
                // Stored before trackHabitPage runs, because that method picks the tab to report
                // from this field.
                mCurrentPagePosition = position;
                trackHabitPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mTabIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Reports the current tab's view each time the fragment becomes visible, not only when the
        // page changes.
        trackHabitPage();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    protected boolean processMessageDelegate(int what, Object... paramList) {
        // Every listed case returns true and so consumes the message, even when its handler caught
        // and logged an exception. Unknown codes go to the base class.
        switch (what) {
            // forwarded to the compositive tab
            case 1100:
            case 1101:
            case 1102:
            case 1103:
            case 1104:
            case 1105:
                // These codes are passed on unchanged to the compositive tab. If it has not been
                // created yet they are dropped, but still count as handled.
                if (mResultCompositiveFragment != null) {
                    mResultCompositiveFragment.processMessage(what, paramList);
                }
                return true;
            case 1106:
                // Codes 1106, 1107 and 1108 are tied to page indices 1, 2 and 0. Each one reruns
                // page tracking only when its page is the one shown.
                if (mCurrentPagePosition == 1) {
                    trackHabitPage();
                }
                return true;
            case 1107:
                if (mCurrentPagePosition == 2) {
                    trackHabitPage();
                }
                return true;
            case 1108:
                if (mCurrentPagePosition == 0) {
                    trackHabitPage();
                }
                return true;
            case 1109:
                try {
                    // paramList[0] must be a Boolean. A missing or wrongly typed value is caught
                    // and logged, and the previous flag stays.
                    hasBookMore3 = (Boolean) paramList[0];
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;

            case 2001:
                processBookSingleClicked(what, paramList);
                return true;
            case 2002:
                processBookCollectClicked(what, paramList);
                return true;
            case 2003:
                processBookCollectChildClicked(what, paramList);
                return true;
            case 2004:
                processBookMoreClicked(what, paramList);
                return true;

            case 2005:
                processStorySingleClicked(what, paramList);
                return true;
            case 2006:
                processStoryCollectClicked(what, paramList);
                return true;
            case 2007:
                processStoryCollectChildClicked(what, paramList);
                return true;
            case 2008:
                processStoryMoreClicked(what, paramList);
                return true;

            case 2009:
                processResultMoreClicked(what, paramList);
                return true;
            default:
                return super.processMessageDelegate(what, paramList);
        }
    }

    /**
     * Reads tabType, item and position from paramList in that order, reports the click and then
     * opens the book player for the item's sourceId. A tabType other than 0 or 1 skips tracking
     * but still opens the player. A cast or index failure while reading paramList is logged and
     * ends the method.
     */
    private void processBookSingleClicked(int code, Object... paramList) {
        try {
            int tabType = (Integer) paramList[0];
            SearchResultItemVo model = (SearchResultItemVo) paramList[1];
            int position = (Integer) paramList[2];

            // Keywords stay empty when there is no parent controller. If the model returns null,
            // StringBuilder later writes it as the text null.
            String keywords = "";
            IController controller = getParentController();
            if (controller != null) {
                keywords = (String) controller.getModel().get("words");
            }

            if (tabType == 0) {
                // On the compositive tab the position is lowered by one before reporting, so
                // position 1 is sent as index 0, and tabId 1 is put in front. The book tab reports
                // the raw position with no tabId.
                trackHabitListClick("search_result_all_list_click", 1, 1, model.sourceId, keywords, position - 1, 0);
            } else if (tabType == 1) {
                trackHabitListClick("search_result_book_list_click", 1, model.sourceId, keywords, position, 0);
            }
            BookPlayerActivity.start(getContext(), model.sourceId);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * Same parameter layout as a single-book click, but reports idType 2 and opens the book
     * collection page instead of the player.
     */
    private void processBookCollectClicked(int code, Object... paramList) {
        try {
            int tabType = (Integer) paramList[0];
            SearchResultItemVo model = (SearchResultItemVo) paramList[1];
            int position = (Integer) paramList[2];

            String keywords = "";
            IController controller = getParentController();
            if (controller != null) {
                keywords = (String) controller.getModel().get("words");
            }

            // extraType is 1 when extFlag marks a charged book collection, and 0 otherwise.
            int finishRead = Extflag.isChargeBookCollection(model.extFlag) ? 1 : 0;

            if (tabType == 0) {
                trackHabitListClick("search_result_all_list_click", 1, 2, model.sourceId, keywords, position - 1, finishRead);
            } else if (tabType == 1) {
                trackHabitListClick("search_result_book_list_click", 2, model.sourceId, keywords, position, finishRead);
            }

            // This check guards only the navigation; the click has already been reported.
            if (getContext() == null) {
                return;
            }
            ActivityUtil.nextNewBookCollectionActivity(getContext(), model.sourceId);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }


    /**
     * Handles a book "more" click by opening the collection for the item's sourceId, without
     * sending any tracking event.
     */
    private void processBookMoreClicked(int code, Object... paramList) {
        try {
            int tabType = (Integer) paramList[0];
            SearchResultItemVo model = (SearchResultItemVo) paramList[1];
            int position = (Integer) paramList[2];

            if (getContext() == null) {
                return;
            }
            ActivityUtil.nextNewBookCollectionActivity(getContext(), model.sourceId);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * The item here is a child entry of a collection, so it carries its own sourceId plus the
     * parent's collectId and collection flag.
     */
    private void processBookCollectChildClicked(int code, Object... paramList) {
        try {
            int tabType = (Integer) paramList[0];
            SearchResultChildItemVo model = (SearchResultChildItemVo) paramList[1];
            int position = (Integer) paramList[2];

            int finishRead = 0;

            // Subscribed items and items flagged for trial reading open straight in the player
            // with the collection's flag. Any other item opens its parent collection by collectId
            // and is reported with extraType 1.
            if (model.isSubscribe == 1 || Extflag.isTryReadBook(model.extFlag)) {
                BookPlayerActivity.start(getContext(), model.sourceId, model.collectionExtFlag);
            } else {
                finishRead = 1;
                // Returning here also skips the tracking below, because in this method navigation
                // runs before the click is reported.
                if (getContext() == null) {
                    return;
                }
                ActivityUtil.nextNewBookCollectionActivity(getContext(), model.collectId);
            }

            String keywords = "";
            IController controller = getParentController();
            if (controller != null) {
                keywords = (String) controller.getModel().get("words");
            }

            if (tabType == 0) {
                trackHabitListClick("search_result_all_list_click", 1, 3, model.sourceId, keywords, position - 1, finishRead);
            } else if (tabType == 1) {
                trackHabitListClick("search_result_book_list_click", 3, model.sourceId, keywords, position, finishRead);
            }
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * Story counterpart of a single-book click: it reports idType 1 and opens the story player.
     * Here the story tab is tabType 2.
     */
    private void processStorySingleClicked(int code, Object... paramList) {
        try {
            int tabType = (Integer) paramList[0];
            SearchResultItemVo model = (SearchResultItemVo) paramList[1];
            int position = (Integer) paramList[2];

            String keywords = "";
            IController controller = getParentController();
            if (controller != null) {
                keywords = (String) controller.getModel().get("words");
            }

            if (tabType == 0) {
                // On the compositive tab story positions are shifted by hasBookMore3, so position
                // 6 is reported as 3 when the flag is true and as 4 when it is false.
                if(hasBookMore3) {
                    position -= 3;
                } else {
                    position -= 2;
                }
                trackHabitListClick("search_result_all_list_click", 2, 1, model.sourceId, keywords, position, 0);
            } else if (tabType == 2) {
                trackHabitListClick("search_result_story_list_click", 1, model.sourceId, keywords, position, 0);
            }
            StoryPlayerActivity.start(getContext(), model.sourceId);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * Reports idType 2 with extraType 1 for a charged story collection, using the same position
     * shift as single stories, then opens the story collection page.
     */
    private void processStoryCollectClicked(int code, Object... paramList) {
        try {
            int tabType = (Integer) paramList[0];
            SearchResultItemVo model = (SearchResultItemVo) paramList[1];
            int position = (Integer) paramList[2];

            String keywords = "";
            IController controller = getParentController();
            if (controller != null) {
                keywords = (String) controller.getModel().get("words");
            }

            int finishRead = Extflag.isChargeStoryCollection(model.extFlag) ? 1 : 0;

            if (tabType == 0) {
                if(hasBookMore3) {
                    position -= 3;
                } else {
                    position -= 2;
                }
                trackHabitListClick("search_result_all_list_click", 2, 2, model.sourceId, keywords, position, finishRead);
            } else if (tabType == 2) {
                trackHabitListClick("search_result_story_list_click", 2, model.sourceId, keywords, position, finishRead);
            }

            NewStoryCollectionActivity.start(getContext(), model.sourceId);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }


    /**
     * Handles a story "more" click by opening the story collection for the item's sourceId, with
     * no tracking.
     */
    private void processStoryMoreClicked(int code, Object... paramList) {
        try {
            int tabType = (Integer) paramList[0];
            SearchResultItemVo model = (SearchResultItemVo) paramList[1];
            int position = (Integer) paramList[2];

            NewStoryCollectionActivity.start(getContext(), model.sourceId);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * Child story entry: subscribed or trial-listen items go to the player with the collection
     * flag. Others open the parent collection and are reported with extraType 1.
     */
    private void processStoryCollectChildClicked(int code, Object... paramList) {
        try {
            int tabType = (Integer) paramList[0];
            SearchResultChildItemVo model = (SearchResultChildItemVo) paramList[1];
            int position = (Integer) paramList[2];

            int finishRead = 0;
            if (model.isSubscribe == 1 || Extflag.isTryListenStory(model.extFlag)) {
                StoryPlayerActivity.start(getContext(), model.sourceId, null, model.collectionExtFlag);
            } else {
                finishRead = 1;
                NewStoryCollectionActivity.start(getContext(), model.collectId);
            }

            String keywords = "";
            IController controller = getParentController();
            if (controller != null) {
                keywords = (String) controller.getModel().get("words");
            }

            if (tabType == 0) {
                if(hasBookMore3) {
                    position -= 3;
                } else {
                    position -= 2;
                }
                trackHabitListClick("search_result_all_list_click", 2, 3, model.sourceId, keywords, position, finishRead);
            } else if (tabType == 2) {
                trackHabitListClick("search_result_story_list_click", 3, model.sourceId, keywords, position, finishRead);
            }
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * Handles the "more" link on the compositive tab by switching to the tab that matches the
     * item's type.
     */
    private void processResultMoreClicked(int code, Object... paramList) {
        try {
            String keywords = "";
            IController controller = getParentController();
            if (controller != null) {
                keywords = (String) controller.getModel().get("words");
            }

            int tabType = (Integer) paramList[0];
            SearchResultItemVo model = (SearchResultItemVo) paramList[1];
            int position = (Integer) paramList[2];

            // Type 1 switches to the book tab and type 2 to the story tab. Changing the page also
            // fires onPageSelected, which reports that tab's view. Other types do nothing.
            if (model.type == 1) {
                mViewPager.setCurrentItem(1);
                trackHabit(keywords, "search_result_all_more_book_click");
            } else if (model.type == 2) {
                mViewPager.setCurrentItem(2);
                trackHabit(keywords, "search_result_all_more_story_click");
            }
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * Forwards a search to the book and story tabs only. The null checks cover calls made before
     * onActivityCreated has created them.
     */
    public void doSearch(int fromType, int bookOrderId, String keywords) {
        if (mResultBookFragment != null) {
            mResultBookFragment.doSearch(fromType, bookOrderId, keywords);
        }

        if (mResultStoryFragment != null) {
            mResultStoryFragment.doSearch(fromType, bookOrderId, keywords);
        }
    }

    /**
     * Reports either a view event or an empty-result event for the tab at mCurrentPagePosition.
     * The three branches differ only in which fragment they check and which page index they
     * report.
     */
    private void trackHabitPage() {
        if (mCurrentPagePosition == 0) {
            // Nothing is reported while the tab is still loading; the 1106 to 1108 messages let
            // tracking run again later.
            if (mResultCompositiveFragment == null
                    || !mResultCompositiveFragment.isLoadDataFinish()) {
                return;
            }
            if (mResultCompositiveFragment.hasData()) {
                trackHabit("", "search_result_all_view");
            } else {
                IController controller = getParentController();
                String keywords = null;
                if (controller != null) {
                    IModel model = controller.getModel();
                    if (model != null) {
                        keywords = (String) model.get("words");
                    }
                }
                if (!StringUtil.isEmpty(keywords)) {
                    // The empty-result value joins the keywords and page index, for example
                    // "cat,0". With empty or missing keywords nothing is sent.
                    trackHabit(keywords + "," + String.valueOf(0), "search_result_empty");
                }
            }
        } else if (mCurrentPagePosition == 1) {
            if (mResultBookFragment == null
                    || !mResultBookFragment.isLoadDataFinish()) {
                return;
            }
            if (mResultBookFragment.hasData()) {
                trackHabit("", "search_result_book_view");
            } else {
                IController controller = getParentController();
                String keywords = null;
                if (controller != null) {
                    IModel model = controller.getModel();
                    if (model != null) {
                        keywords = (String) model.get("words");
                    }
                }
                if (!StringUtil.isEmpty(keywords)) {
                    trackHabit(keywords + "," + String.valueOf(1), "search_result_empty");
                }
            }

        } else if (mCurrentPagePosition == 2) {
            if (mResultStoryFragment == null
                    || !mResultStoryFragment.isLoadDataFinish()) {
                return;
            }
            if (mResultStoryFragment.hasData()) {
                trackHabit("", "search_result_story_view");
            } else {
                IController controller = getParentController();
                String keywords = null;
                if (controller != null) {
                    IModel model = controller.getModel();
                    if (model != null) {
                        keywords = (String) model.get("words");
                    }
                }
                if (!StringUtil.isEmpty(keywords)) {
                    trackHabit(keywords + "," + String.valueOf(2), "search_result_empty");
                }
            }

        }
    }

    /**
     * Variant with no tab id. It passes -1, so the built value starts with idType.
     */
    private void trackHabitListClick(String channelId, int idType, long entryId, String keyWords,
                                     int idx, int extraType) {
        trackHabitListClick(channelId, -1, idType, entryId, keyWords, idx, extraType);
    }

    /**
     * Joins the fields with commas into one event value and sends it under channelId as the event
     * name.
     */
    private void trackHabitListClick(String channelId, int tabId, int idType, long entryId,
                                     String keyWords, int idx, int extraType) {
        StringBuilder sBuilder = new StringBuilder();
        // tabId is written only when it is positive. For example, idType 2, entryId 42, keywords
        // cat, idx 3 and extraType 1 give "2,42,cat,3,1", while tabId 1 gives "1,2,42,cat,3,1".
        if (tabId > 0) {
            sBuilder.append(tabId).append(",");
        }
        sBuilder.append(idType).append(",")
                .append(entryId).append(",")
                .append(keyWords).append(",")
                .append(idx).append(",")
                .append(extraType);
        trackHabit(sBuilder.toString(), channelId);
    }
}

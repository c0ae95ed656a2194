/*
 * Base fragment for the search screens, holding the event codes that search controllers pass to
 * processMessage and the source-type codes (story 1, book 2, excellent 3). It forwards visibility
 * to onVisible and onInvisible from three places. onResume and onPause forward only while isActive
 * is true. onHiddenChanged sets isActive and calls the matching hook, so a fragment hidden inside
 * a container is not reported as visible when the activity resumes. The SafeHandler is destroyed
 * in onDestroy.
 */
package com.caldevio.kada.module.search;

import android.os.Bundle;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.base.BaseFragment;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.logger.LogHelper;

public class SearchBaseFragment extends BaseFragment{

    /**
     * Event codes run from 1001 to 1025 with no gaps, and each loaded section uses a START, FINISH
     * and ERROR triple, so a new code must not reuse a value already listed here.
     */
    public static final int EVENT_HOME_HISTORY_WORDS_SEARCH = 1001;//首页搜索历史关键字搜索结果
    public static final int EVENT_HOME_HOT_WORDS_SEARCH = 1002;//首页热门关键字搜索结果

    public static final int EVENT_SUGGEST_WORDS_SEARCH = 1003;//输入关键字
    public static final int EVENT_RESULT_BOOK_HOT_WORDS_SEARCH = 1004;//搜索绘本热门关键字
    public static final int EVENT_RESULT_STORY_HOT_WORDS_SEARCH = 1005;//搜索听书热门关键字
    public static final int EVENT_RESULT_COMPOSITIVE_HOT_WORDS_SEARCH = 1006;//搜索综合热门关键字
    public static final int EVENT_RETRY_SEARCH = 1007;//重新搜索

    public static final int EVENT_LOAD_HISTORY_DATA_START = 1008;//加载历史记录数据started
    public static final int EVENT_LOAD_HISTORY_DATA_FINISH = 1009;////加载历史记录数据finished
    public static final int EVENT_LOAD_HISTORY_DATA_ERROR = 1010;////加载历史记录数据error

    public static final int EVENT_LOAD_HOT_WORDS_DATA_START = 1011;//加载热门关键字数据started
    public static final int EVENT_LOAD_HOT_WORDS_DATA_FINISH = 1012;////加载热门关键字数据finished
    public static final int EVENT_LOAD_HOT_WORDS_DATA_ERROR = 1013;////加载热门关键字数据error

    public static final int EVENT_LOAD_BOOK_CATEGORY_DATA_START = 1014;////加载绘本分类数据started
    public static final int EVENT_LOAD_BOOK_CATEGORY_DATA_FINISH = 1015;////加载绘本分类数据finished
    public static final int EVENT_LOAD_BOOK_CATEGORY_DATA_ERROR = 1016;////加载绘本分类数据error

    public static final int EVENT_LOAD_STORY_CATEGORY_DATA_START = 1017;////加载听书分类数据started
    public static final int EVENT_LOAD_STORY_CATEGORY_DATA_FINISH = 1018;////加载听书分类数据finished
    public static final int EVENT_LOAD_STORY_CATEGORY_DATA_ERROR = 1019;////加载听书分类数据error

    public static final int EVENT_LOAD_BOOK_CP_DATA_START = 1020;//加载绘本CP数据started
    public static final int EVENT_LOAD_BOOK_CP_DATA_FINISH = 1021;//加载绘本CP数据finished
    public static final int EVENT_LOAD_BOOK_CP_DATA_ERROR = 1022;//加载绘本CP数据error

    public static final int EVENT_LOAD_STORY_CP_DATA_START = 1023;//加载听书CP数据started
    public static final int EVENT_LOAD_STORY_CP_DATA_FINISH = 1024;//加载听书CP数据finished
    public static final int EVENT_LOAD_STORY_CP_DATA_ERROR = 1025;//加载听书CP数据error

    /**
     * Source types; SearchBaseHotController compares searchFromType against these same raw values
     * 1, 2 and 3.
     */
    public static final int SEARCH_FROM_STORY = 1;//听书
    public static final int SEARCH_FROM_BOOK= 2;//绘本
    public static final int SEARCH_FROM_EXCELLENT=3;//精品

    protected SafeHandler mHandler = new SafeHandler();
    protected int searchFromType = SEARCH_FROM_BOOK;
    /**
     * Set to false while the fragment is hidden through onHiddenChanged; it gates the resume/pause
     * forwarding so a hidden fragment stays reported as invisible.
     */
    protected boolean isActive=true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mHandler!=null){
            mHandler.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isActive) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isActive) {
            onInvisible();
        }
    }

    /**
     * @param hidden 是否不处于当前视图显示数据
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // isActive is set before the hook runs, so it already reflects the new state. Exceptions
        // from the hooks are caught and logged, so a failing visibility handler cannot abort the
        // hide or show transition.
        if(hidden) {
            isActive=false;
            try {
                onInvisible();
            }catch (Throwable e){
                LogHelper.printStackTrace(e);
            }

        } else {
            isActive=true;
            try{
                onVisible();
            }catch (Throwable e){
                LogHelper.printStackTrace(e);
            }
        }
    }

    public void setSearchFromType(int searchFromType) {
        this.searchFromType = searchFromType;
    }

    /**
     * Builds the habit record with the current time and hands it to the shared UserHabitService
     * instance.
     */
    protected void trackHabit(String resourceId, String habitEvent){
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(resourceId,habitEvent, TimeUtil.currentTime()));
    }

}

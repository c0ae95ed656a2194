/*
 * Shows a two-column, paged list of story collections chosen by a CollectionTypeInfo, with an age
 * filter in the title bar. open() wraps the info in a FragParamData, and setArgument unpacks it
 * before initContentView builds the title bar, grid and adapter and starts the first load.
 * loadCollection picks one of four StoryApi request kinds by type and passes it to reloadData. The
 * results come back through collectVOs as items of ITEM_TYPE_STORY. Choosing an age stores
 * selectedAge, relabels the title view in loadDataIfReady and rebuilds the request with that age,
 * while tapping an item opens StoryCollectionFragment with the collection's id.
 */
package com.caldevio.kada.main.ui.story;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserManager;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryApi;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.common.ApiDataLoader;
import com.caldevio.kada.main.common.FragParamData;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.ui.dialog.AgeOptionDialog;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.viewholders.StoryCollectItemViewHolder;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.logging.LogHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("unchecked")
public class StoryCollectionListFragment extends RecyclerDataListFragment2 {
    /**
     * Used both as the adapter's view type for collection cells and as the event code the item
     * listener reacts to, so the two must stay equal.
     */
    static final int ITEM_TYPE_STORY = 100;
    /**
     * Request kinds matched in loadCollection against CollectionTypeInfo.getType(): 1 filters by
     * categoryId, 2 by extFlag, 3 by sortFlag, and 4 by both extFlag and sortFlag.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    ViewHolderFactory adapter;
    /**
     * Kept so onDestroy can cancel the latest request; each reload replaces it.
     */
    API.ModelRequest request;
    private int type;
    private int categoryId;
    private int extFlag;
    private int sortFlag;
    private String title;
    private AgeOptionDialog ageDialog;
    /**
     * Null until the user picks an option in the dialog, so the first load sends a null age.
     */
    private String selectedAge;
    private TextView ageTextView;
    private CollectionTypeInfo typeInfo;
    /**
     * Handles ITEM_TYPE_STORY events by opening the collection whose StoryCollectionInfo arrives
     * as args[0]. A failed cast or navigation is logged and still reported as handled, so the
     * event goes no further.
     */
    private OnItemEventListener itemClickListener = new OnItemEventListener() {
        @Override
        public boolean onItemEvent(int eventCode, Object... args) {
            boolean handled = false;
            switch (eventCode) {
                case ITEM_TYPE_STORY:
                    try {
                        ActivityNavigator.startFragmentFromBaseInActivity(StoryCollectionFragment.class, ((StoryCollectionInfo) args[0]).getId(), true);
                    } catch (Throwable e) {
                        LogHelper.logException(e);
                    }
                    handled = true;
                    break;
            }
            return handled;
        }
    };

    public StoryCollectionListFragment() {
        super(TYPE_2, null, null);
    }

    public static void open(CollectionTypeInfo typeInfo) {
        // The same CollectionTypeInfo is handed back to setArgument as paramObject, and its title
        // becomes the page title.
        ActivityNavigator.startFragmentFromBaseInActivity(StoryCollectionListFragment.class, new FragParamData(TYPE_2, typeInfo.getTitle(), typeInfo), true);
    }
    @Override
    public void setArgument(Object argument) {
        // Only FragParamData arguments are read, and paramObject is cast to CollectionTypeInfo, so
        // any other payload there throws. The filter fields are copied out here, before
        // initContentView runs loadCollection.
        if (argument != null && argument instanceof FragParamData) {
            title = ((FragParamData) argument).title;
            typeInfo = (CollectionTypeInfo) ((FragParamData) argument).paramObject;
            type = typeInfo.getType();
            categoryId = typeInfo.getCategoryId();
            extFlag = typeInfo.getExtFlag();
            sortFlag = typeInfo.getSortFlag();
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // setupList must create and attach the adapter before loadCollection calls reloadData.
        super.initContentView(savedInstanceState);
        setupList();
        initListView();
        this.loadCollection();
    }

    private void initTitleView() {
        showTitle(title);
        // Replaces anything already in the title bar's right container with the age selector
        // layout.
        View titleRight = View.inflate(getHostActivity(), R.layout.title_story_collection_list, null);
        getTitleBar().getRightViewContainer().removeAllViews();
        getTitleBar().getRightViewContainer().addView(titleRight);
        footerView.setTextColor(KaDaApplication.instance.getResources().getColor(R.color.color_858585));
        ageTextView = (TextView) titleRight.findViewById(R.id.age_tv);
        ageTextView.setTextSize(16);
        ageTextView.setOnClickListener(new KaDaApplication.DebouncedViewClickListener() {

            @Override
            public void onViewClick(View view) {
                if (getHostActivity() == null || getHostActivity().isFinishing()) {
                    return;
                }
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","story_normal_list_age_click", TrackingUtils.getCommonParams()));
                // The dialog is built once on first tap and then reused, so its listener is
                // registered only once.
                if (ageDialog == null) {
                    ageDialog = new AgeOptionDialog(getHostActivity(), true);
                    ageDialog.setCanceledOnTouchOutside(true);
                    ageDialog.setOnAgeSelectedListener(new AgeOptionDialog.OnAgeSelectedListener() {
                        @Override
                        public void onAgeSelected(String age) {
                            // Picking the age already selected does nothing, which avoids a second
                            // request for the same filter. Each new choice reloads the data, and
                            // every choice except "所有年龄" also shows a toast; "7-9" and "我的年龄" get
                            // fixed messages and other values are put into the text.
                            if (!age.equals(selectedAge)) {
                                selectedAge = age;
                                loadDataIfReady();
                                if (!TextUtils.equals(selectedAge, "所有年龄")) {
                                    if (TextUtils.equals(selectedAge, "7-9")) {
                                        ToastUtils.show("已为您优先推荐7岁以上听书", Gravity.CENTER);
                                    }else if(TextUtils.equals(selectedAge, "我的年龄")){
                                        ToastUtils.show("已为您优先推荐宝宝年龄的听书", Gravity.CENTER);
                                    }else{
                                        ToastUtils.show("已为您优先推荐"+selectedAge + "岁听书", Gravity.CENTER);
                                    }
                                }
                            }
                        }
                    });
                }
                // Marks the stored choice in the dialog before it is shown. "0-3" maps to index 1,
                // "4-6" to 2, "7-9" to 3 and "我的年龄" to 0, and any other value, such as "所有年龄", to
                // 4. No index is set before the first choice.
                if (!TextUtils.isEmpty(selectedAge)) {
                    if (selectedAge.equals("0-3")) {
                        ageDialog.selectAge(1);
                    } else if (selectedAge.equals("4-6")) {
                        ageDialog.selectAge(2);
                    } else if (selectedAge.equals("7-9")) {
                        ageDialog.selectAge(3);
                    } else if (TextUtils.equals(selectedAge, "我的年龄")) {
                        ageDialog.selectAge(0);
                    } else {
                        ageDialog.selectAge(4);
                    }
                }
                ageDialog.show();
            }
        });
    }
    private void setupList() {
        initTitleView();
        // Clears the window background so only the white fragment background below is drawn.
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setBackgroundDrawable(null);
                }
            }
        }
        this.setBackgroundColor(this.getResources().getColor(R.color.white));
        this.getListView().setPadding(DensityUtils.dip2px(10), DensityUtils.dip2px(0), DensityUtils.dip2px(10), 0);
        // Maps ITEM_TYPE_STORY to StoryCollectItemViewHolder so the factory can build cells for
        // the BaseModelVOs made in collectVOs.
        HashMap viewTypeToHolderMap = new HashMap<>();
        viewTypeToHolderMap.put(ITEM_TYPE_STORY, StoryCollectItemViewHolder.class);
        adapter = new ViewHolderFactory(this, viewTypeToHolderMap);
        adapter.setListener(itemClickListener);
        this.setAdapter(adapter);
        // Pull-to-refresh is turned off and only load-more paging is kept.
        getListView().setPullRefreshEnabled(false);
        getListView().setLoadingMoreEnabled(true);
        // Two columns, vertical, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getHostActivity(), 2, GridLayoutManager.VERTICAL,false);
        getListView().setLayoutManager(layoutManager);
    }

    private void loadCollection(){
        // Does nothing until setArgument has supplied a typeInfo. Every request kind targets the
        // same "story2"/"getCollectList.json" endpoint, and all of them carry selectedAge.
        if(typeInfo != null){
            switch (typeInfo.getType()) {
                case TYPE_1:
                    request = new StoryApi.CategoryCollectionRequest("story2", "getCollectList.json", categoryId, selectedAge);
                    break;
                case TYPE_2:
                    request = new StoryApi.FlaggedCollectionRequest("story2", "getCollectList.json", extFlag, selectedAge);
                    break;
                case TYPE_3:
                    request = new StoryApi.SortedCollectionRequest("story2", "getCollectList.json", sortFlag, selectedAge);
                    break;
                case TYPE_4:
                    request = new StoryApi.CollectionListRequest("story2", "getCollectList.json", extFlag, sortFlag, selectedAge);
                    break;
            }
            // A new loader is built on each call, so changing the age restarts the list instead of
            // adding to it.
            reloadData(new ApiDataLoader(request, 20));
        }
    }

    @Override
    protected void collectVOs(List<BaseVO> outContainer, List<BaseModel> data, boolean pageSegmentChanged) {
        // Only StoryCollectionInfo models become items, and each gets its position in this batch
        // as its index. A null or empty batch shows the empty state instead.
        if((outContainer != null && data != null) && (data.size() != 0)){
            for (int i = 0; i < data.size(); i++) {
                BaseModel each = data.get(i);
                if (each instanceof StoryCollectionInfo) {
                    each.setIndex(i);
                    outContainer.add(new BaseModelVO(each, ITEM_TYPE_STORY));
                }
            }
        } else {
            loadingView.showEmpty();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the latest request so its result is not delivered after the fragment is gone,
        // then drops the reference.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
    void loadDataIfReady() {
        // Returns without reloading while no age has been chosen. Otherwise it first sets the
        // title label for the choice and then calls loadCollection.
        if (selectedAge != null && selectedAge.length() > 0) {
            if (selectedAge.equals("所有年龄")) {
                ageTextView.setText("全部年龄");
            } else if (selectedAge.equals("我的年龄")) {
                // the value is expected as year-month-day
                String birthday = UserManager.getInstance().getUserBirthday();

                // The birthday is used only if it splits into exactly three parts on "-". A
                // non-numeric part makes parseInt throw.
                if (birthday != null && birthday.length() > 0 && birthday.split("-").length == 3) {
                    String[] splits = birthday.split("-");
                    Calendar calendar = Calendar.getInstance();
                    int year = Integer.parseInt(splits[0]);
                    int month = Integer.parseInt(splits[1]);
                    int date = Integer.parseInt(splits[2]);

                    int yearNow = calendar.get(Calendar.YEAR);
                    int monthNow = calendar.get(Calendar.MONTH) + 1;
                    int dateNow = calendar.get(Calendar.DAY_OF_MONTH);

                    // Starts one year below the difference in years and adds one if this year's
                    // birthday has been reached. For example, if the current year is the birth
                    // year plus 5, age starts at 4. It becomes 5 when the birth month is earlier
                    // than the current month, or the same month with the birth day on or before
                    // today; otherwise it stays 4.
                    int age = yearNow - year - 1;
                    if (month < monthNow) {
                        age = age + 1;
                    } else if (month == monthNow) {
                        if (date <= dateNow) {
                            age = age + 1;
                        }
                    }

                    // A birthday later than today gives a negative age, which is clamped to 0 so
                    // it falls into the first band.
                    if (age < 0) {
                        age = 0;
                    }

                    if (age >= 0 && age <= 3) {
                        ageTextView.setText("0-3岁");
                    } else if (age >= 4 && age <= 6) {
                        ageTextView.setText("4-6岁");
                    } else {
                        ageTextView.setText("7岁以上");
                    }

                } else {
                    // Without a usable birthday, a broad label is shown instead of an age band,
                    // but the request is still sent with "我的年龄".
                    ageTextView.setText("0-7岁+");
                }
            } else {
                // "7-9" is shown as the open-ended label. Other choices, such as "0-3", just get
                // the 岁 suffix.
                if (("7-9".equals(selectedAge))) {
                    ageTextView.setText("7岁以上");
                } else {
                    ageTextView.setText(selectedAge + "岁");
                }
            }

            loadCollection();
        }
    }

    @Override
    public void dispatchVisibility(boolean visible, boolean resetForNewState) {
        super.dispatchVisibility(visible, resetForNewState);
        // Logs a view event each time the page becomes visible, not only on first display.
        if (visible) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "story_normal_view", TrackingUtils.getCommonParams()));
        }
    }

    @Getter
    @Setter
    public static class CollectionTypeInfo extends BaseModel {
        private String title;
        private int type;
        private int categoryId;
        private int extFlag;
        private int sortFlag;
        private String limitAge;

        public CollectionTypeInfo(int type, String title, int categoryId, int extFlag, int sortFlag) {
            this.type = type;
            this.title = title;
            this.categoryId = categoryId;
            this.extFlag = extFlag;
            this.sortFlag = sortFlag;
        }

        /**
         * Same as the five-argument constructor, but also sets limitAge, which the other one
         * leaves null.
         */
        public CollectionTypeInfo(int type, String title, int categoryId, int extFlag, int sortFlag, String limitAge) {
            this.type = type;
            this.title = title;
            this.categoryId = categoryId;
            this.extFlag = extFlag;
            this.sortFlag = sortFlag;
            this.limitAge = limitAge;
        }
    }

}

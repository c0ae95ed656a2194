/*
 * Shows a full-screen popup window that lists video categories in rows of three and reacts when
 * one is tapped. show inflates the content and header views, then initViews wires a ListView
 * adapter whose ViewHolderFactory builds CategoryGridHolder rows. loadCategories fetches the
 * category list and groups it into three-item row models for the adapter. A tile tap reaches
 * viewHolderListener, which closes the popup, opens that category's list screen and records a
 * usage event. dismiss also releases the components registered through the AppContext and
 * IComponentContainer methods.
 */
package com.caldevio.kada.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.app.component.AppContext;
import com.caldevio.kada.android.library.app.component.Component;
import com.caldevio.kada.android.library.app.component.ComponentManager;
import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.android.library.app.lifecycle.LifeCycleComponent;
import com.caldevio.kada.android.library.app.lifecycle.LifeCycleComponentManager;
import com.caldevio.kada.android.library.views.list.ListDataAdapter;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.logging.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryPopup implements AppContext, IComponentContainer {
    private PopupWindow popupWindow;
    private View contentView;
    private ListView listView;
    private View anchorView;
    private ListDataAdapter listAdapter;
    private View headerView;
    private Context context;
    ViewHolderFactory multiTypeAdapter;
    private List<CategoryInfo> categories;
    private DismissListener dismissListener;
    private ImageView closeButton;

    /**
     * View type key that maps a row model to CategoryGridHolder; refreshCategoryRows builds every
     * row with this type.
     */
    public static final int CATEGORY_VIEW_TYPE = 10;
    private ComponentManager componentManager = new ComponentManager();
    private LifeCycleComponentManager lifeCycleComponents = new LifeCycleComponentManager();

    /**
     * Only the anchor and context are stored here; no view exists until show is called, and show
     * casts context to Activity.
     */
    public CategoryPopup(View anchorView, Context context) {
        this.anchorView = anchorView;
        this.context = context;
    }



    /**
     * Does nothing unless contentView is already inflated; headerView must also exist, which show
     * ensures by inflating both before calling this.
     */
    void initViews() {
        if (contentView != null) {
            listView = (ListView) contentView.findViewById(R.id.list_view);
            closeButton = (ImageView) headerView.findViewById(R.id.cancel_btn);

            listAdapter = new ListDataAdapter();
            Map viewHolderClasses = new HashMap<>();
            viewHolderClasses.put(CATEGORY_VIEW_TYPE, CategoryGridHolder.class);
            // The factory is given this popup, which supplies the AppContext and
            // component-container methods below, along with the map from view type to holder
            // class.
            multiTypeAdapter = new ViewHolderFactory(this, viewHolderClasses);
            multiTypeAdapter.setListener(viewHolderListener);
            listAdapter.setViewHolderFactory(multiTypeAdapter);
            // The header, which holds the close button, is added before setAdapter, because older
            // Android versions reject addHeaderView once an adapter is set.
            listView.addHeaderView(headerView);
            listView.setAdapter(listAdapter);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }


    private OnItemEventListener viewHolderListener = new OnItemEventListener() {
        @Override
        public boolean onItemEvent(int what, Object ... data) {
            // Only CATEGORY_CLICK_CODE is handled. It reports true even when the cast or
            // navigation throws, since that failure is logged and swallowed; any other code
            // returns false.
            boolean handled = false;

            switch (what){
                case CategoryGridHolder.CATEGORY_CLICK_CODE:
                    try {
                        CategoryInfo info = (CategoryInfo)data[0];
                        onCategoryClicked(info);
                    } catch (Throwable throwable){
                        LogHelper.logException(throwable);
                    }

                    handled = true;
                    break;
            }

            return handled;
        }
    };

    /**
     * A null category is ignored. Otherwise the popup closes first, then the category screen
     * opens, then a click event is tracked with the category id converted to a string.
     */
    private void onCategoryClicked(CategoryInfo category){
        if(category != null){
            dismiss();
            VideoCateListFragment.start(category);

            UserHabitService.getInstance().track(
                    UserHabitService.newUserHabit(category.getCategoryId()+""
                            , "click_videocategorybutton", TrackingUtils.getTimestamp()));
        }
    }

    void refreshCategoryRows(){
        // Runs only for a non-empty list. Each time three categories have been gathered a
        // BaseModelListVO is created, and any remainder makes one more, so 7 categories give three
        // row models, the last one from a single leftover.
        if(categories != null && categories.size() > 0){
            List<BaseModelListVO> collectionVOList = new ArrayList<>();
            List<BaseModel> modelList = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {

                modelList.add(categories.get(i));
                if (modelList.size() >= 3) {
                    BaseModelListVO collectionVO = new BaseModelListVO(CATEGORY_VIEW_TYPE);
                    collectionVO.setItemList(modelList);
                    modelList.clear();
                    collectionVOList.add(collectionVO);
                }
            }

            if (modelList.size() != 0) {
                BaseModelListVO collectionVO = new BaseModelListVO(CATEGORY_VIEW_TYPE);
                collectionVO.setItemList(modelList);
                modelList.clear();
                collectionVOList.add(collectionVO);
            }

            listAdapter.addItems(collectionVOList);
            listAdapter.notifyDataSetChanged();
        }
    }

    void onLoadFailed(int errCode, String errMsg){

    }

    /**
     * Starts the request and returns at once. Results arrive through the callback below, where
     * both the deliver and onSuccess paths copy the list into categories and defer
     * refreshCategoryRows to the application Handler.
     */
    void loadCategories(){
        VideoApi.loadCategories(new API.ObjectCallback(){
            @Override
            public void deliver(Object data) {
                this.onCategoriesReceived((List<CategoryInfo>)data);
            }

            @Override
            public void onSuccess(Object data) {
                onCategoriesLoaded((List<CategoryInfo>)data);
            }

            public void onCategoriesLoaded(List<CategoryInfo> data){
                categories = new ArrayList<>();
                categories.addAll(data);
                KaDaApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCategoryRows();
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                onLoadFailed(errCode, errMsg);
            }

            public void onCategoriesReceived(List<CategoryInfo> data){
                categories = new ArrayList<>();
                categories.addAll(data);
                KaDaApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCategoryRows();
                    }
                });
            }
        });


    }

    public interface DismissListener {
        void onDismissed();
    }

    public void setDismissListener(DismissListener listener){
        dismissListener = listener;
    }

    /**
     * Top Y coordinate of the context activity's visible display frame, recorded each time show
     * runs.
     */
    int visibleTop;
    /**
     * Each call inflates fresh views, rebuilds the adapter through initViews and starts a new
     * category load before the window is created and shown.
     */
    public void show(Activity owner) {
        LayoutInflater inflater = LayoutInflater.from(owner);
        contentView =inflater.inflate(R.layout.video_cate_list_view,null);
        headerView = inflater.inflate(R.layout.video_cate_list_head_view, null);

        initViews();
        loadCategories();


        LinearLayout.LayoutParams listViewParams=(LinearLayout.LayoutParams)listView.getLayoutParams();
        int height = ((Activity) context).
                getWindowManager().getDefaultDisplay().getHeight();
        int margin = (int)context.getResources().getDimension(R.dimen.popwindow_bottom_margin);
        // The list is sized to the display height minus a bottom-margin dimension; for example, a
        // 1920 px display with a 100 px margin gives a 1820 px list.
        listViewParams.height=height-margin;

        Rect r= new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        visibleTop= r.top;  /* 可视区域上方Y坐标 */

        Rect frame = new Rect();
        owner.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = frame.top;
        // A zero top means the visible frame is not known yet, for example before the window's
        // first layout. The system status_bar_height dimension is used instead, and if that
        // resource is absent the popup is placed at y 0.
        if (top == 0) {
            int statusBarHeightId = owner.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                top = owner.getResources().getDimensionPixelSize(statusBarHeightId);
            }
        }





        // 创建PopupWindow对象
        popupWindow = new PopupWindow(contentView,LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);

        popupWindow.setAnimationStyle(R.style.BookShelf_bottom_DialogAnimation);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        //设置点击窗口外边窗口消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Anchored to the top of anchorView's window and pushed down by the status bar height so
        // it is not drawn beneath it.
        popupWindow.showAtLocation(anchorView,
                Gravity.TOP, 0, top);
    }

    /**
     * The dismiss listener fires before the window closes, and only if the window was showing.
     * Both component managers are released on every call, even when the popup is already closed.
     */
    public void dismiss(){
        if(popupWindow != null && popupWindow.isShowing()){
            if(dismissListener != null){
                dismissListener.onDismissed();
            }
            popupWindow.dismiss();
        }

        componentManager.release();
        lifeCycleComponents.onDestroy();
    }

    /**
     * Components added here are released together in dismiss().
     */
    @Override
    public void addComponent(Component component) {
        componentManager.addComponent(component);
    }

    /**
     * The view holders' components: destroyed with the others in dismiss().
     */
    @Override
    public void addComponent(LifeCycleComponent component) {
        lifeCycleComponents.addComponent(component);
    }
}

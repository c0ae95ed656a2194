/*
 * Shows a popup at the top of the screen that lists categories in rows of three, inside a
 * pull-to-refresh list with a header and a footer. The constructor inflates the views, wires
 * listeners, and loads categories from cache and then from StoryService. show() requests the list
 * again and redraws both at once and when data arrives. The popup closes through the cancel
 * button, an upward swipe or hide(), and hide notifies the DismissListener before dismissing.
 * Tapping the header tile posts an OnRefreshDoneEvent on the EventBus.
 */
package com.caldevio.kada.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.Category;
import com.caldevio.core.model.HomeVO;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.StoryService;
import com.caldevio.kada.R;
import com.caldevio.kada.ui.adapter.PopWindowListAdapater;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CategoryPopWindow {

    /**
     * Carries a Category to EventBus subscribers. The header tile here posts one built from -1 and
     * an empty string.
     */
    public static class OnRefreshDoneEvent{
        Category category;

        public OnRefreshDoneEvent(Category category) {
            this.category = category;
        }

        public Category getCategory() {
            return category;
        }
    }
    public static class OnSlideupEvent{

    }
    private PullToRefreshListView listView;
    private PopupWindow popupWindow;
    private View view;
    private View parentView;
    private Context mContext;
    private PopWindowListAdapater mAdapter;
    private List<Category> categoryList;
    private ImageView btn_cancel;
    /**
     * This is the signed vertical movement since the last ACTION_DOWN in raw screen pixels; a
     * negative value means the finger moved up.
     */
    float distance;
    float mFirstlocation;
    /**
     * This is the top of the visible display frame, used as the popup's y offset so the popup sits
     * below the status bar.
     */
    int  statusBarHeight;
    private View headview;
    private View footerview;
    /**
     * Called only when the network request returns non-null data, so the caller can redraw.
     */
    public interface MyCallback{
        public void refresh();
    }

    public interface DismissListener {
        public void dimiss();
    }

    private DismissListener dismissListener;

    public CategoryPopWindow(View parentView, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.popwindow_layout, null);
        headview = inflater.inflate(R.layout.popwindow_layout_headview,null);
        footerview = inflater.inflate(R.layout.popwindow_layout_footerview, null);
        this.parentView = parentView;
        mContext = context;
        Rect frame = new Rect();
        ((Activity)mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
         statusBarHeight = frame.top;
        initView();
        // With no callback, this fills categoryList from cache and starts a request whose result
        // replaces the list without redrawing.
        loadData(null);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // The list height is the display height minus a bottom margin. Example: 1920 minus 200
        // gives 1720. The params are changed in place.
        lp.height = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight() - (int) mContext.getResources().getDimension(R.dimen.popwindow_bottom_margin);
    }

    void initView(){
        if(view != null){
            listView = (PullToRefreshListView) view.findViewById(R.id.listview);
            btn_cancel =(ImageView)headview.findViewById(R.id.cancel_btn);
            mAdapter  =new PopWindowListAdapater(mContext);
            // Header and footer are added before setAdapter, which ListView on older platforms
            // requires.
            listView.getRefreshableView().addHeaderView(headview);
            listView.getRefreshableView().addFooterView(footerview);
            listView.setAdapter(mAdapter);
            // With pull-to-refresh disabled, the list is only refreshed in code; refreshcatogry
            // still calls onRefreshComplete.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            listView.setOnClickListener(new KaDaApplication.OnClickWithSound() {
                @Override
                public void onClickWithSound(View view) {
                    hide();
                }
            });
            btn_cancel.setOnClickListener(new KaDaApplication.OnClickWithSound() {
                @Override
                public void onClickWithSound(View view) {
                     hide();
                }
            });
            btn_cancel.setOnClickListener(new KaDaApplication.OnClickWithSound() {
                @Override
                public void onClickWithSound(View view) {
                    hide();
                }
            });
            headview.findViewById(R.id.layout).setOnClickListener(new KaDaApplication.OnClickWithSound() {
                @Override
                public void onClickWithSound(View view) {
                    EventBus.getDefault().post(new OnRefreshDoneEvent(new Category(-1,"")));
                }
            });
            // An upward swipe of more than 500px closes the window
            listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The action is not masked, so secondary-pointer events fall to default and
                    // are ignored.
                    int  action =  motionEvent.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            mFirstlocation=motionEvent.getRawY();
                            distance = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            distance = motionEvent.getRawY() - mFirstlocation;
                            break;
                        case MotionEvent.ACTION_UP:
                            // Example: a touch goes down at raw y 1200 and moves to 600, so
                            // distance is -600, and 600 > 500 hides the popup.
                            if(-distance> 500){
                            hide();
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves scrolling and clicks to the list itself.
                    return false;
                }
            });
        }
    }
    void loadData(final MyCallback callback){
        // The cached list is shown first so the popup has content before the network answers. It
        // may be null, and refreshcatogry then does nothing.
        categoryList = StoryService.loadCategoryFromCache();
        StoryService.loadCategory(new DefaultCallback<List<Category>>(){
            @Override
            public void onDataReceived(List<Category> data) {
                // Null data keeps the current list. onException only applies the default handling
                // and leaves the list as it is.
                if(data != null) {
                    categoryList = data;
                    if(callback!=null)
                    callback.refresh();
                }
            }
            @Override
            public void onException(String msg) {
                super.onException(msg);
            }
        },KaDaApplication.getInstance().getRequestQueue());
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    // Groups the categories into rows of three
    void  refreshcatogry(){
        if(categoryList!=null) {
            mAdapter.clear();
            List<BaseVO> infoList = new ArrayList<>();
            for (int i = 0; i < categoryList.size(); i++) {
                Category model = categoryList.get(i);
                infoList.add(model);
                // Example: with 7 categories, rows are emitted after indices 2 and 5, and the
                // seventh item is emitted by the block after the loop.
                if ((i + 1) % 3 == 0) {
                    HomeVO vo = new HomeVO();
                    vo.setItemType(1);
                    vo.setItemList(infoList);
                    mAdapter.add(vo);
                    infoList.clear();
                }
            }
            if (infoList.size() > 0) {
                HomeVO vo = new HomeVO();
                vo.setItemType(1);
                vo.setItemList(infoList);
                mAdapter.add(vo);
            }
            mAdapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }
    }
    public void show() {
         // Each show starts a fresh request, and the callback redraws the rows when non-null data
         // arrives.
         loadData(new MyCallback() {
             @Override
             public void refresh() {
                 refreshcatogry();
             }
         });
         // Draws right away from whatever categoryList holds, either the cache or an earlier
         // result.
         refreshcatogry();
        // A new PopupWindow is created on every show and replaces the field, so hide only
        // dismisses the latest one.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                                      ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.BookShelf_bottom_DialogAnimation);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup and the back key can
        // dismiss it on older platforms.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(parentView, Gravity.TOP, 0, statusBarHeight);
    }

    public PopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    public void hide() {
        // The guard makes hide a no-op before show or after dismissal. Dismissals by PopupWindow
        // itself, such as an outside touch, do not pass through here, so the listener is not
        // called for them.
        if (popupWindow != null && popupWindow.isShowing()) {
            if (dismissListener != null) {
                dismissListener.dimiss();
            }
            popupWindow.dismiss();
        }
    }
}

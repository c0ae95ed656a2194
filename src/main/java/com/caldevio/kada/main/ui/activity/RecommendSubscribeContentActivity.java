/*
 * Shows the recommended items as a list with a book section and then a story section. Each
 * non-empty section has a title row followed by rows of up to three items, and every item starts
 * checked. The rows hold the same item objects as contentInfo, so addToShelf reads the check flags
 * set there or changed through a row. Add-to-shelf sends the checked ids with the dimension ids
 * and finishes on success. Skip reports to the server and finishes at once.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.Constants;
import com.caldevio.kada.R;
import com.caldevio.kada.api.TalentPlanAPI;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RecommendBookInfo;
import com.caldevio.kada.main.model.RecommendContentInfo;
import com.caldevio.kada.main.model.RecommendStoryInfo;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.viewholders.recommend.RecommendBookViewHolder;
import com.caldevio.kada.main.viewholders.recommend.RecommendStoryViewHolder;
import com.caldevio.kada.main.viewholders.recommend.RecommendTitleViewHolder;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The collections recommended for the chosen dimensions, three to a row, all ticked at first. The
 * ticked ones go on the shelf; skip adds none.
 */
public class RecommendSubscribeContentActivity extends BaseActivity {

    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.addToShelfLayout)
    View addToShelfLayout;
    @BindView(R.id.skipLayout)
    View skipLayout;

    /**
     * View types: each entry in rows returns one of these from getViewType, and onCreateViewHolder
     * maps it to a holder class.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_BOOK = 1;
    private static final int TYPE_STORY = 2;
    /**
     * Maximum number of items in one list row; the last row of a section may hold fewer.
     */
    private static final int ITEMS_PER_ROW = 3;

    /**
     * Stays null when the intent carries no content extra; then no rows are built and addToShelf
     * stops at the empty-selection toast.
     */
    private RecommendContentInfo contentInfo;
    /**
     * Dimension ids passed on by the previous screen; forwarded unchanged to both the skip and the
     * subscribe request.
     */
    private String dimensionIds;
    /**
     * Flat adapter list, filled once in doInitView before the adapter is attached: for each
     * section, a title entry and then one entry per group of up to three items.
     */
    private final List<BaseVO> rows = new ArrayList<BaseVO>();
    /**
     * Kept as a field so onDestroy can clear the pending subscribe callback; each tap on
     * add-to-shelf replaces it.
     */
    private StrongReference<DefaultCallback> subscribeReference;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_subscribe_content;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        titleBarView.setTitle("为宝宝推荐");
        contentInfo = (RecommendContentInfo) getIntent().getSerializableExtra(Constants.INTENT_KEY_RECOMMEND_CONTENT_INFO);
        dimensionIds = getIntent().getStringExtra(Constants.INTENT_KEY_RECOMMEND_DIMENSION_ID);
        // Books are added before stories, and that call order is the display order.
        if (contentInfo != null) {
            addRows(contentInfo.getBookList(), TYPE_BOOK);
            addRows(contentInfo.getStoryList(), TYPE_STORY);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new RowAdapter());
    }

    /**
     * Appends one section to rows and marks every item checked. With seven books it adds a title
     * entry and then rows of 3, 3 and 1 items. A null or empty list adds nothing, not even the
     * title.
     */
    private void addRows(List<? extends BaseModel> items, int type) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The title entry carries no model, only its view type.
        rows.add(new BaseModelVO(null, TYPE_TITLE));
        List<BaseModel> row = new ArrayList<BaseModel>();
        for (BaseModel item : items) {
            // Every item is pre-selected here, so tapping add-to-shelf without changes subscribes
            // to all of them.
            if (item instanceof RecommendBookInfo) {
                ((RecommendBookInfo) item).setCheck(true);
            } else if (item instanceof RecommendStoryInfo) {
                ((RecommendStoryInfo) item).setCheck(true);
            }
            row.add(item);
            // A full row is flushed, and a new list is started so the stored row is not changed by
            // later items.
            if (row.size() == ITEMS_PER_ROW) {
                rows.add(new BaseModelListVO(type, row));
                row = new ArrayList<BaseModel>();
            }
        }
        // Flushes the short last row, for example the single seventh item.
        if (!row.isEmpty()) {
            rows.add(new BaseModelListVO(type, row));
        }
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        titleBarView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh, empty reference is passed, so the skip result is not handled, and the
                // screen closes without waiting for it.
                TalentPlanAPI.recommendSubscribeSkip(dimensionIds, new StrongReference<DefaultCallback>());
                finish();
            }
        });
        addToShelfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToShelf();
            }
        });
    }

    /**
     * Collects the checked collect ids of each type into a comma-separated string. Checked books
     * 12 and 15 give "12,15", and no checked stories give "". If both strings are empty, it shows
     * a toast and sends nothing.
     */
    private void addToShelf() {
        StringBuilder bookIds = new StringBuilder();
        StringBuilder storyIds = new StringBuilder();
        if (contentInfo != null && contentInfo.getBookList() != null) {
            for (RecommendBookInfo info : contentInfo.getBookList()) {
                if (info.isCheck()) {
                    // A comma is written only before the second and later ids, so the string never
                    // starts or ends with one.
                    bookIds.append(bookIds.length() > 0 ? "," : "").append(info.getCollectId());
                }
            }
        }
        if (contentInfo != null && contentInfo.getStoryList() != null) {
            for (RecommendStoryInfo info : contentInfo.getStoryList()) {
                if (info.isCheck()) {
                    storyIds.append(storyIds.length() > 0 ? "," : "").append(info.getCollectId());
                }
            }
        }
        if (bookIds.length() == 0 && storyIds.length() == 0) {
            ToastUtils.showToast("请至少选择一个");
            return;
        }
        // The progress dialog stays up until one of the two callbacks below dismisses it.
        DialogFactory.getCustomDialogManager().showDialog(this);
        subscribeReference = new StrongReference<DefaultCallback>();
        subscribeReference.set(new DefaultCallback<String>() {
            @Override
            public void onDataReceived(String data) {
                // The UI work is posted through the activity's handler rather than done inside the
                // callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.getCustomDialogManager().dismissDialog(RecommendSubscribeContentActivity.this);
                        ToastUtils.showToast("已加入书架");
                        // Only success closes the screen. On an error, the dialog is dismissed and
                        // the server message is shown, so the user can tap again.
                        finish();
                    }
                });
            }

            @Override
            public void onException(int errorCode, final String errorMessage) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.getCustomDialogManager().dismissDialog(RecommendSubscribeContentActivity.this);
                        ToastUtils.showToast(errorMessage);
                    }
                });
            }
        });
        // One of the two id strings may be empty when only one type is checked; both are sent as
        // they are.
        TalentPlanAPI.recommendSubscribe(bookIds.toString(), storyIds.toString(), dimensionIds, subscribeReference);
    }

    @Override
    protected void onDestroy() {
        // Clears the held callback before the activity goes away, and dismisses any dialog still
        // shown for a pending request.
        if (subscribeReference != null) {
            subscribeReference.clear();
        }
        DialogFactory.dismissAllDialog(this);
        super.onDestroy();
    }

    /**
     * Adapts the project's BaseViewHolder, which builds its own view, to RecyclerView; the adapter
     * binds through the wrapped holder.
     */
    private static class RowHolder extends RecyclerView.ViewHolder {
        final BaseViewHolder holder;

        RowHolder(BaseViewHolder holder, View view) {
            super(view);
            this.holder = holder;
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {
        @Override
        public int getItemViewType(int position) {
            return rows.get(position).getViewType();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than book or story gets the title holder.
            BaseViewHolder holder = viewType == TYPE_BOOK ? new RecommendBookViewHolder()
                    : viewType == TYPE_STORY ? new RecommendStoryViewHolder() : new RecommendTitleViewHolder();
            return new RowHolder(holder, holder.createView(parent));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RowHolder rowHolder, int position) {
            // The holder receives the whole entry, a title VO or a row VO with its list of up to
            // three items.
            rowHolder.holder.bindData(position, rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}

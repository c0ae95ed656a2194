/*
 * A panel of five selectable image items and one action image for choosing recommendation
 * dimensions. doInitView gathers the five bound items into itemViewList and selects them all.
 * doInitListener then attaches one shared click listener, so it must run after doInitView. update
 * gives the items their dimension images and stores the ids as tags. Item clicks toggle selection
 * while keeping at least one item selected, and a click on the action image reports the selected
 * ids through onChildViewClick.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.DimensionInfo;
import com.caldevio.kada.main.views.base.BaseLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecommendSettingTreeView extends BaseLinearLayout {

    @BindView(R.id.recommendItemView1)
    RecommendSettingItemView recommendItemView1;
    @BindView(R.id.recommendItemView2)
    RecommendSettingItemView recommendItemView2;
    @BindView(R.id.recommendItemView3)
    RecommendSettingItemView recommendItemView3;
    @BindView(R.id.recommendItemView4)
    RecommendSettingItemView recommendItemView4;
    @BindView(R.id.recommendItemView5)
    RecommendSettingItemView recommendItemView5;
    @BindView(R.id.recommendImageView)
    ImageView recommendImageView;

    /**
     * Holds the items in layout order; update, canCancel and doRecommendClick all walk them in
     * that order.
     */
    private List<RecommendSettingItemView> itemViewList;
    private KaDaApplication.OnClickWithAnimListener onClickListener;

    public RecommendSettingTreeView(Context context) {
        super(context);
    }

    public RecommendSettingTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recommend_setting_tree;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        setOrientation(VERTICAL);
        itemViewList = new ArrayList<>();
        itemViewList.add(recommendItemView1);
        itemViewList.add(recommendItemView2);
        itemViewList.add(recommendItemView3);
        itemViewList.add(recommendItemView4);
        itemViewList.add(recommendItemView5);
        for (int i=0;i<itemViewList.size();i++) {
            // Because every item starts selected, the first click on any item deselects it.
            itemViewList.get(i).setSelected(true);
        }
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        onClickListener = new KaDaApplication.OnClickWithAnimListener(200) {
            @Override
            public void OnClickWithAnim(View v) {
                int id = v.getId();
                if (id == R.id.recommendImageView) {
                    doRecommendClick(v);
                } else {
                    if (v instanceof RecommendSettingItemView) {
                        boolean select = v.isSelected();
                        // at least one item must stay selected
                        if (select) {
                            // Deselecting is refused for the last selected item. Example: with two
                            // selected, deselecting one works, and a later click on the remaining
                            // one is ignored.
                            if (canCancel()) {
                                v.setSelected(!select);
                            }
                        } else {
                            v.setSelected(true);
                        }
                    }
                }

            }
        };

        for (int i=0;i<itemViewList.size();i++) {
            itemViewList.get(i).setOnClickListener(onClickListener);
        }
        recommendImageView.setOnClickListener(onClickListener);
    }

    /**
     * Returns true only when more than one item is selected, so removing one still leaves at least
     * one.
     */
    private boolean canCancel() {
        int count = 0;
        for (int i = 0; i < itemViewList.size(); i++) {
            if (itemViewList.get(i).isSelected()) {
                count++;
            }
        }

        if (count > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Entries beyond five are ignored. When fewer than five are given, the remaining items keep
     * their previous image and tag. A null list changes nothing.
     */
    public void update(List<DimensionInfo> infoList) {
        int size = infoList!=null?infoList.size():0;
        int j = 0;
        for (int i=0;i<itemViewList.size();i++) {
            RecommendSettingItemView settingItemView = itemViewList.get(i);
            if (size > j) {
                DimensionInfo dimensionInfo = infoList.get(j);
                settingItemView.updateImage(dimensionInfo.getImageUrl());
                // The dimension id is kept as the tag so doRecommendClick can collect it later.
                settingItemView.setTag(dimensionInfo.getDimensionId());
                j++;
            }
        }
    }

    public void updateRecommendImage(int resId) {
        recommendImageView.setImageResource(resId);
    }

    private void doRecommendClick(View v) {
        if (itemViewList == null) {
            return;
        }
        // comma-separated ids of the selected dimensions
        String selectedDimensionIds = "";
        for (int i=0;i<itemViewList.size();i++) {
            RecommendSettingItemView settingItemView = itemViewList.get(i);
            Object object = settingItemView.getTag();
            boolean select = settingItemView.isSelected();
            // Items without an Integer tag, which update never filled, are skipped even when
            // selected. Example: selected items tagged 3 and 7 give "3,7".
            if (select && object!= null && object instanceof Integer) {
                int dimensionId = (int) object;
                if (TextUtils.isEmpty(selectedDimensionIds)) {
                    selectedDimensionIds+=dimensionId;
                } else {
                    selectedDimensionIds+=",";
                    selectedDimensionIds+=dimensionId;
                }
            }
        }
        // Passes 99 unchanged to the parent's child-click handler together with the id string.
        onChildViewClick(v,99,selectedDimensionIds);
    }

    /**
     * Drops the item list; after this, doRecommendClick returns without reporting.
     */
    public void recycle() {
        if (itemViewList != null) {
            itemViewList.clear();
            itemViewList = null;
        }
    }

}

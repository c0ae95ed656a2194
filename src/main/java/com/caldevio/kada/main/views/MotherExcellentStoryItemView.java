/*
 * Shows one StoryCollectionInfo in an inflated layout. setStoryCollection keeps the info and fills
 * the cover, the story count, the name, a text, the subscribe count and the price. A tap anywhere
 * on the view reports ACTION_CLICK with the kept info through onChildViewClick.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.views.base.BaseLinearLayout;

/**
 * A story collection of the parents' picks: its cover, name, recommendation, how many
 * subscribed it and its price. A tap reports the collection to the child view click listener.
 */
public class MotherExcellentStoryItemView extends BaseLinearLayout {

    /**
     * The action code that goes with a tap, so a shared listener can tell this tap apart.
     */
    public static final int ACTION_CLICK = 99;

    @BindView(R.id.storyItemView)
    StoryItemView storyItemView;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.descriptionTextView)
    TextView descriptionTextView;
    @BindView(R.id.subscribeCountTextView)
    TextView subscribeCountTextView;
    @BindView(R.id.priceTextView)
    TextView priceTextView;

    /**
     * The last collection set. It is null until the first call, so a tap before then reports null.
     */
    private StoryCollectionInfo storyCollectionInfo;

    public MotherExcellentStoryItemView(Context context) {
        super(context);
    }

    public MotherExcellentStoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_mother_excellent_story_item;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        setOrientation(VERTICAL);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                onChildViewClick(v, ACTION_CLICK, storyCollectionInfo);
            }
        });
    }

    public void setStoryCollection(StoryCollectionInfo info) {
        // Null is ignored and the previous collection stays.
        if (info == null) {
            return;
        }
        storyCollectionInfo = info;
        storyItemView.update(info);
        storyItemView.updateStoryCount(info);
        titleTextView.setText(info.getName());
        // The recommendation is preferred. The description is used when the recommendation is null
        // or empty.
        String description = TextUtils.isEmpty(info.getRecommend()) ? info.getDescription() : info.getRecommend();
        descriptionTextView.setText(description);
        // The count goes into the format string as text, and the price is formatted by PriceUtil
        // first.
        subscribeCountTextView.setText(String.format(AppUtils.getString(R.string.subscribe_count), String.valueOf(info.getSubscribeCount())));
        priceTextView.setText(String.format(AppUtils.getString(R.string.product_price), PriceUtil.format(info.getPrice())));
    }
}

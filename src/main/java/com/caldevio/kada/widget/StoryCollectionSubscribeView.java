/*
 * Adds story-collection rules to the shared subscribe view. After the base update it may show a
 * serialized badge and an episode count. It then decides whether to show the original price from
 * the sale flag and the two prices. isChargeCollection decides paid status from the extension flag
 * alone, ignoring the price.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.caldevio.kada.R;
import com.caldevio.kada.main.model.SubscribeInfo;
import com.caldevio.kada.main.utils.Extflag;

public class StoryCollectionSubscribeView extends CollectionSubscribeView {
    public StoryCollectionSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoryCollectionSubscribeView(Context context) {
        super(context);
    }

    @Override
    public void update(SubscribeInfo update) {
        // A null update returns before the base update runs, so nothing on screen changes.
        if (null == update) {
            return;
        }

        super.update(update);
        long extFlag = update.getExtFlag();

        //设置集数并且是连载故事集
        if (update.isNeedShowCountAndSerialize()) {
            boolean isSerialize = Extflag.isSerializeStoryCollection(extFlag);
            serializeImageView.setVisibility(isSerialize ? View.VISIBLE : View.GONE);
            countTextView.setText(String.format(getResources().getString(R.string.story_collection_count), String.valueOf(update.getCount())));
        }

        //只有促销中的付费故事集才显示原价
        boolean saleStory = Extflag.isOnSaleStory(extFlag);
        double price = update.getPrice();
        // The original price shows only for an on-sale collection whose price is positive and
        // below the original. Price 990 with original 1290 shows it, while price 0 or original 990
        // hides it.
        if (saleStory && update.getOriginalPrice() > price && price > 0) {
            originalPriceTextView.setVisibility(View.VISIBLE);
        } else {
            originalPriceTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The price is not consulted here. A flag of 0 returns false before any flag bit is checked.
     */
    @Override
    protected boolean isChargeCollection(long extFlag, double price) {
        //extFlag为0即没有扩展位
        return  0 == extFlag ? false : Extflag.isChargeStoryCollection(extFlag);
    }
}

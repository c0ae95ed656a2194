/*
 * Subscribe view for a talent plan, built on the shared collection subscribe view plus one left
 * label. doInitView sets the default book icon and label. updateForRewardActivity swaps both, then
 * runs update. Once subscribed, update shows only the subscribed container; otherwise it fills the
 * purchase row with count, price text, original price and a red-packet deduction view. A plan
 * counts as paid whenever its price is positive.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.model.SubscribeInfo;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.PriceUtil;

public class TalentPlanSubscribeView extends CollectionSubscribeView {

    @BindView(R.id.leftTextView)
    TextView leftTextView;

    public TalentPlanSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalentPlanSubscribeView(Context context) {
        super(context);
    }

    @Override
    public void doInitView() {
        // The defaults set after the base setup are later replaced by updateForRewardActivity.
        super.doInitView();
        bookIconImageView.setImageResource(R.drawable.icon_talent_plan_introduce_book);
        leftTextView.setText(R.string.talent_plan_try_read);
    }

    @Override
    public void update(SubscribeInfo update) {
        if (null == update) {
            return;
        }
        if (update.isSubscribe()) {
            bottomLayout.setVisibility(View.GONE);
            subscribeTextViewContainer.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            subscribeTextViewContainer.setVisibility(View.GONE);

            countTextView.setVisibility(update.getCount() > 0 ? View.VISIBLE : View.GONE);
            // The book icon and the count are shown one at a time. A count of 3 shows the count
            // and hides the icon; a count of 0 does the reverse.
            bookIconImageView.setVisibility(View.VISIBLE == countTextView.getVisibility() ? View.GONE : View.VISIBLE);

            double price = update.getPrice();
            double originalPrice = update.getOriginalPrice();
            // Prices are divided by 100 as doubles before formatting, so 990 becomes the string
            // "9.9" handed to PriceUtil.formatPrice.
            String priceStr = PriceUtil.formatPrice(price / 100 + "");
            String originalPriceStr = PriceUtil.formatPrice(originalPrice / 100 + "");
            String buyPrice = String.format(getResources().getString(R.string.talent_plan_subscribe), priceStr);
            // A price of 0 or less shows the fixed label instead of the formatted buy text.
            subscribePriceTextView.setText(price > 0 ? buyPrice : "立即开通");
            originalPriceTextView.setText(String.format(getResources().getString(R.string.subscribe_original_price), originalPriceStr));

            //显示是否促销：看扩展位和价格，顺便判断是否显示原价
            long extFlag = update.getExtFlag();
            boolean saleTalent = Extflag.isOnSaleTalent(extFlag);
            // The original-price text is always filled in. It is shown only when the talent sale
            // flag is set and the price is positive and below the original.
            originalPriceTextView.setVisibility(saleTalent && originalPrice > price && price > 0 ? View.VISIBLE : View.GONE);
            // The deduction view appears only for a paid plan whose deduction type is 1.
            redPacketDeductionView.setVisibility(price > 0 && 1 == update.getDeductionType() ? View.VISIBLE : View.GONE);
        }
    }

    public void updateForRewardActivity(SubscribeInfo subscribeInfo) {
        bookIconImageView.setImageResource(R.drawable.icon_introduce_collect_subscribe);
        // The icon image and label are set before update, and update changes only the icon's
        // visibility, so the reward-activity versions stay in place.
        leftTextView.setText("简介");
        update(subscribeInfo);
    }

    /**
     * Only the price decides; extFlag is ignored.
     */
    @Override
    protected boolean isChargeCollection(long extFlag, double price) {
        return price > 0;
    }
}

/*
 * Fills the collection detail header from a BookCollectionDetailInfo model. If the 0x400 flag is
 * set, it shows the price divided by 100 and a per-episode price; otherwise it shows a free label.
 * It then shows the subscriber count and, when present, the recommendation. The view fields are
 * filled by the matching ViewBinding class.
 */
package com.caldevio.kada.main.ui.book;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.utils.StringUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.math.DecimalUtils;

import java.text.DecimalFormat;

public class BookCollectionDescriptionViewHolder  extends DataViewHolder<BaseModelVO> {
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.text_yuan)
    TextView textYuan;
    @BindView(R.id.single_price)
    TextView singlePrice;
    @BindView(R.id.click_count)
    TextView clickCount;
    @BindView(R.id.subscribe_count)
    TextView subscribeCount;
    @BindView(R.id.recommend)
    TextView recommend;
    @BindView(R.id.serialize)
    TextView serialize;
    @BindView(R.id.notSubscribe)
    RelativeLayout notSubscribe;
    private BookCollectionDetailInfo detailInfo;
    @Override
    public View createView(ViewGroup parent) {
        // Returns the contentView held by the base class instead of inflating a new view here.
        return contentView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_book_collection_detail;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        // Data that is null, has no model or holds another model type leaves all views as they
        // were.
        if (data != null && data.getModel() != null && data.getModel() instanceof BookCollectionDetailInfo) {
            detailInfo = (BookCollectionDetailInfo) data.getModel();
            // flag 0x400 marks a paid collection
            if ((detailInfo.getFlags() & 0x400L) == 1024L) {
                // The price is divided by 100 before display; for example, 1990 is shown as
                // "19.9".
                price.setText(""+detailInfo.getPrice()/100.0);
                price.setTextSize(28);
                textYuan.setVisibility(View.VISIBLE);
                // From here to the end of the block, the name price means this double and not the
                // TextView field, so the TextView has to be set before this line.
                double price = 0.00;
                if (detailInfo.getEpisodeCount() > 0) {
                    // Divides by the episode count, or by the item count when the episode count is
                    // not positive. For example, a price of 1990 with 10 episodes passes 19.9 and
                    // 10 to divide2, and the result is then formatted with exactly two decimals.
                    price = DecimalUtils.divide2(detailInfo.getPrice()/100.0,detailInfo.getEpisodeCount());
                } else {
                    price = DecimalUtils.divide2(detailInfo.getPrice()/100.0,detailInfo.getItems().size());
                }
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                String sPrice = decimalFormat.format(price);
                singlePrice.setText("（单集只需" + sPrice + "元）");
            } else {
                price.setText("免费");
                price.setTextSize(20);
                textYuan.setVisibility(View.GONE);
                singlePrice.setText("");
            }
            subscribeCount.setText(StringUtils.formatCount(detailInfo.getSubscribeCount()) + "人订阅");
            // An empty recommendation leaves the view's current text unchanged.
            if (!TextUtils.isEmpty(detailInfo.getRecommend())) {
                recommend.setText(detailInfo.getRecommend());
            }
        }
    }

}

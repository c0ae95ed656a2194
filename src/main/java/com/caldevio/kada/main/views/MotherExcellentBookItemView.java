/*
 * Inflates its layout through the base class's getLayoutId and binds three views. update fills the
 * collection view, the subscribe count and the price from one BookCollectionInfo. Child clicks of
 * the collection view are passed on through this view's own onChildViewClick, with their action
 * and object unchanged.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.views.base.BaseDataLinearLayout;

/**
 * A book collection of the parents' picks: the collection, how many subscribed it and its price.
 * A tap on the collection reports it to the child view click listener.
 */
public class MotherExcellentBookItemView extends BaseDataLinearLayout<BookCollectionInfo> {

    @BindView(R.id.bookInfoView)
    BookCollectionInfoView bookCollectionInfoView;
    @BindView(R.id.subscribeCountTextView)
    TextView subscribeCountTextView;
    @BindView(R.id.priceTextView)
    TextView priceTextView;

    public MotherExcellentBookItemView(Context context) {
        super(context);
    }

    public MotherExcellentBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_mother_excellent_book_item;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        // Vertical, so the layout's children stack.
        setOrientation(VERTICAL);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        // Forwards unchanged, so the listener here receives the inner view's own action codes.
        bookCollectionInfoView.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View childView, int action, Object object) {
                MotherExcellentBookItemView.this.onChildViewClick(childView, action, object);
            }
        });
    }

    @Override
    public void update(BookCollectionInfo data) {
        // Null leaves the previous content shown.
        if (data == null) {
            return;
        }
        bookCollectionInfoView.update(data);
        // The subscribe count goes into the format string as text. The price is formatted by
        // PriceUtil before it goes into its own format string.
        subscribeCountTextView.setText(String.format(AppUtils.getString(R.string.subscribe_count), String.valueOf(data.getSubscribeCount())));
        priceTextView.setText(String.format(AppUtils.getString(R.string.product_price), PriceUtil.format(data.getPrice())));
    }
}

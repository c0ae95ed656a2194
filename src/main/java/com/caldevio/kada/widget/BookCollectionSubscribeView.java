/*
 * Book variant of CollectionSubscribeView: charge status comes from the ext flag alone, and update
 * adds rules for the original-price label and a book count text.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.caldevio.kada.R;
import com.caldevio.kada.main.model.SubscribeInfo;
import com.caldevio.kada.main.utils.Extflag;

public class BookCollectionSubscribeView extends CollectionSubscribeView {

    public BookCollectionSubscribeView(Context context) {
        super(context);
    }

    public BookCollectionSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isChargeCollection(long extFlag, double price) {
        // price is ignored, and a zero flag is never a charge collection.
        return extFlag != 0 && Extflag.isChargeBookCollection(extFlag);
    }

    @Override
    public void update(SubscribeInfo data) {
        super.update(data);
        boolean isOnSale = Extflag.isOnSaleBook(data.getExtFlag());
        double sellPrice = data.getPrice();
        // The original price shows only when the item is on sale and original > sell > 0. For
        // example, sell 9.9 with original 19.9 shows it, and sell 0 hides it.
        originalPriceTextView.setVisibility(isOnSale && data.getOriginalPrice() > sellPrice && sellPrice > 0 ? VISIBLE : GONE);

        countTextView.setText(String.format(getResources().getString(R.string.book_collection_count), String.valueOf(data.getCount())));
    }
}

/*
 * Binds one search-result row from either a SearchResultVO.BookInfoItem or a PopularBookVO.
 * initView must run first, because it finds the child views once and loadData writes into them.
 * The inner listener base drops a click that comes within one second of the last accepted click.
 */
package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.PopularBookVO;
import com.caldevio.core.model.SearchResultVO;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.RoundedImageView;

import java.util.Calendar;
import java.util.List;

public class SearchBookListViewHolder extends BaseViewHolder {
    RoundedImageView cover;
    TextView bookName;
    TextView bookAuthor;
    TextView bookAge;
    View container;
    View view;
    String keyword;

    private long lastClickTime = 0;
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    public SearchBookListViewHolder(Context mContext) {
        super(mContext);
    }

    @Override
    public View initView() {
        view = View.inflate(mContext, R.layout.fragment_search_result, null);
        cover = (RoundedImageView) view.findViewById(R.id.cover);
        bookName = (TextView) view.findViewById(R.id.text_book_name);
        bookAuthor = (TextView) view.findViewById(R.id.text_author);
        bookAge = (TextView) view.findViewById(R.id.text_age);
        container = view.findViewById(R.id.container);
        return view;
    }

    @Override
    public void loadData(BaseVO baseVO) {
        // A null or any other type falls through both branches and leaves the views showing
        // whatever was bound before.
        if(baseVO != null && baseVO instanceof SearchResultVO.BookInfoItem){
            SearchResultVO.BookInfoItem data = (SearchResultVO.BookInfoItem) baseVO;
            cover.setImageUrl(data.getCoverUrl(),
                    mContext.getResources().getDimensionPixelSize(R.dimen.book_list_item_size),
                    mContext.getResources().getDimensionPixelSize(R.dimen.book_list_item_size));
            // Keeps the bound item on the cover view under this key, so code that holds the view
            // can read it back.
            cover.setTag(R.id.home_list_book_info, data);
            bookName.setText(data.getName());
            bookAuthor.setText(data.getAuthor());
            // For example, min age 3 and max age 6 give the prefix followed by "3-6" and the
            // suffix.
            bookAge.setText("适读年龄：" + data.getMinAge()+"-"+data.getMaxAge()+"岁");
        }else if(baseVO != null && baseVO instanceof PopularBookVO){
            PopularBookVO data = (PopularBookVO) baseVO;
            cover.setImageUrl(data.getCoverUrl(),
                    mContext.getResources().getDimensionPixelSize(R.dimen.book_list_item_size),
                    mContext.getResources().getDimensionPixelSize(R.dimen.book_list_item_size));
            cover.setTag(R.id.home_list_book_info, data);
            bookName.setText(data.getName());
            // Popular books have no author or age here, so both fields are blanked. Otherwise a
            // reused row would keep the text of an earlier search item.
            bookAuthor.setText("");
            bookAge.setText("");
        }

    }

    @Override
    public void loadData(List<BaseVO> baseVOs) {
    }

    /**
     * The class is inner and not static, so every listener made from one holder shares that
     * holder's lastClickTime and throttles with the others.
     */
    public abstract class NoDoubleClickListener extends KaDaApplication.OnClickWithSound {
        @Override
        public void onClickWithSound(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // The check uses strict greater-than, and a rejected click does not update
            // lastClickTime. Example: with lastClickTime 0, a click at 5000 passes, one at 5800 is
            // dropped (800), and one at 6100 passes (1100).
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        public abstract void onNoDoubleClick(View v);
    }
}

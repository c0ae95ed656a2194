/*
 * A selectable recommended-book row made of a book item and a recommendation text. update copies
 * the model's recommendation and check state into the view. A click flips the check state on that
 * same model object and shows it as the view's selected state, so model and view stay in step.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RecommendBookInfo;
import com.caldevio.kada.main.ui.book.BookItemView;
import com.caldevio.kada.main.views.base.BaseDataRelativeLayout;

public class RecommendBookItemView extends BaseDataRelativeLayout<BaseModel> {

    @BindView(R.id.bookItemView)
    BookItemView bookItemView;
    @BindView(R.id.recommendTextView)
    TextView recommendTextView;

    private RecommendBookInfo info;

    public RecommendBookItemView(Context context) {
        super(context);
    }

    public RecommendBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recommend_book;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recommendTextView.getLayoutParams();
        // The text gets a third of the screen width after 44dp is set aside. For example, a 1080px
        // screen at density 3 gives (1080 - 132) / 3 = 316px.
        int paddingPixels = LocalDisplay.dp2px(44);
        int lableWidth = (LocalDisplay.screenWidthPixels() - paddingPixels)/3;
        params.width = lableWidth;
        recommendTextView.setLayoutParams(params);
        setOnClickListener(new KaDaApplication.OnClickWithAnimListener(200) {
            @Override
            public void OnClickWithAnim(View v) {
                // Clicks do nothing until a RecommendBookInfo has been shown.
                if (info != null) {
                    boolean beforeSelect = info.isCheck();
                    info.setCheck(!beforeSelect);
                    setSelected(!beforeSelect);
                }
            }
        });
    }

    @Override
    public void update(BaseModel item) {
        // The book view is updated for any model, including null. Only a RecommendBookInfo also
        // sets the text and the selection.
        bookItemView.update(item);
        if (item != null) {
            if (item instanceof RecommendBookInfo) {
                info = (RecommendBookInfo)item;
                recommendTextView.setText(info.getRecommend());
                setSelected(info.isCheck());
            }
        }
    }
}

/*
 * Shows a row of recommended books: the layout from getLayoutId supplies a fixed set of
 * RecommendBookItemView children, and showData fills them in order from the item list.
 */
package com.caldevio.kada.main.viewholders.recommend;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.widget.RecommendBookItemView;

import java.util.List;

public class RecommendBookViewHolder extends BaseViewHolder<BaseModelListVO> {

    @BindView(R.id.layout)
    LinearLayout layout;

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_recommend_book;
    }

    @Override
    public void showData(int position, BaseModelListVO data) {
        if(data == null || data.getItemList() == null){
            return;
        }
        List<BaseModel> itemList = data.getItemList();
        // The child count, not the list size, bounds the loop. Extra items are ignored, and unused
        // children become INVISIBLE so they keep their space; with three children and two items,
        // children 0 and 1 are updated and child 2 is hidden.
        for (int i = 0; i < layout.getChildCount(); i++) {
            RecommendBookItemView child = (RecommendBookItemView)layout.getChildAt(i);
            if(itemList.size() > i){
                child.setVisibility(View.VISIBLE);
                child.update(itemList.get(i));
            }else{
                child.setVisibility(View.INVISIBLE);
            }
        }
    }
}

/*
 * Shows a collection recommendation row by passing the VO's model to a bound
 * CollectionRecommendView, inflated from the holder's own layout.
 */
package com.caldevio.kada.main.viewholders;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.widget.CollectionRecommendView;

public class CollectionRecommendViewHolder extends BaseViewHolder<BaseModelVO> {

    @BindView(R.id.collectionRecommendView)
    CollectionRecommendView collectionRecommendView;

    @Override
    public void showData(int position, BaseModelVO vo) {
        // A null VO skips the update, so the view keeps whatever it last displayed.
        if (vo != null) {
            collectionRecommendView.update(vo.getModel());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_collection_recommend;
    }
}

/*
 * Binds a story list row, but showData ignores both its position and its data.
 */
package com.caldevio.kada.main.viewholders;

import com.caldevio.kada.main.vo.BaseModelListVO;

public class StoryComplexTitleViewHolder extends BaseViewHolder<BaseModelListVO> {

    @Override
    public void showData(int position, BaseModelListVO data) {

    }
}

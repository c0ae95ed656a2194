package com.caldevio.kada.main.viewholder;

import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseVO;

/**
 * A data holder that binds in bindView and can tie listeners to its host's lifecycle through
 * eventTarget (the host, set before createView).
 */
public abstract class BaseViewHolder<ItemDataType extends BaseVO> extends DataViewHolder<ItemDataType> {
    protected IComponentContainer eventTarget;

    @Override
    public void setHost(IComponentContainer host) {
        super.setHost(host);
        eventTarget = host;
    }

    public abstract void bindView(int position, ItemDataType itemData);

    @Override
    public void bindData(int position, ItemDataType itemData) {
        bindView(position, itemData);
    }
}

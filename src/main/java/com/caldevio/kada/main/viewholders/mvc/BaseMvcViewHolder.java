/*
 * Extends the list library's view holder base with an OnEventProcessor slot for reporting UI
 * events; the field stays null until setOnEventProcessor is called.
 */
package com.caldevio.kada.main.viewholders.mvc;

import com.caldevio.kada.android.library.views.list.ViewHolderBase;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.vo.BaseVO;

/**
 * Mvc分层架构后ViewHolder扩展
 */
public abstract class BaseMvcViewHolder<ItemDataType extends BaseVO> extends ViewHolderBase<ItemDataType> {
    protected OnEventProcessor mOnEventProcessor;

    public void setOnEventProcessor(OnEventProcessor onEventProcessor) {
        this.mOnEventProcessor = onEventProcessor;
    }

}

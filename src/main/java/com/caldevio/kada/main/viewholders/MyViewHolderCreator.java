package com.caldevio.kada.main.viewholders;

import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;

/**
 * The holder creator a list gets before it sets its own: the default holder of each view type.
 */
public class MyViewHolderCreator {

    public static BaseViewHolderCreator<BaseVO> create(IComponentContainer host) {
        return new BaseViewHolderCreator<BaseVO>(host, ViewTypes.viewTypeMapsData);
    }
}

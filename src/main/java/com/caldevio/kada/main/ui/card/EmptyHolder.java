/*
 * Placeholder holder with nothing to show: createView returns null and bind ignores its input.
 */
package com.caldevio.kada.main.ui.card;

import android.content.Context;
import android.view.View;

import com.caldevio.core.model.BaseVO;

public class EmptyHolder extends BaseHolder {
    public EmptyHolder(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        return null;
    }

    @Override
    public void bind(BaseVO baseVO) {
    }
}

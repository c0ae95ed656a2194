/*
 * A holder that shows nothing: createView returns a bare View in the parent's context, and
 * bindData ignores its data.
 */
package com.caldevio.kada.main.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.main.vo.BaseVO;

public class EmptyViewHolder extends DataViewHolder<BaseVO>{

    @Override
    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new View(inflater.getContext());
    }

    @Override
    public void bindData(int position, BaseVO data) {

    }
}

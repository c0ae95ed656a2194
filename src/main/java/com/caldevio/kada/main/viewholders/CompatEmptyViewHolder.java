/*
 * Inflates no layout: it creates a bare View in the parent's context and ignores any data bound to
 * it, filling a list slot with an empty view.
 */
package com.caldevio.kada.main.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.main.vo.BaseVO;

/**
 * 只显示一个空View的ViewHolder
 */
public class CompatEmptyViewHolder extends BaseViewHolder<BaseVO> {


    @Override
    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new View(inflater.getContext());
    }

    /**
     * Binding does nothing, so the view stays blank for every position.
     */
    @Override
    public void showData(int position, BaseVO data) {

    }
}

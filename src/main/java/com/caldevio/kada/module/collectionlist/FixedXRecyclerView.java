/*
 * XRecyclerView subclass with two changes. It logs and swallows any exception thrown during
 * layout. After every setAdapter it reads the parent's private mWrapAdapter field by reflection
 * and turns on stable ids for that wrapping adapter.
 */
package com.caldevio.kada.module.collectionlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.caldevio.logger.LogHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.reflect.Field;

public class FixedXRecyclerView extends XRecyclerView {

    public FixedXRecyclerView(Context context) {
        super(context);
    }

    public FixedXRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedXRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Throwable e) {
            // 布局异常时只记录日志
            LogHelper.e("XRecyclerView", "onLayout err", e);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        try {
            // 父类包装后的adapter也需要开启stable ids
            Field field = getClass().getSuperclass().getDeclaredField("mWrapAdapter");
            field.setAccessible(true);
            RecyclerView.Adapter wrapAdapter = (RecyclerView.Adapter) field.get(this);
            wrapAdapter.setHasStableIds(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // 什么都不做
        }

    }
}

/*
 * Lays out labelled CheckBoxes in rows that wrap at the screen width and keeps at most one of them
 * checked. setData rebuilds the rows from a map of index to text and tags each box with its index.
 * Clicking a box records selectedIndex, unchecks and greys the others, turns its own text white
 * and reports the index to the listener. Clicking the checked box again re-checks it, so once
 * made, a selection cannot be cleared by the user.
 */
package com.caldevio.kada.store.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.caldevio.kada.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description： 多文字选一 view
 */
public class SingleSelectCheckBoxs extends LinearLayout {
    private Context context;
    private LinearLayout rootLayout;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> items = new HashMap<Integer, String>();
    public OnSelectListener listener;
    /**
     * Stays -1 until the user checks a box; setSelectIndex does not change it.
     */
    private int selectedIndex = -1;
    private List<View> itemViews = new ArrayList<View>();
    private LayoutInflater inflater;
    private WindowManager windowManager;
    private int screenWidth;

    /**
     * Description：选择监听器
     */
    public interface OnSelectListener {
        void onSelect(int position);
    }

    /**
     * Builds the views, in place of any built before. setSelectIndex only affects views that
     * already exist, so call this first.
     */
    public void setData(Map<Integer, String> items) {
        this.items = items;
        // Clearing both the child views and itemViews keeps refreshCheckColors and setSelectIndex
        // from touching boxes of an earlier data set.
        removeAllViews();
        itemViews.clear();
        layoutCheckBoxes(); // 生成选择
    }

    public SingleSelectCheckBoxs(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The screen width in pixels is read once here and used as the row limit.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
    }

    private void setupLayout() {
    }

    public SingleSelectCheckBoxs(Context context) {
        this(context, null);
    }

    /**
     * Description：动态生成checkboxs
     */
    private void layoutCheckBoxes() {
        // The container layout is inflated into this view on every build; a null or empty map
        // leaves only that container.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.view_single_select_chk, this).findViewById(R.id.single_select_root);
        if (items == null || items.size() == 0) return;
        View childItem;
        CheckBox cb;
        List<View> rowViews = new ArrayList<View>();
        int totalWidth = 0;
        int itemWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            childItem = inflater.inflate(R.layout.item_single_select, null);
            cb = (CheckBox) childItem.findViewById(R.id.single_select_chk);
            cb.setOnClickListener(new CheckBoxClickListener());
            cb.setText(items.get(i));
            cb.setTag(i);
            itemViews.add(childItem);
            // Measuring before the view is attached gives each item its natural width for the wrap
            // decision.
            measureView(childItem);
            itemWidth = childItem.getMeasuredWidth();
            // 放不下时换行
            if (totalWidth + itemWidth <= screenWidth - dpToPx(context, 16.0f)) {
                rowViews.add(childItem);
                totalWidth += itemWidth;
            } else {
                LinearLayout lls = getNewRow();
                for (int j = 0; j < rowViews.size(); j++) {
                    lls.addView(rowViews.get(j));
                }
                rootLayout.addView(lls);
                rowViews.clear();
                rowViews.add(childItem);
                totalWidth = itemWidth;
            }
        }
        // Adds the last, partly filled row.
        if (rowViews.size() != 0) {
            LinearLayout lls = getNewRow();
            for (int j = 0; j < rowViews.size(); j++) {
                lls.addView(rowViews.get(j));
            }
            rootLayout.addView(lls);
            rowViews.clear();
        }
    }

    private void setItemWidth(View item, int width) {
        LinearLayout root = (LinearLayout) item.findViewById(R.id.item_single_select_root);
        LinearLayout.LayoutParams lp = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        root.setLayoutParams(lp);
    }

    private LinearLayout getNewRow() {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(lp);
        return layout;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /** CheckBox点击事件监听 */
    private class CheckBoxClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            CheckBox cb = (CheckBox) v;
            // onClick runs after the click has toggled the box, so checked here means the user has
            // just selected it.
            if (cb.isChecked()) {
                SingleSelectCheckBoxs.this.selectedIndex = (Integer) cb.getTag();
                refreshCheckColors(selectedIndex); // 恢复颜色
                listener.onSelect(selectedIndex);
                cb.setTextColor(getResources().getColor(R.color.white));
            } else {
                cb.setChecked(true); // 重置成钩选, 即单选后至少有一个
                cb.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    // 刷新checkbox的颜色
    private void refreshCheckColors(int selectedIndex) {
        for (View view : itemViews) {
            CheckBox cb = (CheckBox) view.findViewById(R.id.single_select_chk);
            // Compares each tag with the field selectedIndex, not with the parameter.
            if ((Integer) cb.getTag() != this.selectedIndex) {
                cb.setChecked(false);
                cb.setTextColor(getResources().getColor(R.color.text_color_3));
            }
        }
    }

    /**
     * 设置默认选择项
     */
    public void setSelectIndex(int index) {
        // Checks the box whose tag equals index and unchecks the rest without recoloring them,
        // changing selectedIndex or calling the listener; an index with no box unchecks all of
        // them.
        for (View view : itemViews) {
            CheckBox cb = (CheckBox) view.findViewById(R.id.single_select_chk);
            if ((Integer) cb.getTag() != index) {
                cb.setChecked(false);
            }
            else{
                cb.setChecked(true);
                cb.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    public void measureView(View child) {
        if (child == null) {
            return;
        }
        // UNSPECIFIED in both directions lets the view report its wrap-content size.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 16 dp at density 2.75 is
        // 44.5, which becomes 45.
        return (int) (dp * scale + 0.5f);
    }
}

package com.caldevio.kada.main.vo;

import android.text.TextUtils;

import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.logging.LogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * A row of a data list: its view type and, for config modules, the module's style JSON.
 */
public class BaseVO extends BaseModel {
    private int viewType;
    private String style;
    private transient StyleVO styleVO;
    private transient ItemClickCallback callback;

    public int getViewType() {
        return viewType;
    }

    public BaseVO setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public BaseVO setViewType(ViewTypes viewType) {
        this.viewType = viewType.getId();
        return this;
    }

    /**
     * The screen's callback for what the holder of this row reports (clicks, actions, edits).
     */
    public BaseVO setCallback(ItemClickCallback callback) {
        this.callback = callback;
        return this;
    }

    public ItemClickCallback getCallback() {
        return callback;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
        this.styleVO = null;
    }

    /**
     * The style JSON read as a StyleVO; null when there is no style or it can't be read.
     */
    public StyleVO getStyleVO() {
        if (styleVO == null && !TextUtils.isEmpty(style)) {
            try {
                styleVO = new Gson().fromJson(style, StyleVO.class);
            } catch (JsonSyntaxException e) {
                LogHelper.logException(e);
            }
        }
        return styleVO;
    }
}

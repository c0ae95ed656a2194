package com.caldevio.kada.main.adapter;

/**
 * What the rows of a list report to the screen that set this callback on their VO: a click on the
 * row or its item, a click on one of its views or actions (by view or action id), a long click,
 * and values a row edits. A screen overrides the ones its rows send; the others do nothing.
 */
public abstract class ItemClickCallback {

    public void onItemClick(Object item) {
    }

    public void onItemClick(int viewId) {
    }

    public void onItemClick(int viewId, Object item) {
    }

    public void onItemLongClick(Object item) {
    }

    public void onViewClick(int viewId) {
    }

    public void onClick(int viewId) {
    }

    public void onAction(int actionId) {
    }

    public void onActionClick(int actionId) {
    }

    public void onItemAction(int action) {
    }

    public void onItemAction(int action, Object item) {
    }

    public void onValueChanged(String key, String value) {
    }

    public void onTextChanged(String key, String text) {
    }
}

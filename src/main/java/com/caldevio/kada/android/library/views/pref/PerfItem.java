package com.caldevio.kada.android.library.views.pref;

/**
 * List item that ListViewPerf can track.
 */
public interface PerfItem extends Cloneable {

    /**
     * Compares this item with the representation cached for its position.
     */
    public boolean matches(Object lastItem, String perfId);

    /**
     * a representation of original object
     */
    Object getItem();
}

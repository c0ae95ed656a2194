package com.caldevio.kada.android.library.app;

/**
 * Navigation callbacks that BaseFragmentActivity sends to its BaseFragment pages.
 */
public interface FragmentCallbacks {

    /**
     * Data handed over when the page is shown.
     */
    void setPendingData(Object data);

    /**
     * Another page is shown over this one, or this one stops.
     */
    void onLeave();

    /**
     * A page above this one was popped with this result.
     */
    void onBackResult(Object data);

    /**
     * True when the page has handled the back key itself.
     */
    boolean interceptBack();

    /**
     * The page is shown again after the pages above it were popped.
     */
    void onReturn();
}

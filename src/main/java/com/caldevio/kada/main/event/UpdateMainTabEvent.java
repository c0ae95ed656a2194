package com.caldevio.kada.main.event;

/**
 * Asks the main screen to show tab tabIndex (and subTabIndex inside it); refresh to reload it.
 */
public class UpdateMainTabEvent {
    public final int tabIndex;
    public final boolean refresh;
    public final int subTabIndex;

    public UpdateMainTabEvent(int tabIndex, boolean refresh, int subTabIndex) {
        this.tabIndex = tabIndex;
        this.refresh = refresh;
        this.subTabIndex = subTabIndex;
    }
}

package com.caldevio.kada.store.event;

/**
 * The remark of an order was edited.
 */
public class RemarkChangedEvent {
    private String remark;

    public RemarkChangedEvent(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }
}

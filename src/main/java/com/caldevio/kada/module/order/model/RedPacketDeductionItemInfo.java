/*
 * Holds one deducted red packet: id, name, validity times, face values, memo and the amount paid
 * from it. Each instance backs one list row through RedPacketDetailItemView.update. The accessors
 * only store and return fields.
 */
package com.caldevio.kada.module.order.model;

import com.caldevio.kada.main.model.BaseModel;

public class RedPacketDeductionItemInfo extends BaseModel {
    private long redPacketsId;
    private String name;
    /**
     * The begin and end times are kept as strings exactly as set; nothing here parses or compares
     * them.
     */
    private String beginTime;
    private String endTime;
    /**
     * There are two face values, faceValue and currFaceValue. This class only stores them and does
     * not relate one to the other.
     */
    private long faceValue;
    private long currFaceValue;
    private String memo;
    private long redPacketsPay;

    public long getRedPacketsId() {
        return redPacketsId;
    }

    public void setRedPacketsId(long redPacketsId) {
        this.redPacketsId = redPacketsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(long faceValue) {
        this.faceValue = faceValue;
    }

    public long getCurrFaceValue() {
        return currFaceValue;
    }

    public void setCurrFaceValue(long currFaceValue) {
        this.currFaceValue = currFaceValue;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getRedPacketsPay() {
        return redPacketsPay;
    }

    public void setRedPacketsPay(long redPacketsPay) {
        this.redPacketsPay = redPacketsPay;
    }
}

/*
 * Summary attached to the task list: one DailyTaskInfo plus counts of unclaimed tasks, unfinished
 * tasks and unfinished coin tasks. The counts are separate ints, and nothing here checks them
 * against each other.
 */
package com.caldevio.kada.coin.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * 任务列表的附属统计信息
 */
public class TaskStatusInfo extends BaseModel {

    /**
     * A single nested task object, null until set.
     */
    private DailyTaskInfo coinTaskVO;
    private int unreceivedTaskNum;
    private int unfinishedTaskNum;
    private int unfinishedCoinTaskNum;


    public DailyTaskInfo getCoinTaskVO() {
        return coinTaskVO;
    }

    public void setCoinTaskVO(DailyTaskInfo coinTaskVO) {
        this.coinTaskVO = coinTaskVO;
    }

    public int getUnreceivedTaskNum() {
        return unreceivedTaskNum;
    }

    public void setUnreceivedTaskNum(int unreceivedTaskNum) {
        this.unreceivedTaskNum = unreceivedTaskNum;
    }

    public int getUnfinishedTaskNum() {
        return unfinishedTaskNum;
    }

    public void setUnfinishedTaskNum(int unfinishedTaskNum) {
        this.unfinishedTaskNum = unfinishedTaskNum;
    }

    public int getUnfinishedCoinTaskNum() {
        return unfinishedCoinTaskNum;
    }

    public void setUnfinishedCoinTaskNum(int unfinishedCoinTaskNum) {
        this.unfinishedCoinTaskNum = unfinishedCoinTaskNum;
    }
}

/*
 * Event reporting the outcome of claiming a task: a status code on the same 1–4 scale as
 * BaseTaskInfo, plus an optional prize type.
 */
package com.caldevio.kada.coin.event;

/**
 * 任务领取结果
 */
public class TaskResultEvent {

    private int taskStatus;
    private int prizeType;

    /**
     * prizeType stays 0 with this constructor, which matches none of the TaskResultInfo prize
     * constants 1–5.
     */
    public TaskResultEvent(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public TaskResultEvent(int taskStatus, int prizeType) {
        this.taskStatus = taskStatus;
        this.prizeType = prizeType;
    }

    /**
     * 1：任务未完成；2：任务完成，未领取；3：领取中；4：已领取
     */
    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getPrizeType() {
        return prizeType;
    }

    public void setPrizeType(int prizeType) {
        this.prizeType = prizeType;
    }
}

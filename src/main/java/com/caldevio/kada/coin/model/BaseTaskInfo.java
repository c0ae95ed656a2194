/*
 * Base model for coin tasks: an id, a type, the coin reward and a status code. TaskInfo and
 * TaskResultInfo extend it, and TaskResultEvent uses the same status scale.
 */
package com.caldevio.kada.coin.model;

import com.caldevio.kada.main.model.BaseModel;

public class BaseTaskInfo extends BaseModel {

    /** 任务状态：1：任务未完成；2：任务完成，未领取；3：领取中；4：已领取 */
    public static final int STATUS_TASK_UN_FINISH = 1;
    /**
     * The statuses are plain ints, and setTaskStatus accepts any value, so nothing here keeps the
     * status within 1–4.
     */
    public static final int STATUS_TASK_UN_RECEIVE = 2;
    public static final int STATUS_TASK_RECEIVE = 3;
    public static final int STATUS_TASK_RECEIVED = 4;

    private long taskId;
    private int type;
    private int taskCoin;
    //1：任务未完成；2：任务完成，未领取；3：领取中；4：已领取
    private int taskStatus;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTaskCoin() {
        return taskCoin;
    }

    public void setTaskCoin(int taskCoin) {
        this.taskCoin = taskCoin;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }
}

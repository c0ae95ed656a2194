/*
 * Task list entry that adds display text to BaseTaskInfo: the task description, the status button
 * label and a redirect address.
 */
package com.caldevio.kada.coin.model;

public class TaskInfo extends BaseTaskInfo {

    //任务详情文案
    private String taskText;
    //任务状态按钮文案
    private String btnText;
    //重定向地址
    private String redirectUri;

    public String getTaskText() {
        return taskText;
    }

    public void setTaskText(String taskText) {
        this.taskText = taskText;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    /**
     * Returned as stored, with no parsing or checking.
     */
    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
}

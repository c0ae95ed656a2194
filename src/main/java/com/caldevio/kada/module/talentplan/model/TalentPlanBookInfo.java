/*
 * Book entry in a plan list that extends BookInfo with four private int fields. Each has a plain
 * getter and setter: a right-answer count, an issue number, an issue id and the current issue. Any
 * field never set reads as 0.
 */
package com.caldevio.kada.module.talentplan.model;

import com.caldevio.kada.main.model.BookInfo;

public class TalentPlanBookInfo extends BookInfo {
    private int rightNum;
    private int issue;
    private int issueId;
    private int currentIssue;

    public int getRightNum() {
        return rightNum;
    }

    public void setRightNum(int rightNum) {
        this.rightNum = rightNum;
    }

    public int getIssue() {
        return issue;
    }

    public void setIssue(int issue) {
        this.issue = issue;
    }

    public int getIssueId() {
        return issueId;
    }

    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }

    public int getCurrentIssue() {
        return currentIssue;
    }

    public void setCurrentIssue(int currentIssue) {
        this.currentIssue = currentIssue;
    }
}

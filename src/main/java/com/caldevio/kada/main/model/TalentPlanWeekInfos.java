/*
 * Wraps a list of TalentPlanWeekInfo entries with plan-level values, all read through getters; no
 * member assigns them, so each reads as null, false or 0 until set from outside.
 */
package com.caldevio.kada.main.model;

import com.caldevio.kada.module.talentplan.model.TalentPlanWeekInfo;
import java.util.List;

/**
 * The weeks of the user's talent plan.
 */
public class TalentPlanWeekInfos extends BaseModel {
    /**
     * The getter returns this list itself, not a copy.
     */
    private List<TalentPlanWeekInfo> planUserIssueVOList;
    private boolean subscribePlan;
    private String planDate;
    private int issue;
    private int subscribeCount;

    public List<TalentPlanWeekInfo> getPlanUserIssueVOList() {
        return planUserIssueVOList;
    }

    public boolean isSubscribePlan() {
        return subscribePlan;
    }

    public String getPlanDate() {
        return planDate;
    }

    public int getIssue() {
        return issue;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }
}

/*
 * Offer data for a plan collection: name, cover, current and original price, subscriber count,
 * subscription state and deduction fields. It also carries the current and next week's issue
 * details as TalentPlanRewardIssueInfo.
 */
package com.caldevio.kada.module.talentplan.model;

import com.caldevio.kada.main.model.BaseModel;

public class TalentPlanRewardRecommendInfo extends BaseModel {
    public long collectId;
    public String name;
    public int subscribeCount;
    public String coverUrl;
    public double price;
    public double originalPrice;
    public int currentIssue;
    public String recommend;
    public boolean subscribePlan;
    public long extFlag;
    public TalentPlanRewardIssueInfo currPlanWeekDataVO;
    public TalentPlanRewardIssueInfo nextPlanWeekDataVO;
    public int deductionType;
    public float redPacketsDeductionAmount;
}

/*
 * One plan week's issue: its id and number, the books in it and a category name.
 */
package com.caldevio.kada.module.talentplan.model;

import com.caldevio.kada.main.model.BaseModel;

import java.util.List;

public class TalentPlanRewardIssueInfo extends BaseModel {

    public int issueId;

    public int issue;

    public List<TalentPlanBookInfo> planBookVOList;

    public String categoryName;

}

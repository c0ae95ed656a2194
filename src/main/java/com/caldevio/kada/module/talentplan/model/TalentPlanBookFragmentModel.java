/*
 * Response model for one plan page of books, read through public fields. It holds the book list,
 * the names of the current, previous and next category and dimension, the plan date, the issue
 * number and id, and the subscription flag.
 */
package com.caldevio.kada.module.talentplan.model;

import com.caldevio.kada.main.model.BaseModel;

import java.util.List;

public class TalentPlanBookFragmentModel extends BaseModel {

    public List<TalentPlanBookInfo> planBookVOList;

    public String currCategoryName;

    public String beforeCategoryName;

    public String nextCategoryName;

    public String currDimensionName;

    public String beforeDimensionName;

    public String nextDimensionName;

    public int typeFrom;

    public String planDate;

    public boolean showNew;

    public int issue;

    public int issueId;

    public boolean subscribePlan;

}

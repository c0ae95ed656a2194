/*
 * Model for one quiz question tied to a book. It holds the prompt text, image and sound URLs, and
 * choice lists for a single list or for a left and right matching layout. It also has the answer
 * as an int array, timing and page values, and an attached result record.
 */
package com.caldevio.kada.module.talentplan.model;

import com.caldevio.kada.main.model.BaseModel;

import java.util.List;

public class TalentPlanBookQuestionInfo extends BaseModel {
    public int questionId;
    public String question;
    public String imageUrl;
    public int questionType;
    public String kind;
    public String soundUrl;
    public List<TalentPlanChoiceItemInfo> options;
    public List<TalentPlanChoiceItemInfo> leftOptions;
    public List<TalentPlanChoiceItemInfo> rightOptions;

    public int[] answer;
    public List<Integer> guidePositions;
    public int answerTime;
    public int showInPage;
    public String txt;

    public TalentPlanTestResultInfo resultInfo;

}

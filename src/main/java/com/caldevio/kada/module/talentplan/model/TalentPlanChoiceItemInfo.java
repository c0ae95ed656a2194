/*
 * One selectable choice in a question, with image and sound URLs and int codes; matchOption starts
 * at -1 rather than 0 until assigned.
 */
package com.caldevio.kada.module.talentplan.model;

import com.caldevio.kada.main.model.BaseModel;

public class TalentPlanChoiceItemInfo extends BaseModel {
    public String subjectUrl;
    public String soundUrl;
    public int matchOption = -1;
    public int direction;
    public int order;
    public int itemStatus;
}

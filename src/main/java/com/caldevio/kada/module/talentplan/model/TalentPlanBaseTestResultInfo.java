/*
 * Serializable record of one answered question: the book and question it belongs to, the answer
 * text and two int status codes. The subclass TalentPlanTestResultInfo adds scoring fields, which
 * createSimpleInfo drops by copying only these five into a new base instance.
 */
package com.caldevio.kada.module.talentplan.model;

import java.io.Serializable;

public class TalentPlanBaseTestResultInfo implements Serializable {
    public long questionId;
    public int answerStatus;
    public int boxStatus;
    
    public String answer;

    public long bookId;

    public static TalentPlanBaseTestResultInfo createSimpleInfo(TalentPlanTestResultInfo resultInfo) {
        TalentPlanBaseTestResultInfo info = new TalentPlanBaseTestResultInfo();
        info.bookId = resultInfo.bookId;
        info.questionId = resultInfo.questionId;
        info.answerStatus = resultInfo.answerStatus;
        info.boxStatus = resultInfo.boxStatus;
        info.answer = resultInfo.answer;
        return info;
    }
}

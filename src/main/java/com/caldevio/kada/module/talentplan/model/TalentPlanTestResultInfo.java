/*
 * Full test result, adding an answer-correct code and a coin count to the base record.
 */
package com.caldevio.kada.module.talentplan.model;

public class TalentPlanTestResultInfo extends TalentPlanBaseTestResultInfo {
    public int answerOk;
    public int coinCount;

    public TalentPlanTestResultInfo() {}

    public TalentPlanTestResultInfo(long bookId, long questionId) {
        this.bookId = bookId;
        this.questionId = questionId;
    }

    /**
     * Matches on questionId alone. Because this overload takes this type rather than Object, it is
     * chosen only when the argument's static type is TalentPlanTestResultInfo.
     */
    public boolean equals(TalentPlanTestResultInfo info) {
        return info.questionId == questionId;
    }
}

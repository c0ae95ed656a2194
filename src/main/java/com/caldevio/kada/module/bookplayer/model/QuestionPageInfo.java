/*
 * Page model for a question page: a PageInfo subclass holding one question and the detail record
 * passed with it, both fixed at construction; toString includes both.
 */
package com.caldevio.kada.module.bookplayer.model;

import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.model.QuestionDetailInfo;

/**
 * 目的：充当问题页面的展示信息
 */
public class QuestionPageInfo extends BookDetailInfo.PageInfo {
    public final QuestionDetailInfo.QuestionInfo mQuestion;
    public final QuestionDetailInfo mQuestionDetail;

    public QuestionPageInfo(QuestionDetailInfo.QuestionInfo questionInfo, QuestionDetailInfo detailInfo) {
        mQuestion = questionInfo;
        mQuestionDetail = detailInfo;
    }

    @Override
    public String toString() {
        return "QuestionPageInfo{" +
                "mQuestionDetail=" + mQuestionDetail +
                ", mQuestion=" + mQuestion +
                '}';
    }
}

package com.caldevio.kada.module.talentplan.playback.model;

import com.caldevio.core.model.BookDetailInfo;

/**
 * 题目页
 */
public class QuestionPageInfo extends BookDetailInfo.PageInfo{

}

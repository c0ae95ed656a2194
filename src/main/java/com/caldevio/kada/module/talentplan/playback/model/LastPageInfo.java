package com.caldevio.kada.module.talentplan.playback.model;

import com.caldevio.core.model.BookDetailInfo;

/**
 * 回放最后一页
 */
public class LastPageInfo extends BookDetailInfo.PageInfo{

}

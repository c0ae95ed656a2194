package com.caldevio.kada.video;

/**
 * 视频详细信息
 */
public class VideoDetailInfo {
}

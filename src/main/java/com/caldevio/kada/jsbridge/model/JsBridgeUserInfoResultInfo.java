/*
 * Bridge result with user id, nickname, birthday string, gender, level and avatar URL.
 */
package com.caldevio.kada.jsbridge.model;

public class JsBridgeUserInfoResultInfo extends BaseJsBridgeResultInfo {
    public int userId;
    public String nickName;
    public String birthDay;
    public int gender;
    public int level;
    public String avatarUrl;
}

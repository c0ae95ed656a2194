package com.caldevio.kada.module.medal;

import com.caldevio.kada.main.model.BaseModel;

import java.util.List;

/**
 *key     类型    意义
 actionUrl   String  荣誉跳转的链接
 buttonText  String  按钮的显示的文案
 description    String  荣誉描述
 gainDescription    String  荣誉获得后的描述
 gainImg    String  已获得的荣誉图
 medalId    Long    荣誉ID
 medalRuleVOList    List  循环时间节点
 name   String  荣誉名称
 onlineStatus   Int 上下线状态
 soundUrl   String  语音地址
 strDateList    List  荣誉获得的客户端时间节点
 ungainSoundUrl String  未获得时的语音地址
 unGainImg  String  未获得的荣誉图
 */
public class MedalDetailVO extends BaseModel {
    public String actionUrl;
    /**
     * isGain is not listed in the table above.
     */
    public int isGain;
    public String buttonText;
    public String description;
    public String gainDescription;
    /**
     * gainImg and unGainImg are replaced in place with 320w_320h CDN URLs before the list is sent
     * to native.
     */
    public String gainImg;
    public String unGainImg;
    /**
     * The only field showMedalDialog uses to request the dialog.
     */
    public long medalId;
    public String name;
    public int onlineStatus;
    public String ungainSoundUrl;
    /**
     *key   类型  意义
     dimen  String 时间节点
     holiday    String  周几
     serverDate String  具体某一天（服务端时间）
     count  Long    次数
     userCount  Long    人数上限
     */
    public List<MedalRuleVO> medalRuleVOList;
    public List<String> strDateList;
    public String soundUrl;
}

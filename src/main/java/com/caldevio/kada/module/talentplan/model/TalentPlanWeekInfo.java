/*
 * Mutable bean holding ten private fields, each read and written only through its own getter and
 * setter pair, with no checks or logic of its own. Unset ints read as 0 and unset Strings as null,
 * per Java defaults. Any shared behaviour comes from BaseModel.
 */
package com.caldevio.kada.module.talentplan.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * 周的信息 Model
 */

public class TalentPlanWeekInfo extends BaseModel {
    /**
     * 主键ID
     */
    private int id;
    /**
     * 每天计划的期数
     */
    private int issue;
    /**
     * 发现维度封面图
     */
    private String imageUrl;
    /**
     * 推荐语
     */
    private String recommend;
    /**
     * 维度ID
     */
    private int dimensionId;
    /**
     * 维度名称
     */
    private String dimensionName;
    /**
     * 类别名称
     */
    private String categoryName;
    /**
     * 是否已读(0未读，1已读)
     */
    private int read;
    /**
     * 适合年纪
     */
    private String age;
    /**
     * 头像
     */
    private String iconUrl;


    /**
     * Returns 0 until setId is called, since the field is an unset int.
     */
    public int getId() {
        return id;
    }

    /**
     * Stores the value as given, with no uniqueness or sign check.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getIssue() {
        return issue;
    }

    public void setIssue(int issue) {
        this.issue = issue;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public int getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(int dimensionId) {
        this.dimensionId = dimensionId;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Returns the raw int flag, so callers compare it against 0 and 1 rather than treating it as a
     * boolean.
     */
    public int getRead() {
        return read;
    }

    /**
     * Any int is accepted, including values outside 0 and 1, so callers must keep to the two
     * documented states.
     */
    public void setRead(int read) {
        this.read = read;
    }

    /**
     * Kept as free text, so no numeric parsing or range check applies.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Returns null until setIconUrl has been called.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

}

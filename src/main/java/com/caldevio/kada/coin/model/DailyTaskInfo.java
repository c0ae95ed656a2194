/*
 * Data model of one task entry, extending BaseModel with an id, a type code, a name, a summary, an
 * image URL, a coin amount, a finished flag and an operator string. It holds only plain getters
 * and setters with no checks, so unset numbers read as zero, finished reads false and unset
 * strings read as null.
 */
package com.caldevio.kada.coin.model;

import com.caldevio.kada.main.model.BaseModel;

public class DailyTaskInfo extends BaseModel {
    private int id;
    private int type;
    private String name;
    private String summary;
    private String imgUrl;
    /**
     * Whole-number coin amount, held as an int rather than the Long used in CommitTaskInfo pairs.
     */
    private int coin;
    private boolean finished;
    private String operator;

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}

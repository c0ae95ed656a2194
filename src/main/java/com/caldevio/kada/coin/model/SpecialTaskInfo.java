/*
 * Data model extending BaseModel with a name, an int type, a finished flag and a coin amount. Only
 * plain getters and setters exist, so unset values read as null, zero or false.
 */
package com.caldevio.kada.coin.model;

import com.caldevio.kada.main.model.BaseModel;

public class SpecialTaskInfo extends BaseModel {
    private String name;
    private int type;
    private boolean finished;
    private int coin;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
}

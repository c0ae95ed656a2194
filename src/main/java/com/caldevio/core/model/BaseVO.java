/*
 * Serializable base for view objects, carrying the item's index within the collection it arrived
 * in.
 */
package com.caldevio.core.model;

import java.io.Serializable;

public class BaseVO implements Serializable {
    // 网络数据下发时在集合中的位置，未设置时为 -1
    int postion = -1;

    public void setPostion(int postion){
        this.postion = postion;
    }

    public int getPostion(){
        return postion;
    }
}

/*
 * A simple model for a promoted product in an order. Callers read and write its public fields
 * directly.
 */
package com.caldevio.kada.module.order.model;

import com.caldevio.kada.main.model.BaseModel;

public class OrderPromotionInfo extends BaseModel {
    public int sourceType;
    public long sourceId;
    //商品名称
    public String productName;
    //封面图片
    public String coverUrl;
    //点击后重定向的目标地址
    public String redirectUri;

}

/*
 * Gson target for a vivo order. VivoPayController reads appId, storeOrder, vivoOrder, orderTitle,
 * orderAmount, orderDesc and vivoSignature; the other fields are parsed but not read there.
 * orderAmount stays a string and is turned into a float only for a positivity check.
 */
package com.caldevio.kada.module.pay.model;

public class KadaVivoPayInfo {
    /**
     * vivo分配给开发者的appId
     */
    public String appId;

    /**
     * 应用的商户id
     */
    public String storeId;

    /**
     * 商户订单id
     */
    public String storeOrder;

    /**
     * vivo交易流水号
     */
    public String vivoOrder;

    /**
     * 支付订单标题
     */
    public String orderTitle;

    /**
     * 订单支付金额
     */
    public String orderAmount;

    /**
     * 订单支付结果异步通知的地址
     */
    public String notifyUrl;

    /**
     * 订单支付订单描述
     */
    public String orderDesc;

    /**
     * 订单支付时间
     */
    public String orderTime;

    /**
     * 签名算法类型
     */
    public String signMethod;

    /**
     * 接口类型
     */
    public String version;

    /**
     * 支付订单对应的vivo签名
     */
    public String vivoSignature;

}

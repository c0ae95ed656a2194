/*
 * One top-up option, with its amounts held as long values. Each item also carries its own
 * defaultId, separate from the one in WalletLevelDTO.
 */
package com.caldevio.kada.module.wallet.model;

import com.caldevio.kada.main.model.BaseModel;

public class WalletLevelItemVO extends BaseModel {
    public int id;            //唯一标识
    public int defaultId;     //默认显示的红包
    public long payPrice;        //实际需要支付的价格
    public long walletvalue;     //钱包面额
    public long redPacketValue;  //返现红包面额
}

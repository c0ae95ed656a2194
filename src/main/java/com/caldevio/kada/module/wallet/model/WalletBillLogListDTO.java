/*
 * Holds a batch of wallet bill entries together with a rowKey string.
 */
package com.caldevio.kada.module.wallet.model;

import com.caldevio.kada.main.model.BaseModel;

import java.util.List;

public class WalletBillLogListDTO extends BaseModel {
    /**
     * 查询截止时间
     */
    public String rowKey;
    public List<WalletBillLogDTO> list;
}

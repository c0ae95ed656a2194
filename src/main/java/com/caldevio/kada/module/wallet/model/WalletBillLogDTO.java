/*
 * One wallet bill entry. WalletBillItemViewHolder prefixes cash with plus only when type is 1.
 */
package com.caldevio.kada.module.wallet.model;

import com.caldevio.kada.main.model.BaseModel;

public class WalletBillLogDTO extends BaseModel {
    public String memo; // 给用户展示的简介
    public String modifyTime;
    public long cash; // 账单面值
    public int type; // 账单类型 -1：负数 1：正数
}

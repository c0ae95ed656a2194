/*
 * Groups the top-up level options with a defaultId for the initial selection.
 */
package com.caldevio.kada.module.wallet.model;

import com.caldevio.kada.main.model.BaseModel;

import java.util.List;

public class WalletLevelDTO extends BaseModel {
    public int defaultId;             //默认选中
    public List<WalletLevelItemVO> data;
}

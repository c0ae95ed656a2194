/*
 * Pairs a long red packet balance with a list of red packet items.
 */
package com.caldevio.kada.module.wallet.model;

import com.caldevio.kada.main.model.BaseModel;

import java.util.List;

public class UserRedPacketsInfoDTO extends BaseModel {
  public long redPacketsBalance;
  public List<RedPacketItemDTO> redPacketsList;
}

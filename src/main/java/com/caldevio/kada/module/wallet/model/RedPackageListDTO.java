/*
 * Wraps a list of red packet items in the redPacketsList field.
 */
package com.caldevio.kada.module.wallet.model;

import com.caldevio.kada.main.model.BaseModel;

import java.util.List;

public class RedPackageListDTO extends BaseModel {
  public List<RedPacketItemDTO> redPacketsList;
}

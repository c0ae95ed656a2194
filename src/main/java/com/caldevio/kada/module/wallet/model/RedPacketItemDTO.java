/*
 * Holds one red packet's fields. WalletDataConvertUtils turns it into a RedPacketItemVO for
 * display.
 */
package com.caldevio.kada.module.wallet.model;

import com.caldevio.kada.main.model.BaseModel;

public class RedPacketItemDTO extends BaseModel {
  public String beginTime;
  public long currFaceValue;
  public String endTime;
  public int expliredFlag;
  public long faceValue;
  public String lastUseTime;
  public String memo;
  public String redirectUri;
}

/*
 * Display form of a red packet. It has the same fields as RedPacketItemDTO plus a status, which
 * RedPackageHistoryFragment sets to USED or EXPIRED.
 */
package com.caldevio.kada.module.wallet.model;

import com.caldevio.kada.main.model.BaseModel;

public class RedPacketItemVO extends BaseModel {
  public String beginTime;
  public long currFaceValue;
  public String endTime;
  public int expliredFlag;
  public long faceValue;
  public String lastUseTime;
  public String memo;
  public String redirectUri;
  /**
   * Read by RedPackageView through update(), called from RedPackageHistoryItemViewHolder.
   */
  public RedPackageStatus status;

  public static enum RedPackageStatus {
    NORMAL,     // 可以使用的红包
    EXPIRED,    // 已经过期的红包
    USED        // 已经使用的红包
  }
}

/*
 * Three long amounts: wallet, red packet and expiring red packet.
 */
package com.caldevio.kada.module.wallet.model;

import com.caldevio.kada.main.model.BaseModel;

public class WalletDTO extends BaseModel {
  public long wallet;
  public long redPacket;
  public long expiringRedPacket;
}

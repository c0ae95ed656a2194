/*
 * An ad entry with a numeric id, an image URL and a redirect URI.
 */
package com.caldevio.kada.module.wallet.model;

import com.caldevio.kada.main.model.BaseModel;

public class WalletTopupAdDTO extends BaseModel {
    public long id;
    public String redirectUri;
    public String imageUrl;
}

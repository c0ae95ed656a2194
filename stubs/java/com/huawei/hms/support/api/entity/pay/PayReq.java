// Stand-in for Huawei HMS's com.huawei.hms.support.api.entity.pay.PayReq (not served): a payment
// request, filled by Gson from the server's order JSON.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String amount;
    public String requestId;
}

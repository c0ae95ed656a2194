// Stand-in for Huawei HMS's com.huawei.hms.support.api.pay.PayResultInfo (not served): the result
// of a payment with the server's signature over its fields.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
    public int returnCode;
    public String orderID;
    public String amount;
    public String requestId;
    public String time;
    public String sign;
}

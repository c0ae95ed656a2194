// Stand-in for the vivo union SDK's com.vivo.unionsdk.open.VivoPayCallback (vendor aar, not served):
// the outcome of a payment.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(String transNo, boolean success, String code);
}

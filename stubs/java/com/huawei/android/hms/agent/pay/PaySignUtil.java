// Stand-in for Huawei HMSAgent's com.huawei.android.hms.agent.pay.PaySignUtil (not served): checks
// the SHA256withRSA signature of a payment result against the merchant's public key (Base64 X.509).
// The signed text is the result's non-empty fields as key=value, sorted by key, joined with '&'.
package com.huawei.android.hms.agent.pay;

import android.util.Base64;

import com.huawei.hms.support.api.pay.PayResultInfo;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

public class PaySignUtil {
    public static boolean checkSign(PayResultInfo info, String publicKey) {
        if (info == null || info.sign == null || publicKey == null) {
            return false;
        }
        Map<String, String> fields = new TreeMap<String, String>();
        fields.put("amount", info.amount);
        fields.put("orderID", info.orderID);
        fields.put("requestId", info.requestId);
        fields.put("returnCode", String.valueOf(info.returnCode));
        fields.put("time", info.time);
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null && field.getValue().length() > 0) {
                if (content.length() > 0) {
                    content.append('&');
                }
                content.append(field.getKey()).append('=').append(field.getValue());
            }
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(content.toString().getBytes("UTF-8"));
            return signature.verify(Base64.decode(info.sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}

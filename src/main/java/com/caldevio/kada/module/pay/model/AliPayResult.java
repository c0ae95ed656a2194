/*
 * Parses a payment result string of the form "key={value};key={value}" into three fields. The
 * constructor splits the string with transStringToMap, keeps only the keys resultStatus, result
 * and memo, and strips every brace from their values. toString rebuilds the same braced form.
 */
package com.caldevio.kada.module.pay.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class AliPayResult implements Serializable{

    private String resultStatus;

    private String memo;

    private String result;

    public AliPayResult(Object obj) {
        // A null or non-String argument leaves all three fields null.
        if (obj == null) {
            return;
        }
        Map map = null;
        if (obj instanceof String) {
            map = transStringToMap((String) obj);
        }
        if (map == null) {
            return;
        }
        Set keys = map.keySet();
        // Keys are matched exactly and case-sensitively; any other key is ignored.
        for (Object o : keys) {
            if (TextUtils.equals((String) o, "resultStatus")) {
                // Removes every "{" and "}", not just the outer pair: "resultStatus={ab}" gives
                // "ab", and "memo={}" gives an empty string.
                resultStatus = ((String) map.get(o)).replace("{", "").replace("}", "");
            } else if (TextUtils.equals((String) o, "result")) {
                result = ((String) map.get(o) ).replace("{", "").replace("}", "");
            } else if (TextUtils.equals((String) o, "memo")) {
                memo = ((String) map.get(o)).replace("{", "").replace("}", "");
            }
        }
    }


    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={"
                + memo + "};result={" + result + "}";
    }



    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }


    /**
     * Splits "key=value;key=value" into a map; a key without a value maps to null.
     */
    Map transStringToMap(String input) {
        Map map = new HashMap();
        StringTokenizer items;
        // Each ";" chunk is cut at the first "=" after its key, so "result={k=v}" stores "{k=v}". A
        // repeated key keeps its last value.
        for (StringTokenizer entrys = new StringTokenizer(input, ";"); entrys
                .hasMoreTokens(); ) {
            // A ";" inside a value also ends the entry, so a value cannot contain one.
            String entry = entrys.nextToken();
            items = new StringTokenizer(entry, "=");
            String key = items.nextToken();
            map.put(key, items.hasMoreTokens()
                    ? entry.substring(entry.indexOf('=', entry.indexOf(key) + key.length()) + 1) : null);
        }
        return map;
    }
}

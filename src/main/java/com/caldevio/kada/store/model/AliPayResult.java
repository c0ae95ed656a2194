/*
 * Parses a payment result string of semicolon-separated key=value segments and keeps three known
 * values with their braces removed. The constructor splits the string with transStringToMap, then
 * picks out resultStatus, result and memo; toString writes them back in the same braced format.
 */
package com.caldevio.kada.store.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class AliPayResult {

    private String resultStatus;

    private String result;

    private String memo;

    /**
     * A null or non-String input leaves all three fields null.
     */
    public AliPayResult(Object rawResult) {

        if (rawResult == null) {
            return;
        }

        Map<String, String> resultMap = null;

        if (rawResult instanceof String) {
            resultMap = transStringToMap((String) rawResult);
        }
        if(resultMap==null) return;
        // Keys other than the three known ones are ignored.
        for (String key : resultMap.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = resultMap.get(key);
                // Strips every brace, not just the outer pair, so "{9000}" becomes "9000".
                resultStatus = resultStatus.replace("{", "");
                resultStatus = resultStatus.replace("}", "");
            } else if (TextUtils.equals(key, "result")) {
                result = resultMap.get(key);
                result = result.replace("{", "");
                result = result.replace("}", "");
            } else if (TextUtils.equals(key, "memo")) {
                memo = resultMap.get(key);
                memo = memo.replace("{", "");
                memo = memo.replace("}", "");
            }
        }
    }

    @Override
    public String toString() {
        // Fields that were never set print as "null" inside the braces.
        return "resultStatus={" + this.resultStatus + "};memo={" + this.memo + "};result={" + this.result + "}";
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
     * Empty segments between consecutive ';' are skipped by the tokenizer, and a repeated key
     * keeps its last value; "memo={};memo={x}" maps memo to "{x}".
     */
    Map transStringToMap(String resultString) {
        Map<String, String> map = new HashMap<String, String>();
        StringTokenizer stringTokenizer = new StringTokenizer(resultString, ";");
        while (stringTokenizer.hasMoreTokens()) {
            String segment = stringTokenizer.nextToken();
            StringTokenizer item = new StringTokenizer(segment,
                    "=");
            // A segment with no '=' maps its key to null. With more than one '=', the value is all
            // text after the first '=' that follows the key.
            String key = item.nextToken();
            map.put(key, item.hasMoreTokens()
                    ? segment.substring(segment.indexOf('=', segment.indexOf(key) + key.length()) + 1)
                    : null);
        }
        return map;
    }
}

// Stand-in for the Volley fork's com.android.volley.toolbox.HttpHeaderParser (not served): reads the
// charset of a response from its Content-Type header.
package com.android.volley.toolbox;

import java.util.Map;

public class HttpHeaderParser {
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return "ISO-8859-1";
    }
}

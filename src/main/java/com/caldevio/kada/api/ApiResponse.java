/*
 * Holds the code, message and payload of an API reply and builds one from JSON text, leaving any
 * field missing from the JSON at its default value.
 */
package com.caldevio.kada.api;

import com.caldevio.kada.main.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.caldevio.logging.LogHelper;

public class ApiResponse {
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

    /**
     * Never throws: empty content returns an all-default response, and a parse or type error is
     * logged and returns whatever fields were set before it failed, e.g. a non-numeric "code"
     * leaves code 0 and msg null.
     */
    public static ApiResponse parseResponse(String content) {
        ApiResponse apiRes = new ApiResponse();
        if (StringUtils.isEmpty(content))
            return apiRes;
        try {
            JSONObject jo = new JSONObject(content);
            if (jo.has("code")) {
                apiRes.setCode(jo.getInt("code"));
            }
            if (jo.has("msg")) {
                apiRes.setMsg(jo.getString("msg"));
            }
            if (jo.has("data")) {
                // Keeps the raw parsed value, so data may be a JSONObject, JSONArray, string,
                // number or JSONObject.NULL.
                apiRes.setData(jo.get("data"));
            }
    	} catch (JSONException e) { 	
    	    LogHelper.logException(e);
    	} catch (Throwable e) {    	
    	    LogHelper.logException(e);
    	}
    	return apiRes;
    }
}

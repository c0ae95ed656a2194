package com.caldevio.kada.api;

import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;

import org.json.JSONObject;

/**
 * The {code, msg, data} envelope of every server response.
 */
public class ResponseData {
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
     * Never returns null. An empty or malformed body gives code 0 with null msg and data. data is
     * what org.json holds: a JSONObject, JSONArray, String, Boolean or number; JSON null is kept as
     * null.
     */
    public static ResponseData parse(String content) {
        ResponseData responseData = new ResponseData();
        if (StringUtil.isEmpty(content)) {
            return responseData;
        }
        try {
            JSONObject jo = new JSONObject(content);
            responseData.setCode(jo.optInt("code"));
            if (jo.has("msg") && !jo.isNull("msg")) {
                responseData.setMsg(jo.getString("msg"));
            }
            if (jo.has("data") && !jo.isNull("data")) {
                responseData.setData(jo.get("data"));
            }
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        return responseData;
    }
}

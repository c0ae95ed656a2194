/*
 * One paged request for the order tabs, whose parser accepts the data either as a bare array or as
 * an object holding orderList, and always returns a list.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.store.model.VirtualOrderListInfo;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List calls shared by several screens.
 */
public class CommonAPI {

    /**
     * A page of the user's book and story orders of one tab (order type); the data is the page's
     * order list, or {totalCount, orderList}.
     */
    public static class ListRequest extends API.ModelRequest<VirtualOrderListInfo.OrderItemInfo> {
        private final int tabType;

        public ListRequest(String module, String path, int tabType) {
            super(module, path);
            this.tabType = tabType;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> result = super.getParams();
            // The tab's type replaces any type the base getParams gathered, unlike the merges in
            // BookApi and StoryApi, and sourceType is always sent as "0".
            result.put("type", String.valueOf(tabType));
            result.put("sourceType", "0");
            return result;
        }

        @Override
        public ResultList<VirtualOrderListInfo.OrderItemInfo> parseModel(String json) {
            List<VirtualOrderListInfo.OrderItemInfo> items = null;
            try {
                String list = json;
                // Text that starts with "[" after trimming is read as a bare array; otherwise
                // orderList is taken, and a missing orderList becomes "[]", giving an empty page.
                if (!json.trim().startsWith("[")) {
                    JSONArray array = new JSONObject(json).optJSONArray("orderList");
                    list = array != null ? array.toString() : "[]";
                }
                items = new Gson().fromJson(list, new TypeToken<List<VirtualOrderListInfo.OrderItemInfo>>() {
                }.getType());
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            // A null json, a parse error and a null Gson result all end here as an empty
            // ResultList, never as null.
            return new ResultList<VirtualOrderListInfo.OrderItemInfo>(items != null ? items : new ArrayList<VirtualOrderListInfo.OrderItemInfo>());
        }
    }
}

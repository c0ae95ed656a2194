/*
 * Builds organization list requests on two request bases, ApiRequests.ApiRequest and
 * API.ModelRequest. Each adds the orgType parameter in getParams and turns the response JSON into
 * OrganizationInfo items with one shared parser, wrapped as a PagedList or as a ResultList.
 */
package com.caldevio.kada.organization;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.PagedList;
import com.caldevio.kada.api.ResultList;
import com.caldevio.kada.main.model.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Organization list requests of a given orgType (1 book, 2 story, 5 CP, 6 new story); setParams
 * adds the paging.
 */
public class OrganizationApi {

    /**
     * Gson returns null for empty input, and that case becomes an empty list, so callers need no
     * null check. Malformed JSON still throws from fromJson.
     */
    static List<OrganizationInfo> parseOrganizations(String json) {
        List<OrganizationInfo> items = new Gson().fromJson(json, new TypeToken<List<OrganizationInfo>>() {
        }.getType());
        return items != null ? items : new ArrayList<OrganizationInfo>();
    }

    /**
     * Adds orgType only when the base params lack it, so a value already there wins; orgType 2,
     * for example, goes in as "2". The map is changed in place and returned, so it must not be
     * null.
     */
    static Map<String, String> withOrgType(Map<String, String> params, int orgType) {
        if (!params.containsKey("orgType")) {
            params.put("orgType", String.valueOf(orgType));
        }
        return params;
    }

    public static class ListRequest extends ApiRequests.ApiRequest<PagedList<OrganizationInfo>> {
        private final int orgType;

        public ListRequest(String module, String path, int orgType) {
            super(module, path);
            this.orgType = orgType;
        }

        @Override
        protected Map<String, String> getParams() {
            return withOrgType(super.getParams(), orgType);
        }

        @Override
        public PagedList<OrganizationInfo> parseData(String jsonData) {
            return new PagedList<OrganizationInfo>(parseOrganizations(jsonData));
        }
    }

    /**
     * Adds nothing to ListRequest: it takes the same arguments and behaves the same way.
     */
    public static class OrgListRequest extends ListRequest {
        public OrgListRequest(String module, String path, int orgType) {
            super(module, path, orgType);
        }
    }

    public static class OrganizationListRequest extends API.ModelRequest<OrganizationInfo> {
        private final int orgType;

        public OrganizationListRequest(String module, String path, int orgType) {
            super(module, path);
            this.orgType = orgType;
        }

        @Override
        protected Map<String, String> getParams() {
            return withOrgType(super.getParams(), orgType);
        }

        @Override
        public ResultList<OrganizationInfo> parseModel(String json) {
            return new ResultList<OrganizationInfo>(parseOrganizations(json));
        }
    }
}

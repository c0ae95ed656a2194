/*
 * Builds requests to the organization service module and parses their JSON replies into app
 * models. getOrganizationInfo makes a one-off request for a single organization, and the three
 * PaginationUrlAPI subclasses serve paged lists of stories, organizations and books. Each request
 * adds orgType, and orgId when it is non-zero, to the base arguments. Parse failures are logged
 * and yield null instead of throwing.
 */
package com.caldevio.kada.organization;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.PaginationData;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizationAPI {

    /**
     * Organization type codes, sent as the orgType argument.
     */
    public static final int ORG_TYPE_BOOK = 1;
    public static final int ORG_TYPE_STORY = 2;
    public static final int ORG_TYPE_CP = 5;
    public static final int ORG_TYPE_NEW_STORY = 6;


    /**
     * Fetches one organization by id and type for handler. The reply is parsed as a list and only
     * the first entry is used; an empty list or a parse error yields null.
     */
    public static void getOrganizationInfo(final int orgId, final int orgType, API.ResponseHandler<OrganizationInfo> handler) {
        new API.UrlAPI<OrganizationInfo>("organization", "getOrgList.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                // The base may supply no arguments, and a new map keeps the puts below from
                // failing on null.
                if (args == null) {
                    args = new HashMap<>();
                }
                args.put("orgId", String.valueOf(orgId));
                args.put("orgType", String.valueOf(orgType));
                return args;
            }

            @Override
            public OrganizationInfo parseResponseJsonData(String data) {
                try {
                    Gson gson = new Gson();
                    List<OrganizationInfo> list = gson.fromJson(data, new TypeToken<List<OrganizationInfo>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        return list.get(0);
                    }
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        }.get(handler);
    }

    /**
     * Paged list of an organization's stories and story collections, parsed into StoryListItem.
     */
    public static class PaginationListAPI extends API.PaginationUrlAPI<StoryListItem> {

        int orgId;
        int orgType;

        /**
         * Without an orgId the field stays 0, and buildArgs leaves orgId out of the request.
         */
        public PaginationListAPI(String module, String command, int orgType) {
            super(module, command);
            this.orgType = orgType;
        }

        public PaginationListAPI(String module, String command, int orgId, int orgType) {
            super(module, command);
            this.orgId = orgId;
            this.orgType = orgType;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> args = super.buildArgs();
            if (args == null) {
                args = new HashMap<>();
            }
            // 0 means no organization was given, so the key is omitted; orgType is always sent.
            if (orgId != 0) {
                args.put("orgId", String.valueOf(orgId));
            }
            args.put("orgType", String.valueOf(orgType));
            return args;
        }

        @Override
        public PaginationData<StoryListItem> parseResponseJsonData(String data) {
            try {
                Gson gson = new Gson();
                List<StoryListItem> result = new ArrayList<>();
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    int type = json.getInt("type");
                    // type 1 is a single story, types 2 to 4 are collections
                    if (type == 1) {
                        StoryInfo storyInfo = gson.fromJson(json.getString("data"), StoryInfo.class);
                        result.add(new StoryListItem(type, storyInfo));
                    } else if (type == 2 || type == 3 || type == 4) {
                        StoryCollectionInfo storyCollectionInfo = gson.fromJson(json.getString("data"), StoryCollectionInfo.class);
                        result.add(new StoryListItem(type, storyCollectionInfo));
                    }
                }
                return new PaginationData<StoryListItem>(result);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }
    }

    /**
     * Paged list of organizations of one type; the response is read as a plain array of
     * OrganizationInfo, with no per-element type.
     */
    public static class OrgInfoPaginationListAPI extends API.PaginationUrlAPI<OrganizationInfo> {

        int orgType;

        public OrgInfoPaginationListAPI(String module, String command, int orgType) {
            super(module, command);
            this.orgType = orgType;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> args = super.buildArgs();
            if (args == null) {
                args = new HashMap<>();
            }
            args.put("orgType", String.valueOf(orgType));
            return args;
        }

        @Override
        public PaginationData<OrganizationInfo> parseResponseJsonData(String data) {
            try {
                Gson gson = new Gson();
                List<OrganizationInfo> result = gson.fromJson(data, new TypeToken<List<OrganizationInfo>>() {
                }.getType());
                return new PaginationData<OrganizationInfo>(result);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }
    }

    /**
     * Paged list of books and book collections, built like PaginationListAPI but producing
     * BookListItem.
     */
    public static class BookPaginationListAPI extends API.PaginationUrlAPI<BookListItem> {
        int orgId;
        int orgType;

        public BookPaginationListAPI(String module, String command, int orgType) {
            super(module, command);
            this.orgType = orgType;
        }

        public BookPaginationListAPI(String module, String command, int orgId, int orgType) {
            super(module, command);
            this.orgId = orgId;
            this.orgType = orgType;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> args = super.buildArgs();
            if (args == null) {
                args = new HashMap<>();
            }
            if (orgId != 0) {
                args.put("orgId", String.valueOf(orgId));
            }
            args.put("orgType", String.valueOf(orgType));
            return args;
        }

        @Override
        public PaginationData<BookListItem> parseResponseJsonData(String data) {
            try {
                Gson gson = new Gson();
                List<BookListItem> result = new ArrayList<>();
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    int type = json.getInt("type");
                    // type 1 is a single book, type 2 a book collection
                    if (type == 1) {
                        BookInfo bookInfo = gson.fromJson(json.getString("data"), BookInfo.class);
                        result.add(new BookListItem(type, bookInfo));
                    } else if (type == 2) {
                        BookCollectionInfo bookCollectionInfo = gson.fromJson(json.getString("data"), BookCollectionInfo.class);
                        result.add(new BookListItem(type, bookCollectionInfo));
                    }
                }
                return new PaginationData<BookListItem>(result);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }

    }

}

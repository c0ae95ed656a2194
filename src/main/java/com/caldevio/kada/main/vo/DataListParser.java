/*
 * Turns JSON text into BaseModelListVO sections, one for each section object whose type string is
 * a key of ViewTypes.typeIdMap(); objects without a type or with an unknown one are skipped. Each
 * section takes the mapped view type, an optional style and, when a list field is present, entries
 * that Gson re-parses from that field's text. The three methods differ in the input shape they
 * accept and in which model class a list is read as. Each returns null for null or too-short
 * input, for an object with no items field, and after logging a JSONException.
 */
package com.caldevio.kada.main.vo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.logging.LogHelper;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data list parser
 */
public class DataListParser {

    /**
     * Accepts either a bare array of sections or an object whose items field holds one, and reads
     * every list as RedirectInfo entries.
     */
    public static List<BaseModelListVO> parse(String jsonStr) {
        // Two characters or fewer, such as "[]" or "{}", return null rather than an empty list.
        if (jsonStr != null && jsonStr.length() > 2) {

            String headStr = jsonStr.substring(0, 2);
            // Only text starting exactly with "[{" takes the array path; a leading space or "[ {"
            // goes to the object path, where building a JSONObject from it throws a JSONException
            // and null is returned.
            if (jsonStr.substring(0, 2).compareToIgnoreCase("[{") == 0) {
                try {
                    List<BaseModelListVO> retList = new ArrayList<BaseModelListVO>();
                    Gson gson = new Gson();

                    JSONArray arr = new JSONArray(jsonStr);

                    for (int i = 0; i < arr.length(); i++) {

                        // getJSONObject throws for any element that is not an object, and since
                        // the catch encloses the loop, one such element discards all sections and
                        // yields null.
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.has("type") == true) {
                            // getString turns a non-string type value into text, e.g. 5 becomes
                            // "5", which is then looked up in the map.
                            String typeStr = obj.getString("type");
                            Map<String, Integer> map = ViewTypes.typeIdMap();
                            if (typeStr != null && map.get(typeStr) != null) {

                                BaseModelListVO vo = new BaseModelListVO();

                                vo.setViewType(map.get(typeStr));

                                if (obj.has("style") == true)
                                    vo.setStyle(obj.getString("style"));

                                if (obj.has("list") == true) {
                                    // getString returns the list array as JSON text, which Gson
                                    // parses again; a JSON null there gives rs null and leaves the
                                    // item list empty. Malformed list text makes Gson throw a
                                    // JsonSyntaxException, which the JSONException handler does
                                    // not catch.
                                    List<RedirectInfo> rs = gson.fromJson(obj.getString("list"),
                                            new TypeToken<List<RedirectInfo>>() {
                                            }.getType());
                                    if (rs != null) {
                                        List<BaseModel> baseList = new ArrayList<BaseModel>();
                                        baseList.addAll(rs);
                                        vo.setItemList(baseList);
                                    }
                                }
                                // A known type is kept even without a list, as a section with an
                                // empty item list.
                                retList.add(vo);
                            }
                        }

                    }
                    return retList;
                } catch (JSONException e) {
                    LogHelper.logException(e);
                }
            } else {
                try {
                    List<BaseModelListVO> retList = new ArrayList<BaseModelListVO>();
                    Gson gson = new Gson();
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // An object without items falls through to the final return null, not an empty
                    // list.
                    if (jsonObj != null && jsonObj.has("items") == true) {
                        JSONArray arr = jsonObj.getJSONArray("items");
                        // Same per-section handling as the array path above, applied to the items
                        // array.
                        for (int i = 0; i < arr.length(); i++) {

                            JSONObject obj = arr.getJSONObject(i);
                            if (obj.has("type") == true) {
                                String typeStr = obj.getString("type");
                                Map<String, Integer> map = ViewTypes.typeIdMap();
                                if (typeStr != null && map.get(typeStr) != null) {

                                    BaseModelListVO vo = new BaseModelListVO();

                                    vo.setViewType(map.get(typeStr));

                                    if (obj.has("style") == true)
                                        vo.setStyle(obj.getString("style"));

                                    if (obj.has("list") == true) {
                                        List<RedirectInfo> rs = gson.fromJson(obj.getString("list"),
                                                new TypeToken<List<RedirectInfo>>() {
                                                }.getType());
                                        if (rs != null) {
                                            List<BaseModel> baseList = new ArrayList<BaseModel>();
                                            baseList.addAll(rs);
                                            vo.setItemList(baseList);
                                        }
                                    }
                                    retList.add(vo);
                                }
                            }

                        }
                        return retList;
                    }

                } catch (JSONException e) {
                    LogHelper.logException(e);
                }

            }
        }
        return null;
    }
    
    
    /**
     * Object form only; sections typed story_2x2_layout or story_1x3_layout read their list as
     * StoryCollectionInfo entries, each wrapped in a StoryListItem, while every other type reads
     * RedirectInfo.
     */
    public static List<BaseModelListVO> parseStoryJson(String jsonStr) {
    	if (jsonStr != null && jsonStr.length() > 2) {

            try {
                List<BaseModelListVO> retList = new ArrayList<BaseModelListVO>();
                Gson gson = new Gson();
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj != null && jsonObj.has("items") == true) {
                    JSONArray arr = jsonObj.getJSONArray("items");
                    // j numbers wrapped story items across all sections, not per section: a 2x2
                    // section of four entries gets 0 to 3 and a later 1x3 section of three gets 4
                    // to 6.
                    int j = 0;
                    for (int i = 0; i < arr.length(); i++) {

                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.has("type") == true) {
                            String typeStr = obj.getString("type");
                            Map<String, Integer> map = ViewTypes.typeIdMap();
                            if (typeStr != null && map.get(typeStr) != null) {

                                BaseModelListVO vo = new BaseModelListVO();
                                vo.setViewType(map.get(typeStr));

                                if (obj.has("style") == true)
                                    vo.setStyle(obj.getString("style"));

                                if (obj.has("list") == true) {
                                	// The choice uses the raw type string, not the mapped id as
                                	// parseJson does.
                                	if (TextUtils.equals(typeStr, "story_2x2_layout") || TextUtils.equals(typeStr, "story_1x3_layout")) {
                                		List<StoryCollectionInfo> rs = gson.fromJson(obj.getString("list"),
                                                new TypeToken<List<StoryCollectionInfo>>() {
                                                }.getType());
                                        if (rs != null) {
                                            List<BaseModel> baseList = new ArrayList<BaseModel>();
                                            for (int k = 0; k < rs.size(); k++) {
												StoryListItem storyListItem = new StoryListItem(4, rs.get(k));
												storyListItem.setIndex(j);
												j++;
												baseList.add(storyListItem);
											}
                                            
                                            vo.setItemList(baseList);
                                        }
									} else {
										List<RedirectInfo> rs = gson.fromJson(obj.getString("list"),
												new TypeToken<List<RedirectInfo>>() {
												}.getType());
										if (rs != null) {
											List<BaseModel> baseList = new ArrayList<BaseModel>();
											baseList.addAll(rs);
											vo.setItemList(baseList);
										}
									}
                                    
                                }
                                retList.add(vo);
                            }
                        }

                    }
                    return retList;
                }

            } catch (JSONException e) {
                LogHelper.logException(e);
            }

        
    	}
    	return null;
    }


    /**
     * Object form only; the mapped view type id picks the model class:
     * View_Type_Mother_Excellent_Book, View_Type_DataList_BookCollect2X2 and
     * View_Type_DataList_BookCollect1X3 read BookCollectionInfo, View_Type_Mother_Excellent_Story
     * reads StoryCollectionInfo, and all others read RedirectInfo.
     */
    public static List<BaseModelListVO> parseJson(String jsonStr) {
        if (jsonStr != null && jsonStr.length() > 2) {

            try {
                List<BaseModelListVO> retList = new ArrayList<BaseModelListVO>();
                Gson gson = new Gson();
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj != null && jsonObj.has("items") == true) {
                    JSONArray arr = jsonObj.getJSONArray("items");
                    for (int i = 0; i < arr.length(); i++) {

                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.has("type") == true) {
                            String typeStr = obj.getString("type");
                            Map<String, Integer> map = ViewTypes.typeIdMap();
                            if (typeStr != null && map.get(typeStr) != null) {

                                BaseModelListVO vo = new BaseModelListVO();
                                vo.setViewType(map.get(typeStr));

                                if (obj.has("style") == true)
                                    vo.setStyle(obj.getString("style"));

                                if (obj.has("list") == true) {
                                    if(map.get(typeStr) == ViewTypes.View_Type_Mother_Excellent_Book.getId()
                                            || map.get(typeStr) == ViewTypes.View_Type_DataList_BookCollect2X2.getId()
                                            || map.get(typeStr) == ViewTypes.View_Type_DataList_BookCollect1X3.getId()) {
                                         List<BookCollectionInfo> rs = gson.fromJson(obj.getString("list"),
                                                 new TypeToken<List<BookCollectionInfo>>() {
                                                 }.getType());
                                         
                                         // The raw List cast lets the typed list pass to
                                         // setItemList, which copies its entries and treats a null
                                         // result, from a JSON null list, as empty.
                                         vo.setItemList((List) rs);
                                    }
                                    else if(map.get(typeStr) == ViewTypes.View_Type_Mother_Excellent_Story.getId()) {
                                    	 List<StoryCollectionInfo> rs = gson.fromJson(obj.getString("list"),
                                                 new TypeToken<List<StoryCollectionInfo>>() {
                                                 }.getType());
                                         
                                    	 vo.setItemList((List) rs);
                                    }
                                    else {
										List<RedirectInfo> rs = gson.fromJson(obj.getString("list"),
												new TypeToken<List<RedirectInfo>>() {
												}.getType());

										vo.setItemList((List) rs);
									}
                                    
                                }
                                retList.add(vo);
                            }
                        }

                    }
                    return retList;
                }

            } catch (JSONException e) {
                LogHelper.logException(e);
            }

        
    	}
    	return null;
    }
}

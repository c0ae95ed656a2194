/*
 * Wraps the talent-plan server endpoints as static methods, each building an anonymous API.UrlAPI
 * that names a module and a .json endpoint, adds its query parameters in buildArgs and turns the
 * response text into model objects in parseResponseJsonData. Results go back through a
 * DefaultCallback held in a StrongReference: the request's handler reads the callback from the
 * reference and passes success to onDataReceived and failure to onException, some methods with the
 * error code and some with the message only. The book list and main plan list requests turn on
 * caching and use a cached handler that can report a cached result as well as the network result.
 * getQuestionsDetail does the most work: it parses question JSON by hand and discards questions
 * whose options or answers fall outside its limits. continuePay alone returns its request unsent,
 * for the caller to run.
 */
package com.caldevio.kada.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.main.model.DimensionInfo;
import com.caldevio.kada.main.model.RecommendContentInfo;
import com.caldevio.kada.main.model.TalentPlanCollectInfo;
import com.caldevio.kada.main.model.TalentPlanWeekInfos;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookFragmentModel;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookQuestionInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanChoiceItemInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanRewardRecommendInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanSubscribeInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanTestResultInfo;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so calls share no state here; each request carries its own arguments in the
 * anonymous subclass's captured finals.
 */
public class TalentPlanAPI {

    /**
     * Fetches the main plan list for a fixed collection with caching on, so the callback may first
     * get onLoadFromCache with the stored model and later onDataReceived with the fresh one.
     */
    public static void getTalentPlanBookFragmentModel(final StrongReference<DefaultCallback> strongReference) {
        // A null reference ends the call before any request is built, so nothing is sent and
        // nothing is reported; every method taking a reference below does the same.
        if(strongReference == null)
            return;
        API.UrlAPI<TalentPlanBookFragmentModel> urlAPI = new API.UrlAPI<TalentPlanBookFragmentModel>("plan","showMainPlanList.json"){
            @Override
            protected Map<String, String> buildArgs() {
                Map<String ,String> params = super.buildArgs();
                // The base arguments can come back null, and a fresh HashMap then gives the put
                // below a map to write into instead of failing.
                if (params == null) {
                    params = new HashMap<>();
                }
                // The collection id is a fixed literal here, so callers cannot choose which
                // collection this request loads; getSubscribeInfo sends the same literal.
                params.put("collectId", "700001");
                return params;
            }

            @Override
            public TalentPlanBookFragmentModel parseResponseJsonData(String s) {
                Gson gson = new Gson();
                try {
                    // Any exception from Gson, such as malformed JSON, is logged and turned into a
                    // null result rather than thrown out of the parser.
                    TalentPlanBookFragmentModel model = gson.fromJson(s, new TypeToken<TalentPlanBookFragmentModel>() {}.getType());
                    return model;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        // Caching is paired with a CachedResponseHandler below, whose onFirstLoadFromCache is the
        // extra entry point a cached request can reach.
        urlAPI.setNeedCache(true);
        urlAPI.get(new API.CachedResponseHandler<TalentPlanBookFragmentModel>() {
            @Override
            public void onFirstLoadFromCache(TalentPlanBookFragmentModel obj) {
                if(strongReference == null)
                    return;
                // The cache, success and failure paths here all read the reference with get(),
                // unlike the one-shot handlers below that use getAndClear(), so the reference is
                // still read when a later result follows the cached one.
                DefaultCallback defaultCallback = strongReference.get();
                if (defaultCallback != null) {
                    defaultCallback.onLoadFromCache(obj);
                }
            }

            @Override
            public void onSuccess(TalentPlanBookFragmentModel model) {
                if(strongReference == null)
                    return;
                DefaultCallback defaultCallback = strongReference.get();
                if (defaultCallback != null) {
                    defaultCallback.onDataReceived(model);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(strongReference == null)
                    return;
                DefaultCallback defaultCallback = strongReference.get();
                if (defaultCallback != null) {
                    // Failure passes both the error code and the message on.
                    defaultCallback.onException(errorCode,msg);
                }
            }
        });
    }

    /**
     * Loads the books of one issue, with caching on, and passes true as the third constructor
     * argument, as getQuestionAnswer does with its needLogin flag.
     */
    public static void getBookListInfo(final int issueId, final StrongReference<DefaultCallback> strongReference){
        if(strongReference == null){
            return;
        }
        API.UrlAPI<List<TalentPlanBookInfo>> uaAPI = new API.UrlAPI<List<TalentPlanBookInfo>>("plan","showBookList.json",true) {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String ,String> params = super.buildArgs();
                if (params == null) {
                    params = new HashMap<>();
                }
                // The int issue id is sent as its decimal string, for example 12 becomes "12".
                params.put("issueId", String.valueOf(issueId));
                return params;
            }

            @Override
            public List<TalentPlanBookInfo> parseResponseJsonData(String s) {
                try {
                    // A TypeToken is needed because a List's element type is erased at runtime;
                    // without it Gson could not build TalentPlanBookInfo items.
                    List<TalentPlanBookInfo> bookFragmentModelList = new Gson().fromJson(s, new TypeToken<List<TalentPlanBookInfo>>() {}.getType());
                    return bookFragmentModelList;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        uaAPI.setNeedCache(true);
        uaAPI.get(new API.CachedResponseHandler<List<TalentPlanBookInfo>>() {
            @Override
            public void onFirstLoadFromCache(List<TalentPlanBookInfo> obj) {
                if (null == strongReference) {
                    return;
                }
                // The cached list goes to onDataReceived, not onLoadFromCache as in the main plan
                // list, so a caller here can receive onDataReceived twice: once from cache and
                // once from the network.
                DefaultCallback defaultCallback = strongReference.get();
                if (defaultCallback != null) {
                    defaultCallback.onDataReceived(obj);
                }
            }

            @Override
            public void onSuccess(List<TalentPlanBookInfo> data) {
                if (null == strongReference) {
                    return;
                }
                // Success reads with get(), leaving the reference as it was after the cached
                // delivery.
                DefaultCallback defaultCallback = strongReference.get();
                if (defaultCallback != null) {
                    defaultCallback.onDataReceived(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (null == strongReference) {
                    return;
                }
                // Failure is the only path in this method that uses getAndClear(), and it passes
                // only the message, dropping the error code.
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onException(msg);
                }
            }
        });
    }

    /**
     * Loads the weekly issue list for a caller-chosen collection id.
     */
    public static void getIssueListInfo(final long collectId , final StrongReference<DefaultCallback> strongReference){
        if(strongReference == null){
            return;
        }
        API.UrlAPI<TalentPlanWeekInfos> uaAPI = new API.UrlAPI<TalentPlanWeekInfos>("plan","showIssueList.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String ,String> params = super.buildArgs();
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put("collectId", String.valueOf(collectId));
                return params;
            }

            @Override
            public TalentPlanWeekInfos parseResponseJsonData(String s) {
                try {
                    TalentPlanWeekInfos bookFragmentModelList = new Gson().fromJson(s, new TypeToken<TalentPlanWeekInfos>() {}.getType());
                    return bookFragmentModelList;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        // Caching is turned on, but the handler is a plain ResponseHandler with no cache entry
        // point, so only onSuccess and onFailure reach the callback.
        uaAPI.setNeedCache(true);
        uaAPI.get(new API.ResponseHandler<TalentPlanWeekInfos>() {
            @Override
            public void onSuccess(TalentPlanWeekInfos obj) {
                if (null == strongReference) {
                    return;
                }
                // Both paths here use getAndClear() and report once; failure keeps the error code.
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onDataReceived(obj);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (null == strongReference) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onException(errorCode,msg);
                }
            }
        });
    }

    /**
     * Loads one plan collection by id, with no caching set, and reports failure with the message
     * only.
     */
    public static void getTalentPlanCollectInfo(final long collectId , final StrongReference<DefaultCallback> strongReference){
        if(strongReference == null){
            return;
        }
        API.UrlAPI<TalentPlanCollectInfo> uaAPI = new API.UrlAPI<TalentPlanCollectInfo>("plan","showPlanCollect.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String ,String> params = super.buildArgs();
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put("collectId", String.valueOf(collectId));
                return params;
            }

            @Override
            public TalentPlanCollectInfo parseResponseJsonData(String s) {
                try {
                    // The TypeToken names a plain class here, so it yields the same type as
                    // passing the class itself.
                    TalentPlanCollectInfo bookFragmentModelList = new Gson().fromJson(s, new TypeToken<TalentPlanCollectInfo>() {}.getType());
                    return bookFragmentModelList;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        uaAPI.get(new API.ResponseHandler<TalentPlanCollectInfo>() {
            @Override
            public void onSuccess(TalentPlanCollectInfo obj) {
                if (null == strongReference) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onDataReceived(obj);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (null == strongReference) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onException(msg);
                }
            }
        });
    }

    /**
     * Loads the recommended issues for one issue id; the request and callback flow match
     * getTalentPlanCollectInfo.
     */
    public static void getTalentPlanRecommendList(final int issueId , final StrongReference<DefaultCallback> strongReference){
        if(strongReference == null){
            return;
        }
        API.UrlAPI<TalentPlanRewardRecommendInfo> uaAPI = new API.UrlAPI<TalentPlanRewardRecommendInfo>("plan","showRecommendIssueList.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String ,String> params = super.buildArgs();
                if (params == null) {
                    params = new HashMap<>();
                }
                // The issue id is the only argument added on top of the base arguments.
                params.put("issueId", String.valueOf(issueId));
                return params;
            }

            @Override
            public TalentPlanRewardRecommendInfo parseResponseJsonData(String s) {
                try {
                    TalentPlanRewardRecommendInfo bookFragmentModelList = new Gson().fromJson(s, new TypeToken<TalentPlanRewardRecommendInfo>() {}.getType());
                    return bookFragmentModelList;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        uaAPI.get(new API.ResponseHandler<TalentPlanRewardRecommendInfo>() {
            @Override
            public void onSuccess(TalentPlanRewardRecommendInfo obj) {
                if (null == strongReference) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onDataReceived(obj);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (null == strongReference) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onException(msg);
                }
            }
        });
    }

    /**
     * Loads subscription info for the same fixed collection as the main plan list, without
     * caching.
     */
    public static void getSubscribeInfo(final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null)
            return;
        API.UrlAPI<TalentPlanSubscribeInfo> api = new API.UrlAPI<TalentPlanSubscribeInfo>("plan", "getSubscribeInfo.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> params = super.buildArgs();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put("collectId", "700001");
                return params;
            }

            @Override
            public TalentPlanSubscribeInfo parseResponseJsonData(String s) {
                try {
                    Gson gson = new Gson();
                    // Parses straight into the class, and the catch below takes Throwable, so
                    // errors as well as exceptions during parsing end in a null result.
                    TalentPlanSubscribeInfo info = gson.fromJson(s,TalentPlanSubscribeInfo.class);
                    return info;
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        api.get(new API.ResponseHandler<TalentPlanSubscribeInfo>() {
            @Override
            public void onSuccess(TalentPlanSubscribeInfo obj) {
                if (strongReference == null)
                    return;
                // Returning early when the callback is gone keeps onDataReceived from being called
                // on null.
                final DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback == null) {
                    return;
                }
                defaultCallback.onDataReceived(obj);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (strongReference == null)
                    return;
                final DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback == null)
                    return;
                defaultCallback.onException(msg);
            }
        });
    }

    /**
     * Loads the quiz questions of one book and filters them so that each kept question has an
     * option count and answer indexes that its question type can show.
     */
    public static void getQuestionsDetail(final long bookId,final StrongReference<DefaultCallback> strongReference){
        if(strongReference == null)
            return;
        API.UrlAPI<List<TalentPlanBookQuestionInfo>> uaAPI = new API.UrlAPI<List<TalentPlanBookQuestionInfo>>("book2","getQuestionsDetail2.json") {
            @Override
            protected Map<String, String> buildArgs() {
                // Starts from a new ParamsMap instead of the base arguments, so bookId is the only
                // argument this method sets.
                Map<String ,String> params = new API.ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                return params;
            }

            @Override
            public List<TalentPlanBookQuestionInfo> parseResponseJsonData(String s) {
                // An empty or missing response yields null before any JSON parsing.
                if(StringUtil.isEmpty(s))
                    return null;

                try {
                    JSONObject object = new JSONObject(s);
                    // The top-level type field must equal 2; any other value makes the whole
                    // response null rather than an empty list.
                    int type = (int) object.get("type");
                    if(type != 2){ //题目类型错误
                        return null;
                    }

                    // Questions are parsed one by one with Gson from each element's JSON text, so
                    // only the top level goes through JSONObject.
                    List<TalentPlanBookQuestionInfo> questionsInfos = new ArrayList<TalentPlanBookQuestionInfo>();
                    Gson gson = new Gson();
                    // getJSONArray throws JSONException when the questions key is absent or not an
                    // array, which the catch at the end turns into null.
                    JSONArray questions = object.getJSONArray("questions");
                    int length = questions.length();
                    for(int i = 0;i < length;i ++){
                        TalentPlanBookQuestionInfo questionsInfo = gson.fromJson(questions.get(i).toString(),TalentPlanBookQuestionInfo.class);
                        // A question whose type is not 1, 2 or 3 is skipped, and the questions
                        // after it are still read.
                        if  (!(questionsInfo.questionType == 1
                                || questionsInfo.questionType ==2
                                || questionsInfo.questionType == 3))
                            continue;
                        // Every kept question gets a fresh result record tied to this book id and
                        // its own question id, ready to hold the user's answer.
                        questionsInfo.resultInfo = new TalentPlanTestResultInfo(bookId,questionsInfo.questionId);
                        // Matching questions tag their sides: left options get direction 1, right
                        // options direction 2, and each option's order is its index in the list as
                        // received. This runs before any trimming, so a trimmed side keeps orders
                        // 0, 1 and 2.
                        if (questionsInfo.questionType == 3 && questionsInfo.leftOptions != null
                                && questionsInfo.rightOptions != null) {
                            for (int j = 0; j < questionsInfo.leftOptions.size(); j++) {
                                questionsInfo.leftOptions.get(j).direction = 1;
                                questionsInfo.leftOptions.get(j).order = j;
                            }

                            for (int j = 0; j < questionsInfo.rightOptions.size(); j++) {
                                questionsInfo.rightOptions.get(j).direction = 2;
                                questionsInfo.rightOptions.get(j).order = j;
                            }
                        }
                        questionsInfos.add(questionsInfo);
                    }
                    // Three passes follow in a fixed order: shape checks, answer checks, then
                    // duplicate-answer checks. The second pass calls size() on the option lists,
                    // which only works because the first pass already removed questions whose
                    // lists are null.
                    if (!questionsInfos.isEmpty()) {

                        for (Iterator<TalentPlanBookQuestionInfo> iterator = questionsInfos.iterator(); iterator.hasNext(); ) {

                            TalentPlanBookQuestionInfo info = iterator.next();
                            // Single-choice questions need at least 2 options and keep at most the
                            // first 4. For example, 6 options are cut to indexes 0 to 3, and 1
                            // option removes the question.
                            if (info.questionType == 1) {
                                if (info.options == null) {
                                    iterator.remove();
                                    continue;
                                }
                                if (info.options.size() < 2) {
                                    iterator.remove();
                                    continue;
                                }
                                if (info.options.size() > 4) {
                                    // subList returns a view over the parsed list, so the question
                                    // now holds only those first four entries.
                                    info.options = info.options.subList(0, 4);
                                }
                            }
                            else if(info.questionType == 2) {
                                // Multiple-choice questions follow the same option limits as
                                // single choice: at least 2, at most the first 4.
                                if (info.options == null) {
                                    iterator.remove();
                                    continue;
                                }
                                if (info.options.size() < 2) {
                                    iterator.remove();
                                    continue;
                                }
                                if (info.options.size() > 4) {
                                    info.options = info.options.subList(0, 4);
                                }
                            } else if (info.questionType == 3) {
                                // Matching questions need both sides present, non-empty and of
                                // equal length, and at least 2 pairs; 2 left against 3 right
                                // removes the question.
                                if (info.leftOptions == null || info.leftOptions.isEmpty()
                                        || info.rightOptions == null || info.rightOptions.isEmpty()) {
                                    iterator.remove();
                                    continue;
                                }
                                if (info.leftOptions.size() != info.rightOptions.size()) {
                                    iterator.remove();
                                    continue;
                                }
                                if (info.leftOptions.size() < 2) {
                                    iterator.remove();
                                    continue;
                                }
                                // Both sides are cut together so they stay equal; 4 pairs become
                                // the first 3 on each side.
                                if (info.leftOptions.size() > 3) {
                                    info.leftOptions = info.leftOptions.subList(0, 3);
                                    info.rightOptions = info.rightOptions.subList(0, 3);
                                }
                            } else {
                                iterator.remove();
                            }
                        }
                        // Answer indexes are checked against the option lists left after trimming,
                        // so an answer pointing at a cut option removes the question.
                        for (Iterator<TalentPlanBookQuestionInfo> iterator = questionsInfos.iterator(); iterator.hasNext(); ) {
                            TalentPlanBookQuestionInfo info = iterator.next();
                            if (info.questionType == 1) {
                                int[] answers = info.answer;
                                List<TalentPlanChoiceItemInfo> optionInfos = info.options;
                                // Single choice needs exactly one answer below the option count.
                                // With 4 options kept, answer [2] passes, while [4] or [1, 2]
                                // removes the question.
                                if (answers == null || answers.length != 1 || answers[0] >= optionInfos.size()) {
                                    iterator.remove();
                                }
                            } else if (info.questionType == 2) {
                                int[] answers = info.answer;
                                List<TalentPlanChoiceItemInfo> optionInfos = info.options;
                                // Multiple choice needs between 2 answers and the option count.
                                // With 3 options, [0, 2] passes, [1] is too short and [0, 1, 2, 0]
                                // is too long.
                                if (answers == null || answers.length < 2 || answers.length > optionInfos.size()) {
                                    iterator.remove();
                                    continue;
                                }
                                // The loop breaks right after remove(), because a second remove()
                                // on the same element would make the iterator throw
                                // IllegalStateException.
                                for (int i : answers) {
                                    if (i < 0 || i >= optionInfos.size()) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            } else if (info.questionType == 3) {
                                int[] answers = info.answer;
                                // Matching answers are checked against the right side and need one
                                // index per pair. With 3 pairs, [2, 0, 1] passes, while [2, 0] or
                                // [0, 1, 3] removes the question.
                                List<TalentPlanChoiceItemInfo> optionInfos = info.rightOptions;
                                if (answers == null || answers.length != optionInfos.size()) {
                                    iterator.remove();
                                    continue;
                                }
                                for (int i : answers) {
                                    if (i < 0 || i >= optionInfos.size()) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            } else {
                                iterator.remove();
                            }
                        }

                        // Rejects repeated indexes in multiple-choice and matching answers. Only
                        // answers of length 2 or 3 are compared here; answers of any other length
                        // pass this pass unchanged.
                        for (Iterator<TalentPlanBookQuestionInfo> iterator = questionsInfos.iterator(); iterator.hasNext(); ) {
                            TalentPlanBookQuestionInfo info = iterator.next();
                            if (info.questionType == 2 || info.questionType == 3) {
                                int[] answers = info.answer;
                                if (answers == null) {
                                    iterator.remove();
                                }else if (answers.length == 2) {
                                    // For example, [1, 1] is removed while [1, 0] stays.
                                    if (answers[0] == answers[1]) {
                                        iterator.remove();
                                    }
                                } else if (answers.length == 3) {
                                    // For example, [2, 0, 2] is removed, since its first and third
                                    // entries match.
                                    if (answers[0] == answers[1]
                                            || answers[0] == answers[2]
                                            || answers[1] == answers[2]  ){
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }
                    // The list can be empty when the response held no questions or every one was
                    // filtered out, which callers receive as data rather than as a failure.
                    return questionsInfos;
                } catch (JSONException e) {
                    LogHelper.printStackTrace(e);
                    return null;
                }
            }
        };
        uaAPI.get(new API.ResponseHandler<List<TalentPlanBookQuestionInfo>>() {
            @Override
            public void onSuccess(List<TalentPlanBookQuestionInfo> obj) {
                if(strongReference == null)
                    return;
                // Success and failure both use getAndClear(); failure keeps the error code.
                final DefaultCallback defaultCallback = strongReference.getAndClear();
                if(defaultCallback!= null)
                    defaultCallback.onDataReceived(obj);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(strongReference == null)
                    return;
                final DefaultCallback defaultCallback = strongReference.getAndClear();
                if(defaultCallback!= null)
                    defaultCallback.onException(errorCode,msg);
            }
        });
    }

    /**
     * Sends the user's answers as a single questionAnswer string and parses the server's reply
     * into result records.
     */
    public static void commitQuestionAnswer(final String questionAnswer, final StrongReference<DefaultCallback> reference){
        if(reference == null)
            return;
        API.UrlAPI<List<TalentPlanTestResultInfo>> uaAPI = new API.UrlAPI<List<TalentPlanTestResultInfo>>("user","commitQuestionAnswer.json") {
            @Override
            protected Map<String, String> buildArgs() {
                // A new ParamsMap is used here too, so questionAnswer is the only argument this
                // request sends.
                final Map<String ,String> params = new API.ParamsMap<>();
                params.put("questionAnswer",questionAnswer);
                return params;
            }

            @Override
            public List<TalentPlanTestResultInfo> parseResponseJsonData(String s) {
                Gson gson = new Gson();
                List<TalentPlanTestResultInfo> resultInfos = new ArrayList<>();
                try {
                    // The reply must be a top-level JSON array; each element is re-serialized to
                    // text and parsed by Gson into one result record. An empty array gives an
                    // empty list, and a JSONException gives null.
                    JSONArray data = new JSONArray(s);
                    for(int i = 0;i < data.length();i++){
                        TalentPlanTestResultInfo resultInfo = gson.fromJson(data.get(i).toString(),TalentPlanTestResultInfo.class);
                        resultInfos.add(resultInfo);
                    }
                    return resultInfos;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        uaAPI.get(new API.ResponseHandler<List<TalentPlanTestResultInfo>>() {
            @Override
            public void onSuccess(List<TalentPlanTestResultInfo> obj) {
                if(reference == null)
                    return;
                DefaultCallback defaultCallback = reference.getAndClear();
                if(defaultCallback != null)
                    defaultCallback.onDataReceived(obj);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(reference == null)
                    return;
                DefaultCallback defaultCallback = reference.getAndClear();
                // Failure reports the message only.
                if(defaultCallback != null)
                    defaultCallback.onException(msg);
            }
        });
    }

    /**
     * Fetches stored answer results for a book, or for one question in it, with needLogin passed
     * to the request constructor as the caller chooses.
     */
    public static void getQuestionAnswer(final long bookId,final long questionId,boolean needLogin,final StrongReference<DefaultCallback> reference){
        if(reference == null)
            return;
        API.UrlAPI<List<TalentPlanTestResultInfo>> uaAPI = new API.UrlAPI<List<TalentPlanTestResultInfo>>("user","getQuestionAnswer.json",needLogin) {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String ,String> params = new API.ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                // questionId is sent only when positive, so 0 asks for the whole book: bookId 5
                // and questionId 0 send only bookId=5.
                if(questionId > 0)
                    params.put("questionId", String.valueOf(questionId));
                return params;
            }

            @Override
            public List<TalentPlanTestResultInfo> parseResponseJsonData(String s) {
                Gson gson = new Gson();
                List<TalentPlanTestResultInfo> resultInfos = new ArrayList<>();
                try {
                    // Parsing matches commitQuestionAnswer: one record per array element, an empty
                    // list for an empty array, and null on a JSONException.
                    JSONArray data = new JSONArray(s);
                    for(int i = 0;i < data.length();i++){
                        TalentPlanTestResultInfo resultInfo = gson.fromJson(data.get(i).toString(),TalentPlanTestResultInfo.class);
                        resultInfos.add(resultInfo);
                    }
                    return resultInfos;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        uaAPI.get(new API.ResponseHandler<List<TalentPlanTestResultInfo>>() {
            @Override
            public void onSuccess(List<TalentPlanTestResultInfo> obj) {
                if(reference == null)
                    return;
                DefaultCallback defaultCallback = reference.getAndClear();
                if(defaultCallback != null)
                    defaultCallback.onDataReceived(obj);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(reference == null)
                    return;
                DefaultCallback defaultCallback = reference.getAndClear();
                if(defaultCallback != null)
                    defaultCallback.onException(msg);
            }
        });
    }

    /**
     * Builds the continue-payment request from a channel and an order id but does not send it; the
     * caller must call get on the returned object and read the raw response text.
     */
    public static API.UrlAPI continuePay(final int channel,final int orderId){
        API.UrlAPI<String> api = new API.UrlAPI<String>("plan","continuePay.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> params = super.buildArgs();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                // Both ints are sent as decimal strings, for example channel 2 and orderId 1001
                // become "2" and "1001".
                params.put("channel", Integer.toString(channel));
                params.put("orderId", Integer.toString(orderId));
                return params;
            }

            @Override
            public String parseResponseJsonData(String s) {
                // The response text is handed back unparsed, so callers get the body exactly as
                // received.
                return s;
            }
        };
        return api;
    }

    /**
     * Sends the chosen plan date as given and returns the raw response text to the callback.
     */
    public static void commitPlanDate(final String planDate,final StrongReference<DefaultCallback> reference){
        if(reference == null)
            return;
        API.UrlAPI<String> api = new API.UrlAPI<String>("plan","commitPlanDate.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> params = super.buildArgs();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put("planDate", planDate);
                return params;
            }

            @Override
            public String parseResponseJsonData(String s) {
                return s;
            }
        };
        api.get(new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String obj) {
                if(reference == null)
                    return;
                DefaultCallback defaultCallback = reference.getAndClear();
                if(defaultCallback != null)
                    defaultCallback.onDataReceived(obj);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(reference == null)
                    return;
                DefaultCallback defaultCallback = reference.getAndClear();
                // Unlike most one-shot requests here, failure keeps the error code.
                if(defaultCallback != null)
                    defaultCallback.onException(errorCode,msg);
            }
        });
    }

    /**
     * Loads the list of dimensions, sending only the base arguments because buildArgs is not
     * overridden.
     */
    public static void getDimensionInfo(final StrongReference<DefaultCallback> strongReference){
        if(strongReference == null)
            return;
        API.UrlAPI<List<DimensionInfo>> uaAPI = new API.UrlAPI<List<DimensionInfo>>("plan","showDimension.json") {
            @Override
            public List<DimensionInfo> parseResponseJsonData(String s) {
                try {
                    Gson gson = new Gson();
                    // The list TypeToken gives Gson the DimensionInfo element type; parse errors
                    // are logged and become null.
                    List<DimensionInfo> dimensionInfos = gson.fromJson(s,new TypeToken<List<DimensionInfo>>(){}.getType());
                    return dimensionInfos;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        uaAPI.get(new API.ResponseHandler<List<DimensionInfo>>() {
            @Override
            public void onSuccess(List<DimensionInfo> dimensionInfoList) {
                if(strongReference == null)
                    return;
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if(defaultCallback!= null)
                    defaultCallback.onDataReceived(dimensionInfoList);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(strongReference == null)
                    return;
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if(defaultCallback!= null)
                    defaultCallback.onException(msg);
            }
        });
    }

    /**
     * Posts the child's nickname, gender, birthday and chosen dimension ids, and receives
     * recommended content in return.
     */
    public static void postDimensionInfo(final String nick,final String gender,final String birthday,final String dimensionIds,final StrongReference<DefaultCallback> strongReference){
        if(strongReference == null)
            return;
        API.UrlAPI<RecommendContentInfo> uaAPI = new API.UrlAPI<RecommendContentInfo>("plan","postDimension.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> params = super.buildArgs();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                // All four values are put as given, including null or empty strings, since nothing
                // here checks them.
                params.put("nick", nick);
                params.put("gender", gender);
                params.put("birthday", birthday);
                params.put("dimensionIds", dimensionIds);
                return params;
            }

            @Override
            public RecommendContentInfo parseResponseJsonData(String s) {
                try {
                    Gson gson = new Gson();
                    RecommendContentInfo info = gson.fromJson(s,new TypeToken<RecommendContentInfo>(){}.getType());
                    return info;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        // Only this request raises its timeout, to 60000, before it is sent.
        uaAPI.setTimeout(60000);
        uaAPI.get(new API.ResponseHandler<RecommendContentInfo>() {
            @Override
            public void onSuccess(RecommendContentInfo info) {
                if(strongReference == null)
                    return;
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if(defaultCallback!= null)
                    defaultCallback.onDataReceived(info);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(strongReference == null)
                    return;
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if(defaultCallback!= null)
                    defaultCallback.onException(msg);
            }
        });
    }

    /**
     * Subscribes to recommended books and stories; the id strings are passed as the caller built
     * them.
     */
    public static void recommendSubscribe(final String bookIdStr,final String storyIdStr,final String dimensionIds,final StrongReference<DefaultCallback> strongReference){
        if(strongReference == null){
            return;
        }
        API.UrlAPI<String> urlAPI = new API.UrlAPI<String>("user","recommendSubscribe.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> params = super.buildArgs();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                // TextUtils.isEmpty treats null and "" alike, so an id string is sent only when it
                // has content; with bookIdStr "" only storyIdStr and dimensionIds go out.
                if(!TextUtils.isEmpty(bookIdStr))
                    params.put("bookIdStr",bookIdStr);
                if(!TextUtils.isEmpty(storyIdStr))
                    params.put("storyIdStr",storyIdStr);
                // dimensionIds is put without a check, unlike the two id strings above.
                params.put("dimensionIds",dimensionIds);
                return params;
            }

            @Override
            public String parseResponseJsonData(String s) {
                return s;
            }
        };
        urlAPI.get(new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String data) {
                if(strongReference == null)
                    return;
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if(defaultCallback!= null)
                    defaultCallback.onDataReceived(data);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(strongReference == null)
                    return;
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if(defaultCallback!= null)
                    defaultCallback.onException(msg);
            }
        });
    }

    /**
     * Reports that the user skipped the recommendation, sending only the dimension ids, and
     * returns the raw response text.
     */
    public static void recommendSubscribeSkip(final String dimensionIds,final StrongReference<DefaultCallback> strongReference){
        if(strongReference == null)
            return;
        API.UrlAPI<String> urlAPI = new API.UrlAPI<String>("user","skipRecommend.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> params = super.buildArgs();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put("dimensionIds",dimensionIds);
                return params;
            }

            @Override
            public String parseResponseJsonData(String s) {
                return s;
            }
        };
        urlAPI.get(new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String data) {
                if(strongReference == null)
                    return;
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if(defaultCallback!= null)
                    defaultCallback.onDataReceived(data);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(strongReference == null)
                    return;
                DefaultCallback defaultCallback = strongReference.getAndClear();
                // Failure, like success, takes the callback with getAndClear() and passes the
                // message only.
                if(defaultCallback!= null)
                    defaultCallback.onException(msg);
            }
        });
    }

}

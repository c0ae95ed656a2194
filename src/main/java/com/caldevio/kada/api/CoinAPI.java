/*
 * Wraps the coin and task endpoints: coin balance, daily and new task lists, task detail and
 * status, task and share commits, and a paged bill-list parser. The StrongReference-based methods
 * return early on a null reference and otherwise forward each result to the DefaultCallback it
 * holds. getCoinAmount reads that callback with get, because its handler can fire twice, first
 * from cache and then from the network. The task methods read it with getAndClear. commitTask and
 * commitShare instead pass a caller-supplied ResponseHandler straight through. Parsing uses Gson.
 */
package com.caldevio.kada.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.coin.model.BillInfo;
import com.caldevio.kada.coin.model.CoinAmountInfo;
import com.caldevio.kada.coin.model.CommitTaskInfo;
import com.caldevio.kada.coin.model.CommitTaskResult;
import com.caldevio.kada.coin.model.DailyTaskInfo;
import com.caldevio.kada.coin.model.TaskInfo;
import com.caldevio.kada.coin.model.TaskResultInfo;
import com.caldevio.kada.coin.model.TaskStatusInfo;
import com.caldevio.kada.main.model.TaskShareResult;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoinAPI {

	/**
	 * Turns caching on and can answer in two steps. onFirstLoadFromCache passes the cached
	 * CoinAmountInfo to onLoadFromCache, and onSuccess or onFailure later reports the network
	 * outcome. If the referenced callback is gone by then, the result is dropped.
	 */
	public static void getCoinAmount(final StrongReference<DefaultCallback> strongReference) {
		if (strongReference == null) {
			return;
		}
		
		API.UrlAPI<CoinAmountInfo> api = new API.UrlAPI<CoinAmountInfo>("coin", "showCoin.json") {
			@Override
			public CoinAmountInfo parseResponseJsonData(String dataString) {
				Gson gson = new Gson();
				CoinAmountInfo coinAmountInfo = gson.fromJson(dataString, (new TypeToken<CoinAmountInfo>(){}).getType());
				return coinAmountInfo;
			}
		};
        api.setNeedCache(true);
		api.get(new API.CachedResponseHandler<CoinAmountInfo>() {

			@Override
			public void onFirstLoadFromCache(CoinAmountInfo result) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.get();
                if(defaultCallback ==null) {
                	return ;
                }
                defaultCallback.onLoadFromCache(result);
			}
			@Override
            public void onSuccess(CoinAmountInfo result) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.get();
                if (defaultCallback != null) {
                    defaultCallback.onDataReceived(result);
                }
            }

            @Override
            public void onFailure(int nErrorCode, String szMsg) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.get();
                if (defaultCallback != null) {
                    defaultCallback.onException(nErrorCode, szMsg);
                }
            }
			
		});
	}

	/**
	 * Sets no cache flag, so the base class default applies. The callback is taken with
	 * getAndClear on both success and failure.
	 */
	public static void getTaskList(final StrongReference<DefaultCallback> strongReference) {
		if (strongReference == null) {
			return;
		}
		API.UrlAPI<List<DailyTaskInfo>> api = new API.UrlAPI<List<DailyTaskInfo>>("coin", "showTaskList.json") {
			@Override
			public List<DailyTaskInfo> parseResponseJsonData(String dataString) {
				try {
					List<DailyTaskInfo> taskInfoList = new ArrayList<DailyTaskInfo>();
					Gson gson = new Gson();
					// Each array element is parsed into a DailyTaskInfo on its own. A failure in
					// any one element aborts the whole list and returns null.
					JSONArray jsonArray = new JSONArray(dataString);
					for (int nIndex = 0; nIndex < jsonArray.length(); nIndex++) {
						DailyTaskInfo tTaskInfo = gson.fromJson(jsonArray.getJSONObject(nIndex).toString(),
								DailyTaskInfo.class);
						taskInfoList.add(tTaskInfo);
					}
					return taskInfoList;
				} catch (Exception e) {
					LogHelper.printStackTrace(e);
					return null;
				}
			}
		};
		api.get(new API.ResponseHandler<List<DailyTaskInfo>>() {

			@Override
			public void onSuccess(List<DailyTaskInfo> result) {
				if (strongReference == null) {
					return;
				}
				DefaultCallback defaultCallback = strongReference.getAndClear();
				if (defaultCallback != null) {
					defaultCallback.onDataReceived(result);
				}
			}
			@Override
			public void onFailure(int nErrorCode, String szMsg) {
				if (strongReference == null) {
					return;
				}
				DefaultCallback defaultCallback = strongReference.getAndClear();
				if(defaultCallback != null) {
					defaultCallback.onException(nErrorCode, szMsg);
				}
			}
		});
	}
	
	/**
	 * Sends taskId and sourceId as decimal strings, with signing requested. When readVars has
	 * entries, the whole list is serialised by Gson into one JSON string under readVar; for
	 * example, a single entry becomes a one-element JSON array string. A null or empty list leaves
	 * readVar out.
	 */
	public static void commitTask(API.ResponseHandler<CommitTaskResult> handler, final long taskId, final long sourceId, final List<CommitTaskInfo.KeyValue> readVars) {
		
		API.UrlAPI<CommitTaskResult> api = new API.UrlAPI<CommitTaskResult>("coin", "commitTask.json", true) {
	
			@Override
			protected Map<String, String> buildArgs() {
				Map<String, String> params = super.buildArgs();
				if (params == null) {
					params = new HashMap<String, String>();
				}
				params.put("taskId", Long.toString(taskId));
				params.put("sourceId", Long.toString(sourceId));
				if(readVars != null && readVars.size() > 0) {
					params.put("readVar", new Gson().toJson(readVars));	
				}
				return params;
			}
	
			@Override
			public CommitTaskResult parseResponseJsonData(String dataString) {
				try {
					Gson gson = new Gson();
					CommitTaskResult tCommitTaskResult = gson.fromJson(dataString, CommitTaskResult.class);
					return tCommitTaskResult;
				} catch (Exception e) {
					LogHelper.printStackTrace(e);
					return null;
				}
			}
	
		};
		api.get(handler);
	}
	
	/**
	 * Sends sourceId, channel and type as decimal strings, and url as linkUrl only when it is
	 * non-empty. The body parses into one TaskShareResult, or into null when Gson throws.
	 */
	public static void commitShare(API.ResponseHandler<TaskShareResult> handler, final int sourceId, final int channel, final int type, final String url) {
		API.UrlAPI<TaskShareResult> api = new API.UrlAPI<TaskShareResult>("coin", "commitShare.json") {
			
			@Override
			protected Map<String, String> buildArgs(){
				Map<String, String> params = super.buildArgs();
				if (params == null) {
					params = new HashMap<String, String>();
				}
				params.put("sourceId", Integer.toString(sourceId));
				params.put("channel", Integer.toString(channel));
				params.put("type", Integer.toString(type));
				if(!TextUtils.isEmpty(url)){
					params.put("linkUrl", url);
				}
				return params;
			}
			 
			@Override
			public TaskShareResult parseResponseJsonData(String dataString) {
				try {
					Gson gson = new Gson();
					TaskShareResult tTaskShareResult = gson.fromJson(dataString, TaskShareResult.class);
					return tTaskShareResult;
				} catch (Exception e) {
					LogHelper.printStackTrace(e);
					return null;
				}
			}

		};
		api.get(handler);
	}
	/**
	 * A paged request whose module and method are chosen by the caller; only the parsing is
	 * customised.
	 */
	public static class PaginationBillListAPI extends API.PaginationUrlAPI<BillInfo> {
		public PaginationBillListAPI(String module, String method) {
			super(module, method);
		}
		@Override
		public PaginationData<BillInfo> parseResponseJsonData(String dataString) {
			try {
				Gson gson = new Gson();
				// The body must be a JSON object whose coinAccountLogList field is read as text
				// and handed to Gson as a List<BillInfo>. A missing field throws inside the try
				// and yields null. A null list from Gson also yields null, while an empty array
				// gives an empty page.
				JSONObject jsonObject = new JSONObject(dataString);
				String billListJson = jsonObject.getString("coinAccountLogList");
				List<BillInfo> billList = gson.fromJson(billListJson, (new TypeToken<List<BillInfo>>(){}).getType());
				if (billList != null) {
					return new PaginationData<BillInfo>(billList);
				} else {
					return null;
				}
			} catch (Exception e) {
				LogHelper.printStackTrace(e);
				return null;
			}
		}
	}
	
	
	/**
	 * Same callback handling as getTaskList but against task/getTaskList.json. The whole body is
	 * parsed in one Gson call as a List<TaskInfo>, and an empty body or a parse error returns null
	 * rather than throwing.
	 */
	public static void getNewTaskList(final StrongReference<DefaultCallback> strongReference) {
		if (strongReference == null) {
			return;
		}
		API.UrlAPI<List<TaskInfo>> api = new API.UrlAPI<List<TaskInfo>>("task", "getTaskList.json") {
			@Override
			public List<TaskInfo> parseResponseJsonData(String dataString) {
				if(!TextUtils.isEmpty(dataString)) {
					try {
						Gson gson = new Gson();
						List<TaskInfo> taskList = gson.fromJson(dataString, (new TypeToken<List<TaskInfo>>(){}).getType());
						return taskList;
					} catch (Exception e) {
						LogHelper.printStackTrace(e);
					}
				}
				return null;
			}
		};
		api.get(new API.ResponseHandler<List<TaskInfo>>() {

			@Override
			public void onSuccess(List<TaskInfo> result) {
				if (strongReference == null) {
					return;
				}
				DefaultCallback defaultCallback = strongReference.getAndClear();
				if (defaultCallback != null) {
					defaultCallback.onDataReceived(result);
				}
			}
			@Override
			public void onFailure(int nErrorCode, String szMsg) {
				if (strongReference == null) {
					return;
				}
				DefaultCallback defaultCallback = strongReference.getAndClear();
				if(defaultCallback != null) {
					defaultCallback.onException(nErrorCode, szMsg);
				}
			}
		});
	}
	/**
	 * Sends the taskId string unchanged and parses the body into one TaskResultInfo. An empty body
	 * or malformed JSON gives null.
	 */
	public static void getNewTaskInfo(final String taskId, final StrongReference<DefaultCallback> strongReference) {
		if (strongReference == null) {
			return;
		}
		API.UrlAPI<TaskResultInfo> api = new API.UrlAPI<TaskResultInfo>("task", "getUserTaskInfo.json") {
	
			@Override
			protected Map<String, String> buildArgs() {
				Map<String, String> params = super.buildArgs();
				if (params == null) {
					params = new HashMap<String, String>();
				}
				params.put("taskId", taskId);
				return params;
			}
	
			@Override
			public TaskResultInfo parseResponseJsonData(String dataString) {
				if(!TextUtils.isEmpty(dataString)) {
					try {
						Gson gson = new Gson();
						TaskResultInfo tTaskInfo = gson.fromJson(dataString,(new TypeToken<TaskResultInfo>(){}).getType());
						return tTaskInfo;
					} catch (Exception e) {
						LogHelper.printStackTrace(e);
					}
				}
				return null;
			}
	
		};
		api.get(new API.ResponseHandler<TaskResultInfo>() {

			@Override
			public void onSuccess(TaskResultInfo result) {
				if (strongReference == null) {
					return;
				}
				DefaultCallback defaultCallback = strongReference.getAndClear();
				if (defaultCallback != null) {
					defaultCallback.onDataReceived(result);
				}
			}
			@Override
			public void onFailure(int nErrorCode, String szMsg) {
				if (strongReference == null) {
					return;
				}
				DefaultCallback defaultCallback = strongReference.getAndClear();
				if(defaultCallback != null) {
					defaultCallback.onException(nErrorCode, szMsg);
				}
			}
		});
	}
	
	/**
	 * isShowCoinTask is sent as its decimal string, so 1 becomes "1". The body parses into one
	 * TaskStatusInfo, or null when it is empty or malformed.
	 */
	public static void getUserTaskStatus(final int isShowCoinTask,final StrongReference<DefaultCallback> strongReference) {
		if (strongReference == null) {
			return;
		}
		API.UrlAPI<TaskStatusInfo> api = new API.UrlAPI<TaskStatusInfo>("task", "getUserTaskStatus.json") {
	
			@Override
			protected Map<String, String> buildArgs() {
				Map<String, String> params = super.buildArgs();
				if (params == null) {
					params = new HashMap<String, String>();
				}
				params.put("isShowCoinTask", String.valueOf(isShowCoinTask));
				return params;
			}
	
			@Override
			public TaskStatusInfo parseResponseJsonData(String dataString) {
				if(!TextUtils.isEmpty(dataString)) {
					try {
						Gson gson = new Gson();
						TaskStatusInfo tTaskInfo = gson.fromJson(dataString,(new TypeToken<TaskStatusInfo>(){}).getType());
						return tTaskInfo;
					} catch (Exception e) {
						LogHelper.printStackTrace(e);
					}
				}
				return null;
			}
	
		};
		api.get(new API.ResponseHandler<TaskStatusInfo>() {

			@Override
			public void onSuccess(TaskStatusInfo result) {
				if (strongReference == null) {
					return;
				}
				DefaultCallback defaultCallback = strongReference.getAndClear();
				if (defaultCallback != null) {
					defaultCallback.onDataReceived(result);
				}
			}
			@Override
			public void onFailure(int nErrorCode, String szMsg) {
				if (strongReference == null) {
					return;
				}
				DefaultCallback defaultCallback = strongReference.getAndClear();
				if(defaultCallback != null) {
					defaultCallback.onException(nErrorCode, szMsg);
				}
			}
		});
	}

}

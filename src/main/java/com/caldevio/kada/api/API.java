/*
 * Picks server addresses from currentEnvType and defines the request classes the app's API calls
 * build on. The URL methods read currentEnvType on each call, while the static final URL fields
 * are fixed when the class loads. In the online environment BASE_URL prefers an address from the
 * IP list service. UrlAPI adds a per-user cache path and an offline failure; ApiRequest turns
 * module/path calls into POSTs whose data passes through parseData, parse and parseResponse, and
 * moves some callbacks to the main thread. ModelRequest and PaginationUrlAPI parse lists into the
 * type a subclass names.
 */
package com.caldevio.kada.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.base.BaseHttpResponseHandler;
import com.caldevio.kada.api.base.BaseUrlApi;
import com.caldevio.kada.api.base.CachedBaseJsonHttpResponseHandler;
import com.caldevio.kada.api.iplist.IpListManager;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Md5Util;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

public class API {
	/**
	 * Environment codes compared against currentEnvType; values outside 1 to 5 get the online URL
	 * from BASE_URL and baseHostUrl.
	 */
	public static final int ENV_ONLINE = 1;
	public static final int ENV_PRE = 2;
	public static final int ENV_TEST = 3;
	public static final int ENV_TEST_62 = 4;
	public static final int ENV_TEST_63_28080 = 5;
	
	public static final String URL_APP = "https://www.picturebook.example/app";

	/**
	 * True for every env type except ENV_TEST, unknown values included.
	 */
	public static boolean isOnlineOrPre() {
		return currentEnvType != ENV_TEST;
	}
	
	public static boolean isOnline() {
		return currentEnvType == ENV_ONLINE;
	}

	/**
	 * Not final: the URL methods follow later changes, but static final fields built from them
	 * keep the value seen during class initialization; it is declared before CP_DETAIL_URL and
	 * AUDIO_FORM_URL, whose initializers read it.
	 */
	public static int currentEnvType = AppUtils.getInteger(R.integer.current_env_type, ENV_ONLINE);

	public static final String SCHEME_ONLINE = AppUtils.getString(R.string.online_env_scheme, "https");
	public static final String HOST_ONLINE = AppUtils.getString(R.string.online_env_host, "service.picturebook.example");

	public static final String SCHEME_PRE = AppUtils.getString(R.string.pre_env_scheme, "http");
	public static final String HOST_PRE = AppUtils.getString(R.string.pre_env_host, "pre2.service.picturebook.example");

	public static final String SCHEME_TEST = AppUtils.getString(R.string.test_env_scheme, "http");
	public static final String HOST_TEST = AppUtils.getString(R.string.test_env_host, "10.0.10.61");

	public static final String HOST_CDN = AppUtils.getString(R.string.cdn_host, "cdn.picturebook.example");
	public static final String HOST_MOM = AppUtils.getString(R.string.online_mom_host, "mom.picturebook.example");
	public static final String HOST_MOM_DAILY = AppUtils.getString(R.string.test_mom_host, "daily-mom.picturebook.example");

	private static final String BASE_URL_ONLINE = SCHEME_ONLINE + "://" + HOST_ONLINE + "/";
	private static final String BASE_URL_PRE = SCHEME_PRE + "://" + HOST_PRE + "/";
	private static final String BASE_URL_TEST = SCHEME_TEST + "://" + HOST_TEST + "/";
	private static final String BASE_URL_TEST_62 = "http://10.0.10.62/";
	private static final String BASE_URL_TEST_63_28080 = "http://10.0.10.63:28080/";

	/**
	 * Looked up by name from the service proxy when the class loads; BASE_URL uses it only in the
	 * online environment.
	 */
	private static IpListManager ipListManager = (IpListManager) ServiceProxyFactory.getProxy().getService("ip_list_manager");

	public static String BASE_URL() {
		if (currentEnvType == ENV_ONLINE) {
			String availableIp = ipListManager.getAvailableIp();
			if (!StringUtil.isEmpty(availableIp)) {
				return SCHEME_ONLINE + "://" + availableIp + "/";
			} else {
				return BASE_URL_ONLINE;
			}
		} else if (currentEnvType == ENV_PRE) {
			return BASE_URL_PRE;
		} else if (currentEnvType == ENV_TEST) {
			return BASE_URL_TEST;
		} else if (currentEnvType == ENV_TEST_62) {
			return BASE_URL_TEST_62;
		} else if (currentEnvType == ENV_TEST_63_28080) {
			return BASE_URL_TEST_63_28080;
		} else {
			return BASE_URL_ONLINE;
		}
	}

	/**
	 * A host name only for online and pre; every other type, ENV_TEST included, gets null.
	 */
	public static String getHost() {
		if (currentEnvType == ENV_ONLINE) {
			return HOST_ONLINE;
		} else if (currentEnvType == ENV_PRE) {
			return HOST_PRE;
		} else if (currentEnvType == ENV_TEST_62) {
			return null;
		} else if (currentEnvType == ENV_TEST_63_28080) {
			return null;
		}
		return null;
	}

	/**
	 * Like BASE_URL but never consults the IP list; ENV_TEST_62, ENV_TEST_63_28080 and unknown
	 * types get the online URL.
	 */
	public static String baseHostUrl() {
		if (currentEnvType == ENV_ONLINE) {
			return BASE_URL_ONLINE;
		} else if (currentEnvType == ENV_PRE) {
			return BASE_URL_PRE;
		} else if (currentEnvType == ENV_TEST) {
			return BASE_URL_TEST;
		} else {
			return BASE_URL_ONLINE;
		}
	}

	/**
	 * Only ENV_TEST gets the daily host. It reads MON_URL and DAILY_MON_URL, so a static
	 * initializer calling it must come after their declarations, as CP_DETAIL_URL does.
	 */
	public static String BASE_MON_URL() {
		if (currentEnvType == ENV_TEST) {
			return DAILY_MON_URL;
		} else if (currentEnvType == ENV_PRE) {
			return MON_URL;
		} else {
			return MON_URL;
		}
	}

	public static final String CDN_URL = "https://" + HOST_CDN + "/";
	public static final String CDN_ASSETS = CDN_URL + "assets/";
	public static final String MON_URL = "https://" + HOST_MOM + "/";
	public static final String DAILY_MON_URL = "https://" + HOST_MOM_DAILY + "/";
	public static final String BOOK_SINGLE_SHARE_URL = "https://" + HOST_MOM + "/reader/cover.htm?bookId=";
	public static final String STORY_SINGLE_SHARE_URL = "https://" + HOST_MOM + "/reader/cover.htm?storyId=";
	public static final String URL_ORG_HOME_SHARE = "https://www.picturebook.example/reader/cover.htm?orgId="; // 出版社主页分享
	/**
	 * This and the next three page methods give a page on HOST_TEST for ENV_TEST and the same CDN
	 * page for pre and online.
	 */
	public static final String BOOK_COLLECTION_SHARE_URL() {
		if (currentEnvType == ENV_TEST) {
			return "http://" + HOST_TEST + "/h5/#/book-collect-info?cid=";
		} else if (currentEnvType == ENV_PRE) {
			return "https://" + HOST_CDN + "/frontend/index.html#/book-collect-info?cid=";
		} else {
			return "https://" + HOST_CDN + "/frontend/index.html#/book-collect-info?cid=";
		}
	}
	public static final String STORY_COLLECTION_SHARE_URL() {
		if (currentEnvType == ENV_TEST) {
			return "http://" + HOST_TEST + "/h5/#/collect-detail/";
		} else if (currentEnvType == ENV_PRE) {
			return "https://" + HOST_CDN + "/frontend/index.html#/collect-detail/";
		} else {
			return "https://" + HOST_CDN + "/frontend/index.html#/collect-detail/";
		}
	}
	/**
	 * Computed once at class load from BASE_MON_URL(), so it keeps the host of the environment in
	 * effect then.
	 */
	public static final String CP_DETAIL_URL = BASE_MON_URL() + "rank/list.htm?orgId=";
	public static final String BOOK_CARTOON_DETAIL_URL() {
		if (currentEnvType == ENV_TEST) {
			return "http://" + HOST_TEST + "/h5/#/book-info?orgId=";
		} else if (currentEnvType == ENV_PRE) {
			return "https://" + HOST_CDN + "/frontend/index.html?v=20181128#/book-info?orgId=";
		} else {
			return "https://" + HOST_CDN + "/frontend/index.html?v=20181128#/book-info?orgId=";
		}
	}
	public static final String STORY_ORG_DETAIL() {
		if (currentEnvType == ENV_TEST) {
			return "http://" + HOST_TEST + "/h5/#/author-detail/";
		} else if (currentEnvType == ENV_PRE) {
			return "https://" + HOST_CDN + "/frontend/index.html?v=20181128#/author-detail/";
		} else {
			return "https://" + HOST_CDN + "/frontend/index.html?v=20181128#/author-detail/";
		}
	}

	public static final String USER_PRIVACY_URL = "https://h5.picturebook.example/pages/app-papers/privacypolicy/normal.html";
	public static final String USER_PROTOCOL_URL = "https://h5.picturebook.example/pages/app-papers/userprotocol/normal.html";

	/**
	 * HashMap whose plain get and put just delegate; the overloads taking a boolean behave exactly
	 * like them.
	 */
	public static class ParamsMap<K, V> extends HashMap<K, V> {
		@Override
		public V put(K key, V value) {
			return super.put(key, value);
		}

		@Override
		public V get(Object key) {
			return super.get(key);
		}

		// 无签名补丁
		public V get(Object key, boolean noSignName) {
			return super.get(key);
		}

		public V put(K key, V value, boolean notSignature) {
			return super.put(key, value);
		}
	}

	public interface ResponseHandler<T> {
		public void onSuccess(T response);

		public void onFailure(int errorCode, String message);
	}

	/**
	 * Adds a hook for a response read from the cache; ApiRequest.wrapCallback builds one of these.
	 */
	public interface CachedResponseHandler<T> extends ResponseHandler<T> {
		public void onFirstLoadFromCache(T response);
	}

	/**
	 * Failure variant that also carries data of type T.
	 */
	public interface ResponseDataHandler<T> extends ResponseHandler<T> {
		void onFailure(int statusCode, String message, T data);
	}
	
	/**
	 * Pagination variant of UrlAPI: the data becomes a PaginationData of the item type named by
	 * the subclass.
	 */
	public static class PaginationUrlAPI<T extends BaseModel> extends UrlAPI<PaginationData<T>> {

		public PaginationUrlAPI(String url, String httpMethodTag) {
			super(url, httpMethodTag);
		}

		public PaginationUrlAPI(String url, String httpMethodTag, boolean needCache) {
			super(url, httpMethodTag, needCache);
		}

		public PaginationUrlAPI(String url, String httpMethodTag, String dirInTemp, boolean needCache) {
			super(url, httpMethodTag, dirInTemp, needCache);
		}

		@Override
		public PaginationData<T> parseResponseJsonData(String jsonData) {
			// The type is read from the direct superclass, so only a class declared straight as X
			// extends PaginationUrlAPI<Y> yields Y; other hierarchies give another first argument
			// or fail the cast.
			PaginationData<T> data = new PaginationData<T>();
			// T is the type argument that a subclass gives, as in X extends PaginationUrlAPI<BillInfo>.
			data.parse(jsonData, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
			return data;
		}

	}

	/**
	 * Base for the app's URL requests: caches per user under a hashed file name, reports code 6000
	 * when offline, and can upload files.
	 */
	public static class UrlAPI<T> extends BaseUrlApi<T> {

		public UrlAPI() {
			super();
		}

		public UrlAPI(String url, String httpMethodTag) {
			super(url, httpMethodTag);
		}

		public UrlAPI(String url, String httpMethodTag, boolean needCache) {
			super(url, httpMethodTag, needCache);
		}

		public UrlAPI(String url, String httpMethodTag, String dirInTemp, boolean needCache) {
			super(url, httpMethodTag, dirInTemp, needCache);
		}

		@Override
		protected String generateCacheFilePath(String url, RequestParams params) {
			
			// The user id becomes a subdirectory so users keep separate cached responses; with no
			// id the file sits directly in the cache root.
			String userId = UserService.getInstance().getCurrentUserId();
			String userDir = "";
			if(!TextUtils.isEmpty(userId)) {
				userDir = userId + File.separator;
			}
			
			try {
				if(API.isOnline()) {
					String urlHost = Uri.parse(url).getHost();
					String realHost = API.getHost();

					// Requests sent to a raw IP share the cache of the real host
					if(StringUtil.isIp(urlHost) && !StringUtil.isEmpty(realHost)) {
						// replace swaps every occurrence of the IP text in the URL.
						url = url.replace(urlHost, API.getHost());
					}
				}
			} catch (Throwable e) {
				LogHelper.printStackTrace(e);
			}
			
			// The name is the MD5 of the URL plus the params' string form, so the same call with
			// other parameters gets its own file.
			String filePath = Dirs.getRequestCachePath() + File.separator + userDir + Md5Util.getStringMD5(url + params.toString());
			
			return filePath;
		}

		@Override
		protected void handleNetworkNoReachable(BaseHttpResponseHandler<com.caldevio.kada.api.ResponseData> httpResponseHandler) {
			if (httpResponseHandler != null) {
				httpResponseHandler.onFailure(6000, null, new Exception("网络异常,请检查网络"), null, null);
			}
		}

		@Override
		protected void handleNetworkNoReachable(ResponseHandler<T> responseHandler) {
			if (responseHandler != null) {
				responseHandler.onFailure(6000, "网络异常,请检查网络");
			}
		}
		
		/**
		 * Sends each buildArgs entry as a file part, reading the map value as a path.
		 */
		public void uploadFile(final ResponseHandler<T> responseHandler) {
			CachedBaseJsonHttpResponseHandler<com.caldevio.kada.api.ResponseData> httpResponseHandler = createJsonHttpResponseHandler(responseHandler);
			// A new upload cancels one still running on this object.
			if (mRequestHandle != null) {
				mRequestHandle.cancel(false);
			}

			String url = buildQueryUrl();
			RequestParams params = new RequestParams();
			Map<String, String> fileMap = buildArgs();
			if (fileMap != null && fileMap.size() > 0) {
				for (String key : fileMap.keySet()) {
					String value = fileMap.get(key);
					File file = new File(value);
					// Missing files are skipped silently, each file is sent as image/jpeg whatever
					// its contents, and an open failure is only logged.
					if (file.exists()) {
						try {
							params.put(key, new File(value), "image/jpeg");
						} catch (FileNotFoundException e) {
							LogHelper.printStackTrace(e);
						}
					}

				}
			}

			// Also false for a null handler. The cache load starts before the reachability check,
			// so it happens even when the call then fails with 6000.
			if (httpResponseHandler instanceof CachedBaseJsonHttpResponseHandler<?>) {
				String cacheFilePath = needCache ? generateCacheFilePath(url, params) : null;
				((CachedBaseJsonHttpResponseHandler<?>) httpResponseHandler).setCacheFilePath(cacheFilePath);
				((CachedBaseJsonHttpResponseHandler<?>) httpResponseHandler).loadFromCache();
			}

			if (!NetworkUtils.isReachable()) {
				handleNetworkNoReachable(httpResponseHandler);
			} else {

				// The upload goes out unsigned, as a POST on the application context.
				setSignature(false);

				Context context = KaDaApplication.applicationContext();
				mRequestHandle = mHttpClient.post(context, url, params, httpResponseHandler);
			}
		}
	}


	/**
	 * Callback of the requests below: onSuccess gets the parsed data, onFailure the code and message.
	 */
	public interface ResponseCallback<T> extends ResponseHandler<T> {
	}

	/**
	 * A callback that also receives the cached copy of a cacheable request, through deliver.
	 */
	public interface ObjectCallback<T> extends ResponseCallback<T> {
		void deliver(T cache);
	}

	/**
	 * Adds nothing to ResponseCallback.
	 */
	public interface Callback<T> extends ResponseCallback<T> {
	}

	/**
	 * A request that can be sent once its parameters are set, and cancelled.
	 */
	public interface Request<T> {
		void enqueue(ResponseCallback<T> callback);

		void cancel();
	}

	/**
	 * One call to module/path under getBaseUrl(), sent as a POST of getParams(). The data of the
	 * envelope is turned into T by parseData, which by default goes to parse and then to
	 * parseResponse; a subclass overrides whichever one it needs. Without an override the data
	 * text itself is delivered.
	 */
	public static class ApiRequest<T> extends UrlAPI<T> implements Request<T> {
		/**
		 * volatile because execute may read these on another thread than the one that set them,
		 * e.g. the main-thread run of enqueueLater.
		 */
		private volatile boolean requireLogin = false;
		private volatile boolean showLoading = false;

		public ApiRequest() {
			this(null, null);
		}

		public ApiRequest(String module, String path) {
			this(module, path, false);
		}

		public ApiRequest(String module, String path, boolean useCache) {
			this(module, path, useCache, false);
		}

		/**
		 * With sync the call blocks the calling thread (never the main thread) until the callback
		 * has run.
		 */
		public ApiRequest(String module, String path, boolean useCache, boolean sync) {
			// The third argument goes to the base's three-argument constructor; setNeedCache runs
			// after it, so useCache decides caching.
			super(module, path, sync);
			setNeedCache(useCache);
		}

		/**
		 * Subclasses return the request arguments; null means none.
		 */
		protected Map<String, String> getParams() {
			return null;
		}

		@Override
		protected Map<String, String> buildArgs() {
			return getParams();
		}

		/**
		 * The full URL of the call. Called from the constructor.
		 */
		protected String getUrl() {
			return super.buildQueryUrl();
		}

		@Override
		protected String buildQueryUrl() {
			return getUrl();
		}

		/**
		 * parseResponseJsonData calls this, which calls parse, which calls parseResponse; the
		 * default returns the text, so T is String unless a subclass overrides a step.
		 */
		public T parseData(String jsonData) {
			return parse(jsonData);
		}

		@SuppressWarnings("unchecked")
		public T parse(String response) {
			return (T) parseResponse(response);
		}

		public Object parseResponse(String text) {
			return text;
		}

		@Override
		public T parseResponseJsonData(String data) {
			return parseData(data);
		}

		/**
		 * setCacheable and setCacheEnabled are aliases of this.
		 */
		public ApiRequest<T> setUseCache(boolean useCache) {
			setNeedCache(useCache);
			return this;
		}

		public ApiRequest<T> setCacheable(boolean cacheable) {
			return setUseCache(cacheable);
		}

		public ApiRequest<T> setCacheEnabled(boolean enabled) {
			return setUseCache(enabled);
		}

		/**
		 * With true, the call is not sent while no user is logged in; the callback gets 401.
		 */
		public ApiRequest<T> setRequireLogin(boolean requireLogin) {
			this.requireLogin = requireLogin;
			return this;
		}

		/**
		 * Marks a call whose screen shows its own loading state while it runs; isShowLoading tells
		 * the callback's owner.
		 */
		public ApiRequest<T> setShowLoading(boolean showLoading) {
			this.showLoading = showLoading;
			return this;
		}

		public boolean isShowLoading() {
			return showLoading;
		}

		public void execute(ResponseCallback<T> callback) {
			// With requireLogin and no login, the callback gets 401 at once on the calling thread
			// and nothing is sent; a null callback is allowed.
			if (requireLogin && !UserService.getInstance().isLogining()) {
				if (callback != null) {
					callback.onFailure(401, "请先登录");
				}
				return;
			}
			post(wrapCallback(callback));
		}

		@Override
		public void enqueue(ResponseCallback<T> callback) {
			execute(callback);
		}

		public void send(ResponseCallback<T> callback) {
			execute(callback);
		}

		/**
		 * Sends the call after the messages already queued on the main thread.
		 */
		public void enqueueLater(final ResponseCallback<T> callback) {
			KaDaApplication.mainLooperHandler().post(new Runnable() {
				@Override
				public void run() {
					execute(callback);
				}
			});
		}

		/**
		 * ObjectCallback (deliver) and ApiRequests.ListDataCallback (onCache) also get the cached
		 * copy, on the main thread; a screen's ApiRequests.RequestCallback gets its answer there as well.
		 */
		private ResponseHandler<T> wrapCallback(final ResponseCallback<T> callback) {
			// Other callbacks, null included, pass through unwrapped, so their methods run on
			// whatever thread the base request uses.
			if (!(callback instanceof ObjectCallback) && !(callback instanceof ApiRequests.RequestCallback)) {
				return callback;
			}
			return new CachedResponseHandler<T>() {
				@Override
				public void onFirstLoadFromCache(final T response) {
					// The cache is read on a worker thread; the callback gets it on the main thread.
					KaDaApplication.mainLooperHandler().post(new Runnable() {
						@Override
						public void run() {
							// ObjectCallback is checked first, so a callback that is also a
							// ListDataCallback gets only deliver; a RequestCallback that is
							// neither gets no cached copy.
							if (callback instanceof ObjectCallback) {
								((ObjectCallback<T>) callback).deliver(response);
							} else if (callback instanceof ApiRequests.ListDataCallback) {
								((ApiRequests.ListDataCallback<T>) callback).onCache(response);
							}
						}
					});
				}

				@Override
				public void onSuccess(final T response) {
					// An ObjectCallback that isn't a RequestCallback is called directly on the
					// delivering thread.
					if (!(callback instanceof ApiRequests.RequestCallback)) {
						callback.onSuccess(response);
						return;
					}
					// A screen fills its views (rows, pages) in the callback, so it gets the answer on the main thread too.
					KaDaApplication.mainLooperHandler().post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(response);
						}
					});
				}

				@Override
				public void onFailure(final int code, final String message) {
					// Failures follow the same thread rule as onSuccess.
					if (!(callback instanceof ApiRequests.RequestCallback)) {
						callback.onFailure(code, message);
						return;
					}
					KaDaApplication.mainLooperHandler().post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(code, message);
						}
					});
				}
			};
		}
	}

	/**
	 * A paged list request: the data is a JSON array that parseModel turns into a ResultList.
	 * setParams gives the query (filters, paging) of the next call.
	 */
	public static class ModelRequest<T> extends ApiRequest<ResultList<T>> {
		/**
		 * Query given by the caller; getParams copies it into a fresh map, so the caller's map is
		 * left unchanged.
		 */
		private Map<String, String> mParams;

		public ModelRequest(String module, String path) {
			super(module, path);
		}

		public ModelRequest(String module, String path, boolean useCache) {
			super(module, path, useCache);
		}

		public ModelRequest<T> setParams(Map<String, String> params) {
			mParams = params;
			return this;
		}

		private int mPageNumber;
		private int mPageSize;

		/**
		 * Pages count from 1; a page number of 0 sends no paging parameters.
		 */
		public ModelRequest<T> setPage(int pageNumber, int pageSize) {
			mPageNumber = pageNumber;
			mPageSize = pageSize;
			return this;
		}

		/**
		 * Builds a new map on each call: the caller's params first, then paging, which overrides
		 * same-named keys. For example, setPage(2, 20) adds pagingNumber 2 and pagingSize 20,
		 * while setPage(0, 20) or a negative page adds neither.
		 */
		@Override
		protected Map<String, String> getParams() {
			Map<String, String> params = new HashMap<String, String>();
			if (mParams != null) {
				params.putAll(mParams);
			}
			if (mPageNumber > 0) {
				params.put("pagingNumber", String.valueOf(mPageNumber));
				params.put("pagingSize", String.valueOf(mPageSize));
			}
			return params;
		}

		@Override
		public Object parseResponse(String json) {
			return parseModel(json);
		}

		/**
		 * Same rule as PaginationUrlAPI: the first type argument of the direct superclass is the
		 * item type.
		 */
		public ResultList<T> parseModel(String json) {
			ResultList<T> result = new ResultList<T>();
			// T is the type argument that a subclass gives, as in X extends ModelRequest<OrganizationInfo>.
			result.parseItems(json, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
			return result;
		}
	}

	public static final String READING_BILL() {
       return AppUtils.getString(R.string.reading_report, "https://h5.picturebook.example/n/reading-report/index.html#/today");
	}

	/**
	 * A relative path; ENV_TEST reads it under test/.
	 */
	public static String MORE_CATEGORY_URL() {
		if (currentEnvType == ENV_TEST) {
			return "test/category.json";
		} else if (currentEnvType == ENV_PRE) {
			return "category.json";
		} else {
			return "category.json";
		}
	}

	/**
	 * Built from BASE_URL on every call, so online it may carry an address from the IP list.
	 */
	public static final String WEIXIN_LOGIN_URL() {
		return BASE_URL() + "weixin/login.json";
	}

	/**
	 * Test uses the daily host; pre and online share one CDN page. READING_MODEL_URL follows the
	 * same pattern.
	 */
	public static final String SUBMISSION_URL() {//书单投稿
		if (currentEnvType == ENV_TEST) {
			return "https://" + HOST_MOM_DAILY + "/h5/#/submission";
		} else if (currentEnvType == ENV_PRE) {
			return "https://" + HOST_CDN + "/frontend/index.html?v=20181128#/submission";
		} else {
			return "https://" + HOST_CDN + "/frontend/index.html?v=20181128#/submission";
		}
	}
	public static final String READING_MODEL_URL() {//阅读模型介绍
		if (currentEnvType == ENV_TEST) {
			return "https://" + HOST_MOM_DAILY + "/h5/#/five-areas-introduction";
		} else if (currentEnvType == ENV_PRE) {
			return "https://" + HOST_CDN + "/frontend/index.html?v=20181128#/five-areas-introduction";
		} else {
			return "https://" + HOST_CDN + "/frontend/index.html?v=20181128#/five-areas-introduction";
		}
	}

	/**
	 * Test uses a fixed literal address rather than HOST_TEST, so changing the test host resource
	 * doesn't move it; URL_CUSTOM and URL_REPORT do the same.
	 */
	public static final String EXCHANGE_CENTER_URL() {
		if (currentEnvType == ENV_TEST) {
			return "http://10.0.10.61/h5/#/exchange/validate";
		} else if (currentEnvType == ENV_PRE) {
			return "https://" + HOST_CDN + "/frontend/index.html?v=20181128#/exchange/validate";
		} else {
			return "https://" + HOST_CDN + "/frontend/index.html?v=20181128#/exchange/validate";
		}
	}

	public static final String URL_CUSTOM() {
		if (currentEnvType == ENV_TEST) {
			return "http://10.0.10.61/mall/question.html";
		} else if (currentEnvType == ENV_PRE) {
			return "https://www.picturebook.example/mall/question.html";
		} else {
			return "https://www.picturebook.example/mall/question.html";
		}
	}

	/**
	 * Unlike most methods here, pre and online give different pages.
	 */
	public static final String URL_REPORT() {//举报
		if (currentEnvType == ENV_TEST) {
			return "http://10.0.10.61/feedback.html?type=inform";
		} else if (currentEnvType == ENV_PRE) {
			return "http://mom1.picturebook.example/feedback/feedback.htm?type=inform";
		} else {
			return "https://mom.picturebook.example/feedback/feedback.htm?type=inform";
		}
	}

	/**
	 * Each environment has its own string resource id, with the literal passed as the second
	 * argument to AppUtils.getString.
	 */
	public static final String URL_BOOK_COLLECTION_INTRODUCTION() {
		if (currentEnvType == ENV_PRE) {
			return AppUtils.getString(R.string.book_collect_intro_pre, "https://h5.picturebook.example/staging/h5-macqueen/collect-intro.html#/book?");
		} else if (currentEnvType == ENV_TEST) {
			return AppUtils.getString(R.string.book_collect_intro_test, "http://10.0.10.63:38890/h5-macqueen/collect-intro.html#/book?");
		} else {
			return AppUtils.getString(R.string.book_collect_intro_online, "https://h5.picturebook.example/n/h5-macqueen/collect-intro.html#/book?");
		}
	}
	public static final String URL_STORY_COLLECTION_INTRODUCTION() {
		if (currentEnvType == ENV_PRE) {
			return AppUtils.getString(R.string.story_collect_intro_pre, "https://h5.picturebook.example/staging/h5-macqueen/collect-intro.html#/story?");
		} else if (currentEnvType == ENV_TEST) {
			return AppUtils.getString(R.string.story_collect_intro_test, "http://10.0.10.63:38890/h5-macqueen/collect-intro.html#/story?");
		} else {
			return AppUtils.getString(R.string.story_collect_intro_online, "https://h5.picturebook.example/n/h5-macqueen/collect-intro.html#/story?");
		}
	}

	public static final String URL_RED_PACKAGE_RULE() {
			if(currentEnvType == ENV_TEST){
				return "http://cdn.picturebook.example/frontend/red-envelope/test/index.html#/act-rules";
			}
			else if(currentEnvType == ENV_PRE){
				return "http://cdn.picturebook.example/frontend/red-envelope/staging/index.html#/act-rules";
			}else {
				return "https://h5.picturebook.example/production/red-envelope-act/v1.0.0/index.html#/act-rules";
			}
		}


	/**
	 * Both build on BASE_MON_URL per call; the fields below that call them fix the result at class
	 * load.
	 */
	public static final String RECORD_JOIN_GAME() {
		return BASE_MON_URL() + "activity/audio.htm#/form/";
	}
	public static final String RECORD_SHARE() {
		return BASE_MON_URL() + "activity/audio.htm#/user-work-detail/";
	}
	
	
	/**
	 * Field forms of earlier URLs; AUDIO_FORM_URL and MOM_STORY_COVER_URL_PLACEHOLDER are
	 * evaluated once, during class initialization.
	 */
	public static final String CDN_ASSETS_URL = CDN_ASSETS;
	public static final String RANK_LIST_URL = CP_DETAIL_URL;
	public static final String AUDIO_FORM_URL = RECORD_JOIN_GAME();
	public static final String MOM_STORY_COVER_URL_PLACEHOLDER = RECORD_SHARE();
	public static final String FEEDBACK_ADD_URL = MON_URL + "feedback/feedback.htm";

	/**
	 * Built from BASE_URL on every call, like WEIXIN_LOGIN_URL.
	 */
	public static final String OSS_CALLBACK() {
		return BASE_URL() + "activity/mCallback.json";
	}


}

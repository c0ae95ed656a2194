/*
 * Application object that sets up process-wide services at startup and offers static helpers to
 * the rest of the app. onCreate resolves a device identifier, sets a screen-size flag, reads the
 * version name, loads a click sound, starts the request queue and image loader, installs the push
 * notification click handler and then the crash handler. Static state is shared across the
 * process: IMEI and APP_VERSION stay unset until onCreate runs, the sound pool and sound id are
 * used by the click listener wrappers, and only one progress dialog is tracked at a time. The
 * cache-path helpers all build a subdirectory under the same cache root, and getImageLoader builds
 * its own request queue the first time it is called.
 */
package com.caldevio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.ApplicationController;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.cache.BitmapImageCache;
import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.misc.NetUtils;
import com.android.volley.misc.Utils;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HurlStack;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.CrashHandler;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.NetworkUtils;
import com.caldevio.utils.ScreenUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KaDaApplication extends ApplicationController {

	public static final String TAG = "KaDaApplication";

	public static final String CACHE_DIR_IMAGE = "images";
	public static final String CACHE_DIR_TEMP = "tmp";
	public static final String CACHE_DIR_BOOKS = "books";
	public static final String CACHE_DIR_MAIN = "main";
	public static final String CACHE_DIR_SCREENSHOT = "screenshot";
	public static final String CACHE_DIR_LISTEN = "storys";
	public static final String CACHE_DIR_HONORS = "honors";
	public static final String CACHE_DIR_USER = "user";
	public static final String CACHE_DIR_PUSH = "push";
	public static final String CACHE_DIR_SEARCH = "search";
	public static final String CACHE_DIR_DAILY = "daily";
	/**
	 * Filled from getVersion in onCreate, so it is null until then.
	 */
	public static  String APP_VERSION ;
	private SimpleImageLoader mImageLoader;

	/**
	 * Empty until onCreate, which sets it to the telephony device id or, when that is null or
	 * empty, to the value from getUUID.
	 */
	public static String IMEI="";
	public static boolean isTest=false;
	//初始化消息推送
	private PushAgent mPushAgent;

	/**
	 * This one list instance is kept for the object's lifetime, so a reference taken from the
	 * getter sees later updates made through the setter.
	 */
	private List<StoryInfo> storyInfoList = new ArrayList<StoryInfo>();
	private List<Bitmap> bitmapList;//存放图书列表截图Bitmap
	public List<StoryInfo> getStoryInfoList() {
		return storyInfoList;
	}

	/**
	 * Copies the contents instead of keeping the argument; the list is cleared before addAll, so a
	 * null argument leaves it empty and then throws.
	 */
	public void setStoryInfoList(List<StoryInfo> storyInfoList) {
		this.storyInfoList.clear();
		this.storyInfoList.addAll(storyInfoList);
	}
	/**
	 * True when ScreenUtil reports a height of at least 1024; for example 1280 gives true and 800
	 * gives false.
	 */
	private boolean useBigImage;
	public boolean getUseBigImage() {
		return useBigImage;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = phone.getDeviceId();
		if (IMEI == null || IMEI.equals("")) {
			IMEI = getUUID();
		}
		useBigImage = ScreenUtil.getScreenHeight(this)>=1024;
		
		Log.d("screenHeight", ScreenUtil.getScreenHeight(this)+"  "+ScreenUtil.getScreenWidth(this));
		APP_VERSION = getVersion();
		// Kept in a static field so the static listener classes at the end of the class can play
		// the sound without an instance.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		music = sp.load(this, R.raw.pop, 1); //把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
		// Runs after the sound is loaded and before push setup; it starts the request queue and
		// configures the shared ImageLoader.
		init();
		initPush();
		
		// Installed last, after the other services are initialised.
		CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
	}
	
	   /**
	    * Turns off notification merging and registers a click handler that always opens
	    * RedirectActivity in a new task, with extras describing the app's state.
	    */
	   private void initPush() {
	        mPushAgent = PushAgent.getInstance(this);
	        PushAgent.getInstance(this).setMergeNotificaiton(false);
	        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
	            @Override
	            public void launchApp(Context context, UMessage msg) {
	            	ActivityManager manager = ((ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE));
	            	List<RunningTaskInfo> task=manager.getRunningTasks(1); 
	            	// Class name of the top activity of the most recent task, if any, passed on so
	            	// RedirectActivity knows what was showing.
	            	String runningActivity=task.isEmpty() ? null : task.get(0).topActivity.getClassName();
	            	
	            	  // Hard-coded package name compared with the package of each running task's
	            	  // top and base activity.
	            	  String MY_PKG_NAME = "com.caldevio.kada";
	            	  boolean isAppRunning = false;
	            	  // Looks at up to 100 recent tasks; a match on either the top or the base
	            	  // activity counts as the app running.
	            	  List<RunningTaskInfo> list = manager.getRunningTasks(100);
	            	  for(RunningTaskInfo info : list) {
	            	   if(info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
	            	    isAppRunning = true;
	            	    break;
	            	   }
	            	  }
	            	// An absent extras map or a missing redirect_uri key leaves the intent without
	            	// data, so RedirectActivity gets only the extras.
	            	String type_id=msg.extra == null ? null : msg.extra.get("redirect_uri");
	                Intent intent = new Intent(context,RedirectActivity.class);
	            	if (type_id != null) {
            	    Uri URL = Uri.parse(type_id);
	            	intent.setData(URL);
	            	}
	                
	                // The context given here is not necessarily an Activity, and starting an
	                // activity from a non-Activity context needs this flag.
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.putExtra("flag",2);//1:聊天通知 2：推送消息
	                intent.putExtra("runningActivity",runningActivity);
	                intent.putExtra("isAppRunning",isAppRunning);//当前应用是否运行,true,运行；false:不运行
	                context.startActivity(intent);
	            }
	        };
	        //使用自定义的NotificationHandler处理消息通知
	        mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}
	/**
	 * Returns the stored reference, not a copy; null until setBitmapList is called.
	 */
	public List<Bitmap> getBitmapList() {
		return bitmapList;
	}

	public void setBitmapList(List<Bitmap> bitmapList) {
		this.bitmapList = bitmapList;
	}


	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024;

	/**
	 * The base controller keeps the single application instance, and this cast assumes it is this
	 * subclass.
	 */
	public static synchronized KaDaApplication getInstance() {
		return (KaDaApplication) ApplicationController.getInstance();
	}

	void init() {

		getRequestQueue();
		initImageLoader(this);
	}

	/**
	 * Configures the global ImageLoader: memory-cached bitmaps are limited to 480x800, three
	 * loader threads run below normal priority, and LIFO order loads the most recently requested
	 * images first. The explicit disk cache comes from createDiskCache in the "kada/Cache"
	 * directory with the same 50 MB and 200 file limits.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "kada/Cache");
		Log.e("cacheDir",cacheDir.getPath());
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				// default = device screen dimensions
				.threadPoolSize(3)
				// default
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// default
				.diskCacheSize(50 * 1024 * 1024)
				// 50 Mb
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(200)
				.diskCache(createDiskCache(cacheDir))
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Uses a size- and count-limited LRU cache of 52,428,800 bytes (50 * 1024 * 1024) and 200
	 * files. If its constructor throws, it falls back to an unbounded cache in the same directory,
	 * so image loading still has a disk cache.
	 */
	private static DiskCache createDiskCache(File cacheDir) {
		try {
			return new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 200);
		} catch (Exception e) {
			e.printStackTrace();
			return new UnlimitedDiskCache(cacheDir);
		}
	}

	/**
	 * Built lazily on first call and then reused. It has its own started RequestQueue with a disk
	 * cache in the images directory, separate from the queue from getRequestQueue. HurlStack is
	 * used on Honeycomb and later; older releases use HttpClientStack with the app's user agent.
	 */
	public SimpleImageLoader getImageLoader() {
		if (mImageLoader == null) {
			final Network network = new BasicNetwork(Utils.hasHoneycomb() ? new HurlStack()
					: new HttpClientStack(AndroidHttpClient.newInstance(NetUtils.getUserAgent(getInstance()))));
			final Cache cache = new DiskLruBasedCache(new File(getImageCachePath()));
			final RequestQueue queue = new RequestQueue(cache, network);
			queue.start();
			mImageLoader = new SimpleImageLoader(queue, BitmapImageCache.getInstance(null), getInstance().getResources());
		}
		return mImageLoader;
	}

	/**
	 * Every get...Path helper follows this pattern: it returns "" when the cache root is empty;
	 * otherwise it appends its subdirectory (for example root + "/images") and returns what
	 * makeDirIfNoExist gives for it.
	 */
	public static String getImageCachePath() {
		String parentDir = FileUtils.getCachePath(getInstance());
		return !TextUtils.isEmpty(parentDir) ? FileUtils.makeDirIfNoExist(parentDir + File.separator + CACHE_DIR_IMAGE) : "";
	}
	
	public static String getTmpCachePath() {
		String parentDir = FileUtils.getCachePath(getInstance());
		return !TextUtils.isEmpty(parentDir) ? FileUtils.makeDirIfNoExist(parentDir + File.separator + CACHE_DIR_TEMP) : "";
	}
	
	public static String getBooksCachePath() {
		String parentDir = FileUtils.getCachePath(getInstance());
		return !TextUtils.isEmpty(parentDir) ? FileUtils.makeDirIfNoExist(parentDir + File.separator + CACHE_DIR_BOOKS) : "";
	}
	
	public static String getMainCachePath() {
		String parentDir = FileUtils.getCachePath(getInstance());
		return !TextUtils.isEmpty(parentDir) ? FileUtils.makeDirIfNoExist(parentDir + File.separator + CACHE_DIR_MAIN) : "";
	}
	
	/**
	 * Uses the "screenshot" subdirectory even though the method name says bitmaps.
	 */
	public static String getBooksBitmapPath() {
		String parentDir = FileUtils.getCachePath(getInstance());
		return !TextUtils.isEmpty(parentDir) ? FileUtils.makeDirIfNoExist(parentDir + File.separator + CACHE_DIR_SCREENSHOT) : "";
	}
	public static String getHonorsCachePath() {
		String parentDir = FileUtils.getCachePath(getInstance());
		return !TextUtils.isEmpty(parentDir) ? FileUtils.makeDirIfNoExist(parentDir + File.separator + CACHE_DIR_HONORS) : "";
	}
	public static String getUserCachePath() {
		String parentDir = FileUtils.getCachePath(getInstance());
		return !TextUtils.isEmpty(parentDir) ? FileUtils.makeDirIfNoExist(parentDir + File.separator + CACHE_DIR_USER) : "";
	}
	/**
	 * Resolves to the "storys" subdirectory.
	 */
	public static String getListenCachePath() {
		String parentDir = FileUtils.getCachePath(getInstance());
		return !TextUtils.isEmpty(parentDir) ? FileUtils.makeDirIfNoExist(parentDir + File.separator + CACHE_DIR_LISTEN) : "";
	}
	public static String getPushCachePath() {
		String parentDir = FileUtils.getCachePath(getInstance());
		return !TextUtils.isEmpty(parentDir) ? FileUtils.makeDirIfNoExist(parentDir + File.separator + CACHE_DIR_PUSH) : "";
	}
	public static String getSearchCachePath() {
		String parentDir = FileUtils.getCachePath(getInstance());
		return !TextUtils.isEmpty(parentDir) ? FileUtils.makeDirIfNoExist(parentDir + File.separator + CACHE_DIR_SEARCH) : "";
	}
	public static String getDailyCachePath() {
		String parentDir = FileUtils.getCachePath(getInstance());
		return !TextUtils.isEmpty(parentDir) ? FileUtils.makeDirIfNoExist(parentDir + File.separator + CACHE_DIR_DAILY) : "";
	}

	/**
	 * True only if a running process named exactly like this package reports foreground
	 * importance. A null context or a null process list gives false.
	 */
	public static boolean isOnTop(Context context) {
		boolean result = false;
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
			if (tasks != null) {
				final String packageName = getInstance().getPackageName();
				for (RunningAppProcessInfo task : tasks) {
					if (task.processName.equals(packageName) && task.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Receivers registered here get only broadcasts sent through the same LocalBroadcastManager
	 * inside this process; pair each call with unregisterLocalBroadcastReceiver.
	 */
	public static void registerLocalBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(getInstance()).registerReceiver(receiver, filter);
	}

	public static void unregisterLocalBroadcastReceiver(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(getInstance()).unregisterReceiver(receiver);
	}

	public static boolean isReachable() {
			return NetworkUtils.isNetworkAvailable(getInstance());
	}

	/**
	 * Only the exact string "wifi" from NetworkUtils counts; any other type, including null, gives
	 * false.
	 */
	public static boolean isReachableViaWiFi() {
		String netType = NetworkUtils.getNetConnType(getInstance());
		return "wifi".equals(netType);
	}

	/**
	 * Only the most recently shown dialog is tracked, so hideProgressDialog dismisses that one.
	 */
	private static ProgressDialog mProgressDialog;

	public static void showProgressDialog(Activity activity) {
		// Uses an empty title and the fr_loading string as the message.
		showProgressDialog(activity, "", activity.getString(R.string.fr_loading));
	}

	public static void showProgressDialog(Activity activity, String title, String info) {
		// A finishing activity is about to lose its window, so no dialog is shown and the tracked
		// reference stays as it was.
		if (activity.isFinishing()) {
			return;
		}
		// Indeterminate and cancelable, so the back key closes it; cancelling drops the tracked
		// reference.
		mProgressDialog = ProgressDialog.show(activity, title, info, true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The identity check makes sure that cancelling an older dialog does not clear the
				// reference to a newer one.
				if (mProgressDialog == dialog) {
					mProgressDialog = null;
				}
			}
		});

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning false leaves every key to the dialog's default handling, so back still
				// cancels it.
				return false;
			}
		});
	}

	public static void hideProgressDialog() {
		// The reference is cleared after a dismiss or a cancel, so a call with nothing showing
		// changes nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	

	/**
	 * Sound id returned by sp.load in onCreate and passed to play by both listener wrappers.
	 */
	private static int music;// 待播放的声音
	private static SoundPool sp;

	/**
	 * 得到应用的versionName
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
			version = getString(R.string.can_not_find_version_name);
		}
		return version;
	}
	
	 /**
	  * Returns a JSON string with "mac" and "device_id" keys. The device id falls back first to
	  * the MAC address and then to ANDROID_ID when the earlier value is empty. Any exception, such
	  * as a missing service, makes it return null.
	  */
	 public static String getDeviceInfo(Context context) {  
		    try{  
		      org.json.JSONObject json = new org.json.JSONObject();  
		      android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context  
		          .getSystemService(Context.TELEPHONY_SERVICE);  
		      
		      String deviceId = tm.getDeviceId();  
 
		      android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
		      
		      String mac = wifi.getConnectionInfo().getMacAddress();  
		       json.put("mac", mac);  
		      
		      if( TextUtils.isEmpty(deviceId) ){  
		        deviceId = mac;  
		      }  
		      
		     if( TextUtils.isEmpty(deviceId) ){  
		       deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(),   android.provider.Settings.Secure.ANDROID_ID);  
		      }  
		      
		      json.put("device_id", deviceId);  
		      
		      return json.toString();  
		    }catch(Exception e){  
		      e.printStackTrace();  
		    }  
		    return null;   
		  }  
	 public static int getStatusBarHeight(Context context){
         int statusBarHeight = 0;
         try {
             // Reads the framework's internal status_bar_height dimen id by reflection and
             // converts it to pixels; any failure leaves the result at 0.
             Class<?> c = Class.forName("com.android.internal.R$dimen");
             Object obj = c.newInstance();
             Field field = c.getField("status_bar_height");
             int temp = Integer.parseInt(field.get(obj).toString());
             statusBarHeight = context.getResources().getDimensionPixelSize(temp);
         } catch (Exception e) {
             e.printStackTrace();
         }
         return statusBarHeight;
	 }

		/**
		 * 获得设备硬件标识
		 * 
		 * @return 设备硬件标识
		 */
		public String  getUUID() 
		{   
		    TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE); 
		    String tmDevice, tmSerial, androidId; 
		    // Concatenating with "" turns a null value into the text "null", so hashCode never
		    // gets a null.
		    tmDevice = "" + tm.getDeviceId(); 
		    tmSerial = "" + tm.getSimSerialNumber(); 
		    androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
		    // The most significant 64 bits are the ANDROID_ID hash. The least significant 64 bits
		    // are the device id hash shifted into the upper half, ORed with the SIM serial hash,
		    // so the same inputs always give the same UUID.
		    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode()); 
		    String deviceId = deviceUuid.toString(); 
		    Log.d("debug", "uuid=" + deviceId); 		     
		    return deviceId;
		} 
		 

	/**
	 * Plays the shared click sound at full volume on both channels, with priority 0, no loop and
	 * normal rate, then delegates to onClickWithSound. If the pool is not yet created, the click
	 * still goes through without sound.
	 */
	public static abstract class OnClickWithSound implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (sp != null)
				sp.play(music, 1, 1, 0, 0, 1);
			onClickWithSound(v);
		}

		public abstract void onClickWithSound(View v);
	};

	/**
	 * Item-click counterpart of OnClickWithSound: the same sound and the same null check, then the
	 * call goes to the abstract method with the original arguments.
	 */
	public static abstract class OnItemClickWithSound implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (sp != null)
				sp.play(music, 1, 1, 0, 0, 1);
			OnItemClickWithSound(parent, view, position, id);

		}

		public abstract void OnItemClickWithSound(AdapterView<?> parent,
				View view, int position, long id);
	};

	public static class Options {
		public static DisplayImageOptions getListOptions() {
			// List images show the books_two placeholder while loading and skip the memory cache
			// but use the disk cache. They follow EXIF orientation, are stretched to the exact
			// target size, decode as RGB_565 (2 bytes per pixel) and start loading after a 50 ms
			// delay.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.books_two).cacheInMemory(false).cacheOnDisk(true)
					.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(50).build();
			return options;
		}
	}
}

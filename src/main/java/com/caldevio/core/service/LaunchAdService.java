/*
 * Provides the launch ad's picture and link URLs and keeps the server's daily configuration and
 * the ad image cached on disk. initialize calls loadUpdateInfo. When the network is up and no
 * update is running, it sets updating and hands two runnables to the thread_service proxy. One
 * reads the cached daily.dat and fills the URLs from the entry named by launchAdKey. The other
 * fetches the configuration. If the server timestamp matches the cache, it only re-downloads a
 * missing ad image; otherwise it downloads the image and rewrites the cache. The getters reflect
 * the cache as the loader read it, so new server data shows up only on a later load.
 */
package com.caldevio.core.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.core.download.TextDownloadRequest;
import com.caldevio.core.model.DailyUpdateVO;
import com.caldevio.kada.FileCachePaths;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.UserApi2;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.NetworkUtils;

import java.io.File;
import java.util.List;

public class LaunchAdService extends HandlerService {
    public static final String launchAdKey = "updateLaunchADForAndroid";
    public static final String adImageFileName = "ad.jpg";
    /**
     * Set on the caller's thread and cleared from the fetch callback, hence volatile; it blocks a
     * second load until every branch of the fetch clears it.
     */
    private volatile boolean updating = false;
    /**
     * Prevents a second image download while one is queued; cleared by the download callback.
     */
    private boolean downloading = false;
    private String adPicUrl = "";
    private String adLinkUrl = "";
    @Override
    public void recycle() {
        super.recycle();
    }

    @Override
    public void initialize() {
        super.initialize();
        loadUpdateInfo();
    }
    public String getAdPicUrl() {
        return adPicUrl;
    }
    public String getAdLinkUrl() {
        return adLinkUrl;
    }
    private void loadUpdateInfo() {
        // Offline, even the cached file is not read, so both getters keep returning empty strings.
        if (NetworkUtils.isNetworkAvailable(KaDaApplication.getInstance()) && !updating) {
            updating = true;
            ((ThreadService) ProxyRegistry.getDefault().getProxy("thread_service")).executeDaemon(localUpdateLoader, "GetLocalUpdateInfoRunnable");
            ((ThreadService) ProxyRegistry.getDefault().getProxy("thread_service")).execute(dailyUpdateFetcher, "GetDailyUpdateJob");
        }
    }
    Runnable localUpdateLoader = new Runnable() {
        @Override
        public void run() {
            DailyUpdateVO localVO = readLocalDailyUpdate();
            if (localVO != null) {
                List<DailyUpdateVO.DailyUpdateBaseVO> list = localVO.getData();
                if (list != null && !list.isEmpty()) {

                    if (list != null && 0 < list.size()) {
                        // This takes the first cached item named launchAdKey.
                        DailyUpdateVO.DailyUpdateBaseVO vo = null;
                        for (DailyUpdateVO.DailyUpdateBaseVO item : list) {
                            if (LaunchAdService.launchAdKey.equals(item.getName())) {
                                vo = item;
                                break;
                            }
                        }
                        if (vo != null) {
                            // Always takes getValue here, whatever DensityUtils.useFullValue says;
                            // the download path chooses between the two.
                            adPicUrl = vo.getValue();
                            adLinkUrl = vo.getRedirectUrl();
                        }
                    }
                }
            }
        }
    };
    /**
     * Returns null when daily.dat is missing or its JSON fails to parse. Parse errors are
     * swallowed.
     */
    private DailyUpdateVO readLocalDailyUpdate(){
        DailyUpdateVO vo = null;
        if(FileUtils.exists(getDailyFilePath())){
            String localContent = FileUtils.readText(getDailyFilePath());
            Gson gson = new Gson();
            try{
                vo = gson.fromJson(localContent, new TypeToken<DailyUpdateVO>(){}.getType());
            } catch (Exception e){
            }
        }
        return vo;
    }
    private Runnable dailyUpdateFetcher = new Runnable() {
        @Override
        public void run() {
            UserApi2.getKadaConfig(new API.ResponseCallback() {
                @Override
                public void onFailure(int i, String s) {
                    updating = false;
                }
                @Override
                public void onSuccess(Object o) {
                    handleDailyUpdate((DailyUpdateVO)o);
                }

                public void handleDailyUpdate(DailyUpdateVO dailyUpdateVO) {
                    Gson gson = new Gson();

                    DailyUpdateVO old = readLocalDailyUpdate();

                    // A null result ends the update without touching the cache.
                    if (dailyUpdateVO==null){
                        updating = false;
                    }else if(old != null && !TextUtils.isEmpty(old.getTimeStamp()) && old.getTimeStamp().equals(dailyUpdateVO.getTimeStamp())){
                        List<DailyUpdateVO.DailyUpdateBaseVO> items = old.getData();
                        if(items != null){
                            int size = items.size();
                            for (int i=0;i<size;i++){
                                DailyUpdateVO.DailyUpdateBaseVO baseModel = items.get(i);
                                String adFilePath = getAdImagePath();
                                boolean existsAdImage = FileUtils.exists(adFilePath);
                                // Only a missing image triggers a download, and the loop stops at
                                // the first ad entry. With the image present, the loop passes
                                // every item without acting.
                                if(!existsAdImage && LaunchAdService.launchAdKey.equals(baseModel.getName())){
                                    //download ad
                                    downloadAd(DensityUtils.useFullValue ? baseModel.getValueFull(): baseModel.getValue(), adFilePath);
                                    break;
                                }
                            }
                        }
                        updating = false;
                    }else{
                        // save configuration
                        List<DailyUpdateVO.DailyUpdateBaseVO> items = dailyUpdateVO.getData();
                        if(items != null){
                            int size = items.size();
                            for (int i=0;i<size;i++){
                                DailyUpdateVO.DailyUpdateBaseVO vo = items.get(i);

                                if(LaunchAdService.launchAdKey.equals(vo.getName())){
                                    //download ad
                                    downloadAd(DensityUtils.useFullValue ? vo.getValueFull(): vo.getValue(), getAdImagePath());
                                    break;
                                }
                            }
                        }
                        // The cache is written right after the download is queued, not after it
                        // completes, so a failed download is retried only through the
                        // missing-image check on a later matching timestamp.
                        FileUtils.writeText(gson.toJson(dailyUpdateVO), getDailyFilePath());
                        updating = false;
                    }
                }
            });
        }
    };

    /**
     * Returns silently if a download is in progress or if either argument is empty. getAdImagePath
     * yields an empty string when there is no daily directory.
     */
    protected void downloadAd(String requestUrl, String filePath) {
        if (!downloading) {
            if(TextUtils.isEmpty(requestUrl) || TextUtils.isEmpty(filePath)){
                return ;
            }

            // Deleting the old image first means an unfinished download leaves no file, which the
            // timestamp-match branch treats as missing.
            if(FileUtils.exists(filePath)){
                FileUtils.delete(filePath);
            }
            downloading = true;

            // Both callbacks clear downloading. Overriding onMessage without calling super also
            // stops the base class from showing a toast.
            final TextDownloadRequest request = new TextDownloadRequest(requestUrl, filePath, new AbstractResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    downloading = false;
                }

                @Override
                public void onMessage(String msg) {
                    downloading = false;
                }
            });

            KaDaApplication.getInstance().addToRequestQueue(request);
        }
    }

    public static String getDailyFilePath(){
        return FileCachePaths.getDailyDir()+ File.separator + "daily.dat";
    }
    public static String getAdImagePath(){
        String adDirPath = FileCachePaths.getDailyDir();
        return TextUtils.isEmpty(adDirPath)? "" : adDirPath + File.separator + LaunchAdService.adImageFileName;
    }
}

/*
 * Keeps a locally cached launch advertisement image in step with a remote daily config. initialize
 * starts a background thread that fetches the config synchronously and compares it with the copy
 * saved in daily.dat. The thread queues a download of the ad image when the image is missing or
 * its entry has changed, then saves the new config. A local broadcast about network changes reruns
 * initialize until the first attempt has finished, and currentADFile reads the stored image. The
 * flags are shared between the caller's thread, the worker thread and the download callbacks.
 */
package com.caldevio.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.KaDaApplication;
import com.caldevio.core.model.DailyUpdateVO;
import com.caldevio.core.request.DefaultFileDownloader;
import com.caldevio.core.request.FileDownloader;
import com.caldevio.core.request.GetDailyUpdateRequest;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.NetworkUtils;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class DailyUpdateService extends BaseService {
    /**
     * Name of the config entry whose value is the ad image URL.
     */
    public static final String TYPE_LAUNCH_AD = "updateLaunchADForAndroid";

    private static DailyUpdateService sInstance;

    public static final String LAUNCH_ADVERTISEMENT = "ad.jpg";
    private boolean isDownload = false;

    public static DailyUpdateService getInstance() {
        if (sInstance == null) {
            sInstance = new DailyUpdateService();
        }
        return sInstance;
    }

    public DailyUpdateService() {
        // Each instance registers its receiver here, and recycle is the only place where it is
        // unregistered.
        KaDaApplication.registerLocalBroadcastReceiver(mNetworkReceiver, new IntentFilter("com.caldevio.kada.network_changed"));
    }

    /**
     * The receiver reads this flag and the worker thread writes it, so access goes through the
     * instance lock.
     */
    public boolean isDownload() {
        synchronized (this) {
            return isDownload;
        }
    }

    protected void setDownload(boolean isDownload) {
        synchronized (this) {
            this.isDownload = isDownload;
        }
    }

    BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.caldevio.kada.network_changed", intent.getAction())) {
                // A missing extra counts as connected, because the default is true.
                boolean status = intent.getBooleanExtra("network_state_key", true);
                // Once an attempt has finished, even a failed one, isDownload stays true and
                // network broadcasts no longer start a sync.
                if (status && !isDownload()) {
                    DailyUpdateService.this.initialize();
                }
            }
        }
    };

    @Override
    public void recycle() {
        super.recycle();
        KaDaApplication.unregisterLocalBroadcastReceiver(mNetworkReceiver);
    }

    private volatile boolean isSyncingWithServer = false;

    @Override
    public void initialize() {
        super.initialize();
        // Returns at once when offline or while a sync thread is still running; that thread clears
        // the flag when it ends.
        if (!NetworkUtils.isNetworkAvailable(KaDaApplication.getInstance()) || isSyncingWithServer) return;

        isSyncingWithServer = true;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean initDone = false;
                if (!initDone || !DailyUpdateService.getInstance().isDownload()) {
                    RequestFuture<DailyUpdateVO> future = RequestFuture.newFuture();
                    GetDailyUpdateRequest request = new GetDailyUpdateRequest("https://cdn.books.example/assets/file/configAndroid.json",future);
                    KaDaApplication.getInstance().addToRequestQueue(request);
                    try {
                        Gson gson = new Gson();
                        // Blocks this worker thread until the config request finishes; failures
                        // surface as the exceptions caught below.
                        DailyUpdateVO dailyUpdateVO = future.get2();
                        DailyUpdateVO localDailyUpdateVO = null;
                        // Without daily.dat, the local config stays null and the config counts as
                        // changed.
                        if (FileUtils.fileExist(dailyFilePath())) {
                            String data = FileUtils.readStringFromFile(dailyFilePath());
                            localDailyUpdateVO = gson.fromJson(data, new TypeToken<DailyUpdateVO>() {
                            }.getType());
                        }
                        if (dailyUpdateVO != null) {
                            // Equal timestamps mean the config is unchanged. In that case only a
                            // missing ad file is fetched again, from the locally saved URL, and
                            // daily.dat is not rewritten. A null local timestamp throws and is
                            // caught as a RuntimeException.
                            if (localDailyUpdateVO != null && localDailyUpdateVO.getTimeStamp().equals(dailyUpdateVO.getTimeStamp())) {
                                if (localDailyUpdateVO.getData() != null) {
                                    for (int i = 0; i < localDailyUpdateVO.getData().size(); i++) {
                                        if (localDailyUpdateVO.getData().get(i).getName().equals(TYPE_LAUNCH_AD)) {
                                            if (!FileUtils.fileExist(getAdFilePath())) {
                                                downloadLaunchADFile(localDailyUpdateVO.getData().get(i).getValue(), getAdFilePath());
                                            }
                                        }
                                    }
                                }
                            } else {

                                // For a changed config, the ad is downloaded when there is no
                                // local list, or when the local list has no ad entry with the
                                // same timestamp.
                                if (dailyUpdateVO.getData() != null) {
                                    for (int i = 0; i < dailyUpdateVO.getData().size(); i++) {
                                        if (dailyUpdateVO.getData().get(i).getName().equals(TYPE_LAUNCH_AD)) {
                                            if (localDailyUpdateVO == null || localDailyUpdateVO.getData() == null) {
                                                downloadLaunchADFile(dailyUpdateVO.getData().get(i).getValue(), getAdFilePath());
                                            } else {
                                                boolean adChanged = true;
                                                for (int j = 0; j < localDailyUpdateVO.getData().size(); j++) {
                                                    DailyUpdateVO.DailyUpdateBaseVO currentVO = localDailyUpdateVO.getData().get(j);
                                                    if (currentVO.getName().equals(TYPE_LAUNCH_AD)
                                                            && currentVO.getTimeStamp().equals(dailyUpdateVO.getData().get(i).getTimeStamp())) {
                                                        adChanged = false;
                                                    }
                                                }
                                                if (adChanged) {
                                                    downloadLaunchADFile(dailyUpdateVO.getData().get(i).getValue(), getAdFilePath());
                                                }
                                            }
                                        }
                                    }
                                }

                                // The new config is saved right after the download is queued, not
                                // after it completes. On the next run the timestamps match, so a
                                // failed download is fetched again only through the missing-file
                                // check in the unchanged branch.
                                String json = gson.toJson(dailyUpdateVO);
                                FileUtils.saveStringToFile(json, dailyFilePath());
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (VolleyError e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }

                }
                // This point is reached after success and after any of the caught exceptions
                // alike, so isDownload becomes true either way and isSyncingWithServer is released
                // for the next initialize.
                initDone = true;
                DailyUpdateService.this.setDownload(initDone);
                isSyncingWithServer = false;
            }
        });

        t.start();

    }

    /**
     * Keeps a second ad download from starting while one is in flight; a second launch-ad entry in
     * the same config is normally skipped.
     */
    boolean isDownloadingLaunchADFile = false;

    protected void downloadLaunchADFile(String url, final String toFilePath) {
        if (!isDownloadingLaunchADFile) {
            isDownloadingLaunchADFile = true;

            FileDownloader downloader = new DefaultFileDownloader(url, toFilePath, new DefaultCallback<String>() {

                @Override
                public void onDataReceived(String data) {
                    isDownloadingLaunchADFile = false;
                }

                @Override
                public void onException(String reason) {
                    isDownloadingLaunchADFile = false;
                    // Deleting the partial file lets the missing-file check in the
                    // unchanged-config branch fetch it again on a later sync.
                    new File(toFilePath).delete();
                }
            });
            KaDaApplication.getInstance().addToRequestQueue(downloader);
        }
    }

    public static String dailyFilePath() {
        return KaDaApplication.getDailyCachePath() + File.separator + "daily.dat";
    }

    public static String getAdFilePath() {

        String filePath = KaDaApplication.getDailyCachePath();
        // With no cache directory the path is empty rather than a bare file name.
        if (!TextUtils.isEmpty(filePath))
            return filePath + File.separator + LAUNCH_ADVERTISEMENT;
        return "";
    }

    public Bitmap currentADFile() {
        if (FileUtils.fileExist(getAdFilePath())) {
            // decodeFile returns null for a file it cannot decode, so callers get null in that
            // case as well as when the file is missing.
            return BitmapFactory.decodeFile(getAdFilePath());
        }
        return null;
    }
}

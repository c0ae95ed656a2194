/*
 * Buffers content-exposure records as (scene, event, key) entries, keeps them on disk with Java
 * serialization, and uploads them in batches. The singleton is set up once by init, which reloads
 * the list saved earlier; destroy writes out what is still pending. trackBanner and the list form
 * of record turn banner data or ExposureVO lists into encoded keys and pass them to the private
 * record. That record posts a serialize task every 10 entries and an upload task every 20 to the
 * thread service. An upload takes the whole buffer and clears it, puts the batch back if the POST
 * fails, then saves the buffer again.
 */
package com.caldevio.kada.module.exposure;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.model.BannerInfo;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告位点击曝光量统计.
 */
public class ExposureTracker {

    public static String TAG = "ExposureTracker";

    /**
     * Event name used for every record made by trackBanner.
     */
    public static final String EVENT_VIEW = "view";

    /**
     * Scene keys passed in by callers; each is stored as the DTO scene and is also the key into
     * mComparisonMap.
     */
    public static final String SCENE_BOOK_HOME_BANNER       = "book_home_banner";
    public static final String SCENE_BOOK_HOME_WATERFALL    = "book_home_waterfall";
    public static final String SCENE_BOOK_HOME_IP           = "book_home_ip";
    public static final String SCENE_BOOK_HOME_YOUCAI       = "book_home_youcai";
    public static final String SCENE_BOOK_HOME_HISTORY      = "book_home_history";
    public static final String SCENE_BOOK_HOME_BOOKSHELF    = "book_home_bookshelf";

    public static final String SCENE_STORY_HOME_BANNER      = "story_home_banner";
    public static final String SCENE_STORY_HOME_WATERFALL   = "story_home_waterfall";
    public static final String SCENE_STORY_HOME_HISTORY     = "story_home_history";
    public static final String SCENE_STORY_HOME_BOOKSHELF   = "story_home_bookshelf";

    public static final String SCENE_BOUTIQUE_HOME_BANNER   = "boutique_home_banner";
    public static final String SCENE_BOUTIQUE_HOME_LIST     = "boutique_home_list";

    /**
     * Values written into ExposureVO.type; parseJumpProtocol uses TYPE_OTHER for organisation home
     * links.
     */
    private static final int TYPE_OTHER = 9;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_STORY = 2;

    /**
     * volatile makes the double-checked locking in getInstance work: a thread that reads a
     * non-null value sees a fully constructed object.
     */
    private static volatile ExposureTracker sInstance;

    /**
     * initialized lets init and destroy each run once per cycle, and it gates the single-item
     * record; uploading and serializing allow one upload and one write at a time.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private AtomicBoolean uploading = new AtomicBoolean(false);
    private AtomicBoolean serializing = new AtomicBoolean(false);

    /**
     * Changed only under the mExposureList lock and reset to zero when they reach their
     * thresholds.
     */
    private int countUpToUpload = 0;
    private int countUpToSerialize = 0;

    /**
     * Last list recorded for each scene; each list record replaces its entry, and
     * resetComparisonForScene removes it.
     */
    private Map<String, List<ExposureVO>> mComparisonMap;

    /**
     * Pending records; record, init, serialize and upload lock on this list.
     */
    private final List<ExposureDTO> mExposureList;

    /**
     * One instance of each is reused for every posted task, so the upload batch field is shared
     * between runs.
     */
    private final UploadRunnable mUploadRunnable;
    private final SerializeRunnable mSerializeRunnable;

    /**
     * Because 20 is a multiple of 10, every upload trigger also falls on a serialize trigger.
     */
    private static final int FREQUENCY_UPLOAD = 20;
    private static final int FREQUENCY_SERIALIZE = 10;

    /**
     * Name of the file in Dirs.getExposureTrackPath(); init reads it and serializeToLocal rewrites
     * it.
     */
    private static String TRACK_FILE_NAME = "track.list";

    private ExposureTracker(){
        mComparisonMap = new HashMap<>();
        // Initial capacity 60, three upload batches.
        mExposureList = new ArrayList<>(FREQUENCY_UPLOAD * 3);
        mUploadRunnable = new UploadRunnable();
        mSerializeRunnable = new SerializeRunnable();
    }

    public static ExposureTracker getInstance(){
        // Checked a second time inside the lock so two racing threads cannot both construct an
        // instance.
        if(sInstance == null){
            synchronized (ExposureTracker.class) {
                if(sInstance == null){
                    sInstance = new ExposureTracker();
                }
            }
        }
        return sInstance;
    }

    public void init(){
        // Only the first caller loads the file; later calls return until destroy sets the flag
        // back to false.
        if(!initialized.compareAndSet(false, true)){ //已经初始化过了，直接返回.内存中只需要保留一份即可.
            return;
        }

        File trackFile = new File(Dirs.getExposureTrackPath(), TRACK_FILE_NAME);
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(trackFile);
            ois = new ObjectInputStream(fis);
            // Expects the single List<ExposureDTO> written by serializeToLocal; a wrong type or a
            // corrupt file is caught by the Throwable handler.
            Object o = ois.readObject();
            if(o != null){
                List<ExposureDTO> exposureList = (List<ExposureDTO>) o;
                if(exposureList.size() > 0){
                    synchronized (mExposureList){
                        // Appended rather than replacing, so entries already added by the list
                        // form of record are kept.
                        mExposureList.addAll(exposureList);
                        LogHelper.d(TAG, "init反序列化：" + mExposureList.toString());
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file is the normal case when nothing was saved, so it is logged only at
            // debug level.
            LogHelper.d(TAG, "反序列化失败,没找到文件");
        } catch (Throwable e){
            LogHelper.e(TAG, "反序列化失败！" + e);
        } finally {
            try {
                // Closing the ObjectInputStream also closes the wrapped fis; fis is closed
                // directly only when the object stream was never created.
                if(ois != null) {
                    ois.close();
                } else {
                    if(fis != null) {
                        fis.close();
                    }
                }
            } catch (IOException e) {

            }
        }
        LogHelper.d(TAG, "initialized");
    }

    /**
     * Tries redirectUri first and falls back to the banner's type and content only if that does
     * not parse; bannerInfo must not be null.
     */
    public void trackBanner(final String scene, BannerInfo bannerInfo){
        ExposureVO exposureVO = new ExposureVO();
        boolean valid = false;
        String redirectUri = bannerInfo.getRedirectUri();
        if(!TextUtils.isEmpty(redirectUri)){
            valid = parseJumpProtocol(redirectUri, exposureVO);
        }
        if(!valid){
            switch(bannerInfo.getType()){
                // With kind 1 or 2, content must be a positive integer item id. For example,
                // content "123" with kind 2 gives type 2, collection 0, item 123.
                case 1:
                    if(bannerInfo.getKind() == 1 || bannerInfo.getKind() == 2){
                        try {
                            int storyId = Integer.parseInt(bannerInfo.getContent());
                            if(storyId > 0) {
                                valid = true;
                                exposureVO.type = (bannerInfo.getKind() == 1) ? TYPE_BOOK : TYPE_STORY;
                                exposureVO.collectionId = 0;
                                exposureVO.itemId = storyId;
                            }
                        }catch(NumberFormatException e){
                        }
                    }
                    break;
                // Same as type 1, but the id is stored as collectionId and itemId is left at 0.
                case 4:
                    if(bannerInfo.getKind() == 1 || bannerInfo.getKind() == 2){
                        try {
                            int collectionId = Integer.parseInt(bannerInfo.getContent());
                            if(collectionId > 0) {
                                valid = true;
                                exposureVO.type = (bannerInfo.getKind() == 1) ? TYPE_BOOK : TYPE_STORY;
                                exposureVO.collectionId = collectionId;
                                exposureVO.itemId = 0;
                            }
                        }catch(NumberFormatException e){
                        }
                    }
                    break;
                case 6:
                    // Here content is itself a jump URI.
                    if(!TextUtils.isEmpty(bannerInfo.getContent())){
                        valid = parseJumpProtocol(bannerInfo.getContent(), exposureVO);
                    }
                    break;
            }
        }

        // category is never set on this path and stays 0, so a story 123 is recorded with key
        // "0-2-0-123".
        if(valid){
            record(scene, EVENT_VIEW, exposureVO.category, exposureVO.type, exposureVO.collectionId, exposureVO.itemId);
        }
    }

    /**
     * Records only the items not in the list last seen for this scene; an empty list is ignored.
     */
    public void record(final String scene, String event, @NonNull List<ExposureVO> exposureList){
        if(exposureList.size() == 0){
            return;
        }
        boolean different;
        List<ExposureVO> diffList;
        List<ExposureVO> list = mComparisonMap.get(scene);
        // On the first call for a scene, or after a reset, every item counts as new.
        if(list != null && list.size() > 0){
            diffList = new ArrayList<>(Math.max(list.size(), exposureList.size()));
            for(ExposureVO exposureVO: exposureList) {
                // contains uses ExposureVO.equals, so an item is skipped only if all four fields
                // match an earlier item.
                if (!list.contains(exposureVO)) {
                    diffList.add(exposureVO);
                }
            }

            if(diffList.size() > 0){
                different = true;
                LogHelper.d(TAG, "曝光差异数据,场景：" + scene + "," + diffList.toString());
            } else {
                different  = false;
                LogHelper.d(TAG, "曝光数据无差异，不统计,场景：" + scene);
            }
        } else {
            diffList = exposureList;
            different = true;
        }
        // Stored even when nothing differed, so the next call compares against the newest list;
        // the caller's list object itself is kept.
        mComparisonMap.put(scene, exposureList);

        if(different) {
            // Builds comma-separated "category-type-collectionId-itemId" entries; for example, two
            // items give "0-1-0-5,0-2-7-0".
            StringBuilder builder = new StringBuilder();
            for (ExposureVO exposureVO : diffList) {
                builder.append(exposureVO.category);
                builder.append("-");
                builder.append(exposureVO.type);
                builder.append("-");
                builder.append(exposureVO.collectionId);
                builder.append("-");
                builder.append(exposureVO.itemId);
                builder.append(",");
            }

            // Drops the trailing comma; diffList is never empty here.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            ExposureDTO exposureDTO = new ExposureDTO(scene, event, builder.toString());
            record(exposureDTO);
        }
    }

    public void record(final String scene, String event, int category, int type, long collectionId, long itemId){
        // Ignored before init has run and after destroy.
        if(!initialized.get()){
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(category);
        builder.append("-");
        builder.append(type);
        builder.append("-");
        builder.append(collectionId);
        builder.append("-");
        builder.append(itemId);

        ExposureDTO exposureDTO = new ExposureDTO(scene, event, builder.toString());
        record(exposureDTO);
    }

    /**
     * On the 20th record countUpToSerialize reaches 10 for the second time and countUpToUpload
     * reaches 20, so both tasks are posted together.
     */
    private void record(@NonNull ExposureDTO exposureDTO){
        synchronized (mExposureList){
            this.mExposureList.add(exposureDTO);
            countUpToSerialize += 1;
            countUpToUpload += 1;
            if(countUpToSerialize >= FREQUENCY_SERIALIZE) {
                countUpToSerialize = 0;
                // The task is only posted while the lock is held; it runs later on a daemon thread
                // and takes the lock itself.
                IThread iThread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
                iThread.postDaemonTask(mSerializeRunnable, "serializeExposureData");
            }
            if(countUpToUpload >= FREQUENCY_UPLOAD) {
                countUpToUpload = 0;
                invokeUpload();
            }
        }
    }

    private void invokeUpload(){
        IThread iThread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
        // Reuses mUploadRunnable; if an upload is still running, the new run returns early and the
        // buffer waits for the next trigger.
        iThread.postDaemonTask(mUploadRunnable, "updateExposureData");
    }

    public void resetComparisonForScene(String scene){
        // Makes the next list record for this scene count every item as new.
        mComparisonMap.remove(scene);
    }

    public void destroy(){
        // After this, single-item records are dropped and init can reload from disk.
        if(!initialized.compareAndSet(true, false)){ //已经destroyed过了，直接返回
            return;
        }
        if(mExposureList.size() == 0) {
            return;
        }
        // If a write is already in progress, serializeToLocal returns false and the buffer stays
        // in memory.
        try{
            // Cleared only after the buffer has been written to disk.
            if(serializeToLocal()) {
                mExposureList.clear();
            }
        }catch(Throwable e){
        }
    }

    /**
     * Returns true when the buffer is empty or has been written to disk.
     */
    private boolean serializeToLocal(){
        // Only one writer at a time; a caller that finds a write in progress gets false.
        if(!serializing.compareAndSet(false, true)){
            LogHelper.d(TAG, "正在序列化中，返回");
            return false;
        }
        File trackFile = new File(Dirs.getExposureTrackPath(), TRACK_FILE_NAME);
        // The old file is deleted first, so an empty buffer leaves no file and init then loads
        // nothing.
        if(trackFile.exists()){
            trackFile.delete();
        }
        if(mExposureList.size() == 0) {
            serializing.set(false);
            return true;
        }

        boolean saved = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try{
            fos = new FileOutputStream(trackFile);
            oos = new ObjectOutputStream(fos);

            // The lock is held only while the list is written, so records cannot change it during
            // the write.
            synchronized (mExposureList) {
                oos.writeObject(mExposureList);
                LogHelper.d(TAG, "序列化到本地：" + mExposureList.toString());
            }
            oos.flush();
            saved = true;
        } catch(Throwable e) {
            LogHelper.e(TAG, "序列化到本地失败！" + e);
        } finally {
            // Closing the ObjectOutputStream also closes fos; fos is closed on its own only when
            // oos was never created.
            if(oos != null) {
                try {
                    oos.flush();
                } catch (IOException e) {

                }
                try {
                    oos.close();
                } catch(IOException e){

                }
            } else {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch(IOException e){

                }
            }
            // Released in finally so a failed write does not block later ones.
            serializing.set(false);
        }
        return saved;
    }

    /**
     * 解析跳转协议.
     * @param uri : 链接地址
     * @param outExposureVO : 输出的结果
     * @return : true解析成功，false解析失败
     */
    public boolean parseJumpProtocol(String uri, ExposureVO outExposureVO) {
        boolean result = false;
        if(StringUtil.isEmpty(uri)){
            return false;
        }
        Uri URI = Uri.parse(uri);
        String scheme = URI.getScheme();
        if (scheme != null && "kada".equals(scheme.trim())) {
            String host = URI.getHost();
            if (! TextUtils.isEmpty(host) ) {
                host = host.trim();
                String valStr;
                if (host.equalsIgnoreCase("openbook")){
                    valStr = URI.getQueryParameter("bookId");
                    try {
                        int bookId = Integer.parseInt(valStr);
                        if(bookId > 0) {
                            result = true;
                            outExposureVO.type = TYPE_BOOK;
                            outExposureVO.collectionId = 0;
                            outExposureVO.itemId = bookId;
                        }
                    }catch(NumberFormatException e){

                    }
                } else if (host.equalsIgnoreCase("openbookcollection") || host.equalsIgnoreCase("openbookcollection2")){
                    valStr = URI.getQueryParameter("collectionId");
                    try {
                        int bookCollectionId = Integer.parseInt(valStr);
                        if(bookCollectionId > 0) {
                            result = true;
                            outExposureVO.type = TYPE_BOOK;
                            outExposureVO.collectionId = bookCollectionId;
                            outExposureVO.itemId = 0;
                        }
                    } catch (NumberFormatException e) {

                    }
                } else if (host.equalsIgnoreCase("openstory") || host.equalsIgnoreCase("openstory2")){
                    valStr = URI.getQueryParameter("storyId");
                    try {
                        int storyId = Integer.parseInt(valStr);
                        if(storyId > 0) {
                            result = true;
                            outExposureVO.type = TYPE_STORY;
                            outExposureVO.collectionId = 0;
                            outExposureVO.itemId = storyId;
                        }
                    }catch(NumberFormatException e){

                    }
                } else if (host.equalsIgnoreCase("openstorycollection") || host.equalsIgnoreCase("openstorycollection2")){
                    valStr = URI.getQueryParameter("collectionId");
                    try {
                        int storyCollectionId = Integer.parseInt(valStr);
                        if(storyCollectionId > 0) {
                            result = true;
                            outExposureVO.type = TYPE_STORY;
                            outExposureVO.collectionId = storyCollectionId;
                            outExposureVO.itemId = 0;
                        }
                    } catch (NumberFormatException e) {

                    }
                } else if (host.equalsIgnoreCase("openorghome") || host.equalsIgnoreCase("openbookiphome")){
                    // The organisation id is stored in collectionId with TYPE_OTHER.
                    valStr = URI.getQueryParameter("orgId");
                    try {
                        int orgId = Integer.parseInt(valStr);
                        if(orgId > 0) {
                            result = true;
                            outExposureVO.type = TYPE_OTHER;
                            outExposureVO.collectionId = orgId;
                            outExposureVO.itemId = 0;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Posted by record every FREQUENCY_SERIALIZE entries.
     */
    public class SerializeRunnable implements Runnable {
        @Override
        public void run() {
            serializeToLocal();
        }
    }

    public class UploadRunnable implements Runnable {

        private Gson mGson;
        /**
         * Batch currently being sent; the uploading flag keeps it to one run at a time.
         */
        private List<ExposureDTO> mUploadingExposureList;

        public UploadRunnable(){
            mGson = new Gson();
        }

        @Override
        public void run() {
            // A run that starts while another upload is still waiting for its response returns
            // here.
            if(!uploading.compareAndSet(false, true)){
                LogHelper.d(TAG, "正在上报中，返回");
                return;
            }
            LogHelper.d(TAG, "开始上报");
            synchronized (mExposureList){
                if(mExposureList.size() == 0){
                    uploading.set(false);
                    return;
                }
                // Copied and cleared under the lock, so records made during the POST go into the
                // emptied buffer.
                mUploadingExposureList = new ArrayList<>(mExposureList);
                mExposureList.clear();
            }

            String rechabitUrl = "commitUserRecHabit.json";
            API.UrlAPI api = new API.UrlAPI("rechabit", rechabitUrl, true);
            api.setNeedCache(false);

            Map<String, String> params = new HashMap<>();
            // The whole batch is sent as one Gson JSON array under the "rechabits" form field.
            params.put("rechabits", mGson.toJson(mUploadingExposureList));
            api.post(params, new API.ResponseHandler(){
                @Override
                public void onSuccess(Object serializable) {
                    LogHelper.d(TAG, "曝光量上报成功");
                    onPostFinish();
                }

                @Override
                public void onFailure(int statusCode, final String description) {
                    // The failed batch is appended after any newer records, so the next upload
                    // sends it again.
                    synchronized (mExposureList){
                        if(mUploadingExposureList != null) {
                            mExposureList.addAll(mUploadingExposureList);
                        }
                    }
                    LogHelper.e(TAG, "提交曝光数据失败,statusCode=" + statusCode + "," + description);
                    onPostFinish();
                }
            });
        }

        /**
         * Called from both callbacks: it saves the buffer (without the sent batch, or with it
         * restored), drops the batch, and clears the flag last so no new upload starts before
         * cleanup ends.
         */
        private void onPostFinish(){
            serializeToLocal();
            mUploadingExposureList.clear();
            mUploadingExposureList = null;
            uploading.set(false);
        }
    }

    /**
     * 曝光VO
     */
    public class ExposureVO{
        /**
         * category is 0 unless a caller sets it; collectionId and itemId are 0 when unused.
         */
        public int category;
        public int type; //1：绘本；2：故事；9：其他
        public long collectionId;
        public long itemId;

        public ExposureVO(){
            category = 0;
            type = 0;
            collectionId = 0;
            itemId = 0;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof ExposureVO){
                ExposureVO exposureVO = (ExposureVO) o;
                return (this.category == exposureVO.category && this.type == exposureVO.type
                        && this.collectionId == exposureVO.collectionId && this.itemId == exposureVO.itemId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            StringBuilder sb = new StringBuilder();
            sb.append(category);
            sb.append(type);
            sb.append(collectionId);
            sb.append(itemId);
            return sb.toString().hashCode();
        }
    }
}

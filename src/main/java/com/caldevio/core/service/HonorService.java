/*
 * Grants medals for reading activity and keeps the local medal table in step with a server. Book
 * and story start/stop events become reading-stat rows. Refreshes of that table, avatar changes
 * and finished syncs trigger doGrantMedal, which grants at most one medal per pass, saves it,
 * fetches its image and sound and posts MedalGrantedEvent. Sign-in starts doSyncWithServer on a
 * background thread: it posts unsubmitted medals, fetches and merges the server list, then
 * schedules asset downloads and a grant pass. Database writes from that thread are posted through
 * getHandler; startReadingTime and isSyncingWithServer are shared across these paths. The
 * constructor registers a broadcast receiver, EventBus subscriptions and a DB listener, and
 * recycle removes them.
 */
package com.caldevio.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.cache.BitmapImageCache;
import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.error.VolleyError;
import com.android.volley.misc.NetUtils;
import com.android.volley.misc.Utils;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.RequestFuture;
import com.caldevio.KaDaApplication;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.db.generator.Medal;
import com.caldevio.core.db.generator.ReadingStat;
import com.caldevio.core.medal.IGrantMedal;
import com.caldevio.core.medal.MedalCondition;
import com.caldevio.core.medal.MedalServiceImpl;
import com.caldevio.core.model.MedalInfo;
import com.caldevio.core.request.DefaultFileDownloader;
import com.caldevio.core.request.GetMedalListRequest;
import com.caldevio.core.request.PostHonorRequest;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.HHTimeUtil;
import com.caldevio.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class HonorService extends BaseService implements DatabaseManager.ReadingStatDBChangedListener {
    /**
     * Carries a medal whose image and sound are both local; notifyDisplayMedal posts it so a
     * screen can show the medal.
     */
    public static class DisplayGrantedMedalEvent{
        private final Medal grantedMedal;

        public DisplayGrantedMedalEvent(Medal grantedMedal) {
            this.grantedMedal = grantedMedal;
        }

        public Medal getGrantedMedal() {
            return grantedMedal;
        }
    }

    /**
     * Posted by doGrantMedal right after a grant is saved, possibly before the medal's image and
     * sound have finished downloading.
     */
    public static class MedalGrantedEvent{
        private final Medal grantedMedal;

        public MedalGrantedEvent(Medal grantedMedal) {
            this.grantedMedal = grantedMedal;
        }

        public Medal getGrantedMedal() {
            return grantedMedal;
        }
    }

    /**
     * Has no payload; it is posted on the handler thread after a fetched server list has been
     * merged into the local table.
     */
    public static class MedalListFetchedEvent{
    }

    public static final String TAG = HonorService.class.getName();
    private static HonorService sInstance;
    /**
     * This is a field initializer, so the receiver exists before the constructor registers it. It
     * acts only on the app's network-changed action, only when the extra reports a connection (a
     * missing extra counts as connected), only on Wi-Fi, and only while the last sync is not
     * marked done.
     */
    BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils.equals("com.caldevio.kada.network_changed", intent.getAction())) {
                boolean status = intent.getBooleanExtra("network_state_key", true);
                if(status && "wifi".equals(NetworkUtils.getNetConnType(KaDaApplication.getInstance()))) {
                    if(!isSyncedWithServerDone()){
                        doSyncWithServer();
                    }
                }
            }
        }
    };

    public static synchronized HonorService getInstance() {
        if(sInstance == null) {
            sInstance = new HonorService();
        }
        return sInstance;
    }

    private SimpleImageLoader mImageLoader;
    /**
     * Keeps a second sync thread from starting while one runs; it is volatile because the sync
     * thread clears it.
     */
    private volatile boolean isSyncingWithServer = false;

    /**
     * Only getInstance calls this. The EventBus registration routes the onEvent methods below to
     * this object, and the DB listener is how handleReadingStatDBRefreshed gets called.
     */
    private HonorService() {
        KaDaApplication.registerLocalBroadcastReceiver(mNetworkReceiver, new IntentFilter("com.caldevio.kada.network_changed"));
        de.greenrobot.event.EventBus.getDefault().register(this);
        DatabaseManager.getInstance().readingStatDB().addListener(this);
    }

    /**
     * Undoes each registration made in the constructor, stops and flushes the image loader and
     * drops it so getImageLoader would build a fresh one, and cancels application-queue requests
     * tagged with TAG.
     */
    public void recycle(){
        super.recycle();
        KaDaApplication.unregisterLocalBroadcastReceiver(mNetworkReceiver);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        DatabaseManager.getInstance().readingStatDB().removeListener(this);
        if(mImageLoader != null) {
            mImageLoader.stopProcessingQueue();
            mImageLoader.flushCache();
            mImageLoader = null;
        }
        KaDaApplication.getInstance().cancelPendingRequests(TAG);
    }

    public void initialize(){
        super.initialize();
    }

    /**
     * Builds the loader lazily on a request queue of its own, separate from the application queue
     * used for posts and sound downloads, and backed by the shared bitmap cache.
     */
    public SimpleImageLoader getImageLoader() {
        if(mImageLoader == null) {
            mImageLoader = new SimpleImageLoader(newRequestQueue(KaDaApplication.getInstance()), BitmapImageCache.getInstance(null), KaDaApplication.getInstance().getResources());
        }
        return mImageLoader;
    }

    /**
     * Uses HurlStack on Honeycomb or later and otherwise an HttpClient stack with the app's user
     * agent. Responses are cached on disk under the honors cache path. The queue is started before
     * it is returned, so added requests run at once.
     */
    private static RequestQueue newRequestQueue(Context context) {
        Network network = new BasicNetwork(Utils.hasHoneycomb() ? new HurlStack() : new HttpClientStack(AndroidHttpClient.newInstance(NetUtils.getUserAgent(context))));
        Cache cache = new DiskLruBasedCache(new File(KaDaApplication.getHonorsCachePath()));
        RequestQueue queue = new RequestQueue(cache, network);
        queue.start();
        return queue;
    }

    /**
     * After sign-in, clears the done flag and forces a full sync, including the medal-list fetch.
     */
    public void onEvent(AuthService.AuthorizedSuccessEvent event){
        setSyncedWithServerDone(false);
        doSyncWithServer(true);
    }

    /**
     * Both book and story start events set this, and both stop events read it, so a newer start
     * overwrites an earlier one.
     */
    private long startReadingTime = 0;

    protected void doSyncWithServer(){

    }

    /**
     * Returns at once when offline or when a sync is already running. The two database reads
     * happen on the calling thread. The thread then blocks on one RequestFuture at a time, and
     * each database write or follow-up is posted back through getHandler.
     */
    protected void doSyncWithServer(boolean syncMedalListByForce){
        if(KaDaApplication.isReachable() && !isSyncingWithServer){
            isSyncingWithServer = true;
            List<Medal> needSubmitList = DatabaseManager.getInstance().medalDB().noSubmitMedals();
            final long count = DatabaseManager.getInstance().medalDB().count();
            Thread syncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    boolean syncDone = false;
                    final List<Medal> postedMedalList = new ArrayList<Medal>();
                    boolean postDone = true;
                    // a break leaves the sync unfinished and skips the remaining steps
                    do {
                        // Stays true when no list fetch is needed, so syncDone then depends only
                        // on the posts.
                        boolean getMedalListDone = true;
                        if(needSubmitList!=null && needSubmitList.size() > 0) {
                            // Medals are posted one at a time, each waiting for the server's
                            // answer. The first failure breaks out of this loop and then out of
                            // the do block, so nothing later in the pass runs and syncDone stays
                            // false.
                            for (int i=0; i < needSubmitList.size();i++) {
                                Medal medal = needSubmitList.get(i);
                                RequestFuture<Void> future = RequestFuture.newFuture();
                                PostHonorRequest request = new PostHonorRequest(future, (int)medal.getMedalId(), "");
                                KaDaApplication.getInstance().addToRequestQueue(request);
                                try {
                                    future.get();
                                    postedMedalList.add(medal);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    postDone = false;
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                    postDone = false;
                                }
                                if(!postDone) {
                                    break;
                                }
                            }
                            if(!postDone) {
                                break;
                            }
                        }
                        // Marks the posted medals as submitted on the handler thread so later
                        // syncs skip them.
                        if(postedMedalList.size() > 0) {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    DatabaseManager.getInstance().medalDB().saveMedalsHasSubmit(postedMedalList, true);
                                }
                            });
                        }
                        // The list is fetched only when forced, or when the medal table was empty
                        // at the moment count was read, before the thread started.
                        if(syncMedalListByForce || count==0 ) {
                            RequestFuture<List<MedalInfo>> future2 = RequestFuture.newFuture();
                            GetMedalListRequest request2 = new GetMedalListRequest(future2);
                            KaDaApplication.getInstance().addToRequestQueue(request2);
                            try {
                                // get2 is the call the VolleyError catch below relies on. A null
                                // or empty list, an interruption or an execution failure ends the
                                // pass through break. A VolleyError instead clears
                                // getMedalListDone and lets the pass go on to the grant step.
                                final List<MedalInfo> medalList = future2.get2();
                                if(medalList != null && medalList.size() > 0){
                                    // The merge and the event run on the handler thread, queued
                                    // after the submitted-flag update posted above.
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mergeHonorListWithLocal(medalList);
                                            Log.d("HonorService", "getMedalListDone medal size=" + medalList.size());
                                            EventBus.getDefault().post(new MedalListFetchedEvent());
                                        }
                                    });
                                }else{
                                    break;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                                break;
                            } catch (VolleyError e) {
                                e.printStackTrace();
                                getMedalListDone = false;
                            }
                        }
                        // On Wi-Fi, asset downloads start three seconds later for every medal then
                        // in the table, with no display notification.
                        if(getMedalListDone && KaDaApplication.isReachableViaWiFi()) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    List<Medal> medals = DatabaseManager.getInstance().medalDB().query();
                                    Log.d("HonorService", "getMedalListDone medal size=" + medals.size());
                                    for (Medal medal : medals) {
                                        Log.d("HonorService", "downloadMedalData medalid=" + medal.getMedalId());
                                        downloadMedalData(medal, false);
                                    }
                                }
                            }, 3*1000);
                        }
                        // postDone is always true here, since every failed post breaks out
                        // earlier, so a grant pass is always scheduled two seconds later.
                        if(postDone) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doGrantMedal();
                                }
                            }, 2*1000);
                        }
                        // The pass counts as synced only if every post succeeded and, when a fetch
                        // was needed, it succeeded; the network receiver checks this flag.
                        syncDone = postDone && getMedalListDone;
                    }while(false);

                    // These run after every exit from the do block, breaks included, so the guard
                    // is released each time.
                    setSyncedWithServerDone(syncDone);
                    isSyncingWithServer = false;
                }
            });
            syncThread.start();
        }
    }

    public void onEvent(BookService.StartReadingEvent event){
        startReadingTime = HHTimeUtil.currentMilliTime();
    }

    public void onEvent(BookService.PauseReadingEvent event){

    }

    /**
     * Saves one stat for today's date with the whole seconds since the last start. For example, a
     * start at 10,000 ms and a stop at 75,500 ms gives (int)65500/1000 = 65.
     */
    public void onEvent(BookService.StopReadingEvent event){
        if(event != null){
            if(event.getDetailInfo() != null) {
                int duration = (int)(HHTimeUtil.currentMilliTime() - startReadingTime)/1000;
                long currentDate = HHTimeUtil.currentDateLong();
                ReadingStat readingStat = new ReadingStat();
                readingStat.setDate(currentDate);
                readingStat.setFinished(event.isFinished());
                readingStat.setReadTime(duration);
                readingStat.setBookId(event.getDetailInfo().getBookId());
                readingStat.setListen(event.isListen());
                DatabaseManager.getInstance().readingStatDB().refresh(readingStat);
            }
        }
    }


    public void onEvent(StoryService.StartReadingEvent event){
        startReadingTime = HHTimeUtil.currentMilliTime();
    }

    public void onEvent(StoryService.PauseReadingEvent event){

    }

    /**
     * Works the same way as the book stop, except that the story's long id is narrowed to int and
     * stored as the book id.
     */
    public void onEvent(StoryService.StopReadingEvent event){
        if(event != null){
            if(event.getStoryInfo() != null) {
                int duration = (int)(HHTimeUtil.currentMilliTime() - startReadingTime)/1000;
                long currentDate = HHTimeUtil.currentDateLong();
                ReadingStat readingStat = new ReadingStat();
                readingStat.setDate(currentDate);
                readingStat.setFinished(event.isFinished());
                readingStat.setReadTime(duration);
                readingStat.setBookId((int)event.getStoryInfo().getId());
                readingStat.setListen(event.isListen());
                DatabaseManager.getInstance().readingStatDB().refresh(readingStat);
            }
        }
    }

    /**
     * The reading-stat database calls this through the listener added in the constructor; each
     * call runs a grant pass.
     */
    @Override
    public void handleReadingStatDBRefreshed() {
        doGrantMedal();
    }

    public void onEvent(UserService.AvatarChangedEvent event){
        doGrantMedal();
    }

    /**
     * Does nothing unless the user is authorized. It walks medals in loadMedalList order, granted
     * first, and checks only unreceived medals that have a non-empty condition string. The first
     * medal for which grantMedal returns a positive id is marked received and not yet displayed,
     * timestamped and saved. Its assets are fetched when online, sync is flagged as undone, the
     * event is posted, and the method returns.
     */
    protected void doGrantMedal(){
        if(!AuthService.getInstance().isAuthorized()){
            return;
        }
        // When the table is empty, loadMedalList itself starts a forced sync.
        List<Medal> medalList = loadMedalList();
        if(medalList == null || medalList.size() <= 0){
            return;
        }
        for(Medal medalInfo : medalList){
            if(!medalInfo.getReceive() && medalInfo.getConditions() != null && medalInfo.getConditions().length() > 0){
                int medalId = (int)getMedalService().grantMedal(new MedalCondition(medalInfo.getConditions()), medalInfo.getMedalId());
                if(medalId > 0){
                    medalInfo.setDisplayed(false);
                    medalInfo.setReceive(true);
                    medalInfo.setReceiveTime(HHTimeUtil.currentMilliTime());
                    DatabaseManager.getInstance().medalDB().refresh(medalInfo);
                    if(KaDaApplication.isReachable()) {
                        downloadMedalData(medalInfo, false);
                    }
                    setSyncedWithServerDone(false);
                    doSyncWithServer();
                    EventBus.getDefault().post(new MedalGrantedEvent(medalInfo));
                    return;
                }
            }
        }
    }

    /**
     * Returns "" when the cache path is empty. Otherwise medal 42 gives the cache path, a
     * separator and "42sound.mp3": the id is joined straight onto "sound.mp3".
     */
    public static String getSoundFilePath(long medalId){
        String cacheDir = KaDaApplication.getHonorsCachePath();
        return cacheDir.length() > 0 ? cacheDir + File.separator + medalId + "sound.mp3" : "";
    }

    /**
     * downloadDone stays true only when the image is cached and the sound file exists; then
     * display is notified immediately. Otherwise each started download calls notifyDisplayMedal on
     * completion, and that method posts only once both assets are present.
     */
    protected void downloadMedalData(final Medal grantedMedal, final boolean notifyDisplay){
        boolean downloadDone = true;
        if(!getImageLoader().isCached(grantedMedal.getMedalUrl(), 0, 0)){
            getImageLoader().get(grantedMedal.getMedalUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if(notifyDisplay) {
                        notifyDisplayMedal(grantedMedal);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            downloadDone = false;
        }
        String filePath = getSoundFilePath(grantedMedal.getMedalId());
        // A directory at the sound path is deleted so the file can be downloaded there;
        // File.delete removes only an empty directory.
        if(FileUtils.fileExist(filePath)){
            File file = new File(filePath);
            if(file.isDirectory()){
                file.delete();
            }
        }
        if(!FileUtils.fileExist(filePath)){
            if(grantedMedal.getSoundUrl() != null){
                KaDaApplication.getInstance().addToRequestQueue(new DefaultFileDownloader(grantedMedal.getSoundUrl(), filePath, new DefaultCallback<String>(){
                    @Override
                    public void onDataReceived(String data) {
                        Log.d("HonorService", "onDataReceived medalid="+grantedMedal.getMedalId());
                        if(notifyDisplay) {
                            notifyDisplayMedal(grantedMedal);
                        }
                    }
                }));
                downloadDone = false;
            }
        }
        if(downloadDone && notifyDisplay){
            notifyDisplayMedal(grantedMedal);
        }
    }

    /**
     * The image is checked with size 0x0, the same key downloadMedalData uses; both the image and
     * the sound file must be present for the event to be posted.
     */
    protected void notifyDisplayMedal(Medal grantedMedal){
        String filePath = getSoundFilePath(grantedMedal.getMedalId());
        if(getImageLoader().isCached(grantedMedal.getMedalUrl(), 0, 0) && FileUtils.fileExist(filePath)){
            EventBus.getDefault().post(new DisplayGrantedMedalEvent(grantedMedal));
        }
    }

    /**
     * When online, scans granted medals in the order grantedModalsAsc returns and prepares only
     * the first received, not-yet-displayed medal for display.
     */
    public void checkIfNeedDisplayMedal() {
        if(KaDaApplication.isReachable()){
            List<Medal> list = DatabaseManager.getInstance().medalDB().grantedModalsAsc();
            if(list != null) {
                for(Medal medal : list){
                    if(!medal.getDisplayed() && medal.getReceive()){
                        downloadMedalData(medal, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Created on first use by getMedalService, which subclasses may override.
     */
    private MedalServiceImpl mMedalServiceImpl;

    protected IGrantMedal getMedalService(){
        if(mMedalServiceImpl == null){
            mMedalServiceImpl = new MedalServiceImpl();
        }
        return mMedalServiceImpl;
    }

    /**
     * Builds a fresh row for each server medal. When a local row has the same id, the local
     * displayed flag is kept, the received flag comes from the server, and a server-received medal
     * counts as submitted; otherwise the local submitted flag is kept. A medal that is new locally
     * but already received on the server is marked displayed, so checkIfNeedDisplayMedal never
     * picks it.
     */
    protected void mergeHonorListWithLocal(List<MedalInfo> medalList) {
        List<Medal> localMedals = DatabaseManager.getInstance().medalDB().query();
        List<Medal> medalsToSave = new ArrayList<Medal>();
        for(MedalInfo medalInfo : medalList){
            Medal newMedal = medalInfo.createMedal();
            boolean localExists = false;
            for(Medal tmp : localMedals){
                if(tmp.getMedalId() == medalInfo.getMedalId()){
                    newMedal.setDisplayed(tmp.getDisplayed());
                    if(medalInfo.isReceive()) {
                        newMedal.setHasSubmit(true);
                    }else{
                        newMedal.setHasSubmit(tmp.getHasSubmit());
                    }
                    newMedal.setReceive(medalInfo.isReceive());
                    localExists = true;
                    break;
                }
            }
            if(!localExists && newMedal.getReceive()) {
                newMedal.setDisplayed(true);
            }
            medalsToSave.add(newMedal);
        }
        DatabaseManager.getInstance().medalDB().refresh(medalsToSave);
    }

    /**
     * Granted medals come first, then ungranted ones. An empty result starts a forced sync in the
     * background and still returns the empty list.
     */
    public List<Medal> loadMedalList(){
        List<Medal> list = new ArrayList<Medal>();
        List<Medal> grantedMedals = DatabaseManager.getInstance().medalDB().grantedMedals();
        List<Medal> noGrantedMedals = DatabaseManager.getInstance().medalDB().noGrantedMedals();
        if(grantedMedals != null){
            list.addAll(grantedMedals);
        }
        if(noGrantedMedals != null){
            list.addAll(noGrantedMedals);
        }
        if(list.size() == 0){
            setSyncedWithServerDone(false);
            doSyncWithServer(true);
        }
        return list;
    }

    public long grantedModalNum(){
        return DatabaseManager.getInstance().medalDB().grantedModalNum();
    }

    /**
     * Returns up to limit granted medals. It pads with ungranted medals in table order only when
     * the full list has more than limit entries. For example, limit 6 with 2 granted and 10 in
     * total appends 6 - 2 = 4 ungranted medals.
     */
    public List<Medal> loadGrantedModalList(int limit){
        List<Medal> medalList = DatabaseManager.getInstance().medalDB().grantedMedals(limit);
        if(medalList.size() < limit) {
            List<Medal> noGrantedMedals = DatabaseManager.getInstance().medalDB().noGrantedMedals();
            if (noGrantedMedals != null) {
                List<Medal> allMedals = loadMedalList();
                if (allMedals.size() > limit) {
                    int count = limit - medalList.size();
                    for (int i = 0; i < count; i++) {
                        medalList.add(noGrantedMedals.get(i));
                    }
                }
            }
        }
        return medalList;
    }
}

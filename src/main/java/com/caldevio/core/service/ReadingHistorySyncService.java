/*
 * Keeps the local reading history in step with a server and turns playback events into
 * reading-time records. Award, NameHolder and SearchBar events clear the synced flag and start a
 * full sync. A full sync commits locally saved reading records on the thread service, then
 * downloads recent history and replaces the local listen-history table. Play start, pause and stop
 * events share resumeTimestamp, accumulatedReadTime and readingStoryInfo: a start creates the
 * record, and a stop finalizes and saves it, refreshes the history row, runs a commit-only sync
 * and clears the shared state. Static helpers read and fetch story collection details, caching
 * each one as a JSON file named by its collection id.
 */
package com.caldevio.core.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.FileCachePaths;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryApi;
import com.caldevio.kada.db.main.entities.ListenHistory;
import com.caldevio.kada.main.events.AlertDialogHelper;
import com.caldevio.kada.main.events.NameHolder;
import com.caldevio.kada.main.events.SearchBar;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryHistoryInfo;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.TimeUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.UserTrack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReadingHistorySyncService extends HandlerService {
    public static final String STORY_LIST_FILE = "storyList.dat";
    /**
     * Guard against overlapping syncs. It is volatile because event handlers set it and
     * thread-service runnables clear it.
     */
    private volatile boolean syncing = false;
    /**
     * Millisecond time of the last start; 0 means time is not being counted. Pause and stop both
     * reset it to 0.
     */
    long resumeTimestamp;
    /**
     * Milliseconds summed over every start-to-pause or start-to-stop span of the current story. It
     * is reset only when a start creates a new readingStoryInfo.
     */
    long accumulatedReadTime;
    /**
     * Non-null from the first start of a story until its stop. A start that finds it set counts as
     * a resume, not a new story.
     */
    TrackingHelper.ReadingStoryInfo readingStoryInfo;

    public ReadingHistorySyncService() {
        // Registering in the constructor means the onEvent handlers receive posts as soon as the
        // service exists; recycle undoes this.
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(AwardService.AwardEvent event) {
        // The resync runs 2 seconds later on this service's handler, not on the posting thread.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared first so the flag stays false unless the history download succeeds and
                // sets it true again.
                setSyncedWithServerDone(false);
                syncReadingHistory(true);
            }
        }, 2000);
    }

    @SuppressWarnings("unused")
    public void onEvent(NameHolder con) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSyncedWithServerDone(false);
                syncReadingHistory(true);
            }
        }, 2000);
    }

    @SuppressWarnings("unused")
    public void onEvent(SearchBar con) {
        // Unlike the other two triggers, this one syncs at once on the thread that posted the
        // event.
        setSyncedWithServerDone(false);
        syncReadingHistory(true);
    }

    /**
     * With forFirstTime true, pending records are committed and history is downloaded. With false,
     * records are only committed. Nothing happens when the network is down or another sync holds
     * the guard.
     */
    protected void syncReadingHistory(boolean forFirstTime) {
        if (NetworkUtils.isNetworkAvailable() == false || syncing == true) {
            return;
        }
        // Set before any work is submitted, so a call arriving meanwhile returns at the guard
        // above.
        syncing = true;
        final ThreadService threadService = ((ThreadService) ProxyRegistry.getDefault().getProxy("thread_service"));
        threadService.execute(new Runnable() {
            public void run() {
                // Loads stored reading records with the argument -1; an empty or null result skips
                // the commit.
                final List<TrackingHelper.ReadingStoryInfo> stories = TrackingHelper.loadReadingStoryInfo(-1);
                if (stories != null && !stories.isEmpty()) {
                    StoryApi.commitReadStories(stories, true).execute(new API.ResponseCallback() {
                        @Override
                        public void onSuccess(Object results) {
                        }

                        // Failure re-saves the records one by one with TrackingHelper.save so a
                        // later sync can send them again; success needs no local action.
                        @Override
                        public void onFailure(int code, String message) {
                            // keep the records so they are committed again next time
                            for (int i = 0; i < stories.size(); i++) {
                                TrackingHelper.save(stories.get(i));
                            }
                        }
                    });
                }
            }
        }, "commitReadStoryListRunnable");
        // Both tasks go to the same thread service, so their relative order is up to that service.
        // A commit-only call releases the guard as soon as its task is submitted.
        if (forFirstTime) {
            threadService.execute(new ReadingHistorySyncJob(), "SyncReadingHistoryJob");
        } else {
            syncing = false;
        }
    }

    /**
     * Downloads recent history with the arguments 1000 and 1 and makes the local listen-history
     * table match the result.
     */
    class ReadingHistorySyncJob implements Runnable {

        @Override
        public void run() {
            StoryApi.getRecentlyReadStories(1000, 1).enqueue(new API.ResponseCallback() {
                public void onSuccess(Object results) {
                    handleHistory((List<StoryHistoryInfo>) results);
                }

                protected void handleHistory(List<StoryHistoryInfo> list) {
                    // The table is cleared even when the result is null or empty, so an empty
                    // server answer leaves no local history.
                    DatabaseManager.getInstance().listenHistoryDB().deleteAll();
                    if (list != null && list.size() > 0) {
                        List<ListenHistory> books = new ArrayList<ListenHistory>();
                        for (StoryHistoryInfo r : list) {
                            books.add(r.toListenHistory());
                        }
                        DatabaseManager.getInstance().listenHistoryDB().refresh(books);
                    }

                    // Marks the service as synced. About 3 seconds later it posts an
                    // AlertDialogHelper event on the service handler.
                    setSyncedWithServerDone(true);
                    ReadingHistorySyncService.this.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new AlertDialogHelper());
                        }
                    }, 3000);
                }

                @Override
                public void onFailure(int code, String message) {
                    // The flag stays false and the local table is left as it was, so a later event
                    // can retry.
                    setSyncedWithServerDone(false);
                }
            });
            // Released once the request is enqueued, before either callback runs.
            syncing = false;
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        // Unregisters after the parent cleanup, so no events are handled once recycle finishes.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * Returns null when the story directory path is empty or the cache file is missing or empty;
     * otherwise Gson parses the file. The check is on the story directory, while the file is read
     * from the story-list directory; for id 42 that file is <storyListDir>/42.
     */
    public static StoryCollectionDetail loadStoryCollectionDetail(int collectionId) {
        StoryCollectionDetail detail = null;
        if (FileCachePaths.getStorysDir().length() > 0) {
            String cates = FileUtils.readFile(getStoryCollectionFilePath(collectionId));
            if (cates != null && cates.length() > 0) {
                detail = (new Gson()).fromJson(cates.toString(), new TypeToken<StoryCollectionDetail>() {
                }.getType());
            }
        }
        return detail;
    }

    public static String getStoryCollectionFilePath(int collectionId) {
        // The bare id is the file name; appending "" converts the int, so 42 gives
        // <storyListDir>/42.
        return FileCachePaths.getStorysListDir() + File.separator + collectionId + "";
    }

    public static String getCategoryFilePath() {
        return FileCachePaths.getStorysListDir() + File.separator + "category170.dat";
    }

    /**
     * When offline or when collectionId is 0, onMessage("") is called at once on the caller's
     * thread. Type 4 uses getCollectionDetail with false; any other type uses
     * loadCollectionDetail. On success the detail is cached and onSuccess is posted to the
     * application handler. On failure onMessage receives the server message directly.
     */
    public static void fetchStoryCollectionDetail(int collectionId, int type, final AbstractResultCallback<StoryCollectionDetail> callback) {
        if (NetworkUtils.isNetworkAvailable() == false) {
            callback.onMessage("");
        } else {
            if (collectionId == 0) {
                callback.onMessage("");
            } else if (type == 4) {
                StoryApi.getCollectionDetail(collectionId, false).enqueue(new API.ResponseCallback() {
                    @Override
                    public void onSuccess(Object results) {
                        handleDetail((StoryCollectionDetail) results);
                    }

                    protected void handleDetail(final StoryCollectionDetail detail) {
                        if (detail != null) {
                            String json = new Gson().toJson(detail, new TypeToken<StoryCollectionDetail>() {
                            }.getType());
                            // The cache path comes from the returned detail's own collection id,
                            // not the requested id.
                            FileUtils.writeFile(json, getStoryCollectionFilePath(detail.getCollectionId()));
                            KaDaApplication.getHandler().post(new Runnable() {
                                public void run() {
                                    callback.onSuccess(detail);
                                }
                            });
                        } else {
                            // On this path a null detail is still reported as onSuccess(null). On
                            // the non-type-4 path below, a null detail produces no callback at
                            // all.
                            KaDaApplication.getHandler().post(new Runnable() {
                                public void run() {
                                    callback.onSuccess(null);
                                }
                            });
                        }
                    }

                    public void onFailure(int code, String message) {
                        callback.onMessage(message);
                    }
                });
            } else {
                StoryApi.loadCollectionDetail(collectionId, new API.ResponseCallback() {
                    @Override
                    public void onSuccess(Object results) {
                        handleDetail((StoryCollectionDetail) results);
                    }

                    protected void handleDetail(final StoryCollectionDetail detail) {
                        if (detail != null) {
                            String json = new Gson().toJson(detail, new TypeToken<StoryCollectionDetail>() {
                            }.getType());
                            FileUtils.writeFile(json, getStoryCollectionFilePath(detail.getCollectionId()));
                            KaDaApplication.getHandler().post(new Runnable() {
                                public void run() {
                                    callback.onSuccess(detail);
                                }
                            });
                        }
                    }

                    public void onFailure(int code, String message) {
                        callback.onMessage(message);
                    }
                });
            }
        }
    }

    public void onEvent(PlayStartEvent event) {
        // The resume time is recorded even when the event has no story info, so a later pause or
        // stop still counts from here.
        resumeTimestamp = TimeUtils.currentMillis();
        if (event.getStoryInfo() != null) {
            long collectId = event.getStoryInfo().getCollectionId();
            long storyId = event.getStoryInfo().getId();
            int position = event.getPosition();
            // First start of a story: the record is built, the time total is reset, a
            // "storybeginplay" habit is tracked and startStory is called. The long ids are
            // narrowed to int for the record.
            if (readingStoryInfo == null) {
                readingStoryInfo = new TrackingHelper.ReadingStoryInfo();
                readingStoryInfo.setCollectId((int) collectId);
                readingStoryInfo.setStoryId((int) storyId);
                readingStoryInfo.setBeginTime(TimeUtils.currentTime());
                accumulatedReadTime = 0;
                UserHabitService.getInstance().
                        trackHabit(UserHabitService.newUserHabit(storyId+"", "storybeginplay", TrackingUtils.getTrackingInfo()));

                UserTrack.track("src");

                ReadingLogService playActionService = (ReadingLogService) ProxyRegistry.getDefault().getProxy("play_action_service");
                playActionService.startStory(collectId, storyId, position, event.getSource());
            } else {
                ReadingLogService playActionService = (ReadingLogService) ProxyRegistry.getDefault().getProxy("play_action_service");
                playActionService.resumeStory(collectId, storyId, position, event.getSource());
            }
        }
    }

    public void onEvent(PlayPauseEvent event) {
        // Adds the span since the last start; for example, a start at 10000 and a pause at 25000
        // add 15000 ms. A second pause adds nothing because the timestamp is already 0.
        if (resumeTimestamp != 0) {
            accumulatedReadTime += TimeUtils.currentMillis() - resumeTimestamp;
        }
        resumeTimestamp = 0;
        ReadingLogService playActionService = (ReadingLogService) ProxyRegistry.getDefault().getProxy("play_action_service");
        // pauseStory receives the cumulative total in milliseconds narrowed to int, not just this
        // span.
        playActionService.pauseStory(event.getStoryInfo().getCollectionId(), event.getStoryInfo().getId(), event.getPosition(), (int) accumulatedReadTime, event.getSource());
    }

    public void onEvent(PlayStopEvent event) {
        // Without story info, nothing is recorded, but the reset at the end still runs.
        if (event != null && event.getStoryInfo() != null) {
            if (resumeTimestamp != 0) {
                accumulatedReadTime += TimeUtils.currentMillis() - resumeTimestamp;
            }
            // The total is clamped so a negative value from the time source is never reported.
            if (accumulatedReadTime < 0) {
                accumulatedReadTime = 0;
            }

            if (readingStoryInfo != null) {
                // The total is converted to whole seconds, so 85400 ms gives 85.
                int readTime = (int) (accumulatedReadTime / 1000);
                long storyId = event.getStoryInfo().getId();
                long collectId = event.getStoryInfo().getCollectionId();
                UserTrack.track("", readTime);

                // For story type 1, the habit data is "<storyId>,<milliseconds>".
                if (event.getStoryInfo().getType() == 1) {
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(event.getStoryInfo().getId() + "," + accumulatedReadTime, "story_playtime", TrackingUtils.getTrackingInfo()));
                }

                CoinTaskService cs = ((CoinTaskService) ProxyRegistry.getDefault().getProxy("coin_service"));
                // The coin service gets the time in seconds along with the constant 2.
                cs.recordReadTime((int) event.getStoryInfo().getId(), readTime, 2);
                // Plays under 2 seconds skip the played and finished tracking and the complete or
                // stop report, but they are still saved below.
                if(readTime>=2) {
                    // counts as played once finished or 85% of the duration is reached
                    if (event.isComplete() || event.getProgress() >= event.getStoryInfo().getTime() * 0.85f) {
                        UserHabitService.getInstance().track(UserHabitService.newUserHabit(String.valueOf(event.getStoryInfo().getId()), "", TrackingUtils.getTrackingInfo()));
                    }

                    if (event.isComplete()) {
                        UserHabitService.getInstance().track(UserHabitService.newUserHabit(String.valueOf(event.getStoryInfo().getId()), "storyfinishplay", TrackingUtils.getTrackingInfo()));
                        UserTrack.track("");

                        ReadingLogService playActionService = (ReadingLogService) ProxyRegistry.getDefault().getProxy("play_action_service");
                        playActionService.completeStory(collectId, storyId, event.getPosition(), (int) accumulatedReadTime, event.getSource());
                    } else {
                        ReadingLogService playActionService = (ReadingLogService) ProxyRegistry.getDefault().getProxy("play_action_service");
                        playActionService.stopStory(collectId, storyId, event.getPosition(), (int) accumulatedReadTime, event.getSource());
                    }
                }


                // only collections of type 2, 3 or 4 keep their collection id
                int type = 1;
                if (event.getStoryInfo().getCollectionId() == 0) {
                    type = 1;
                    readingStoryInfo.setCollectId(0);
                } else if (event.getStoryInfo().getCollectType() == 4 || event.getStoryInfo().getCollectType() == 2 || event.getStoryInfo().getCollectType() == 3) {
                    type = event.getStoryInfo().getCollectType();
                    readingStoryInfo.setCollectId((int) event.getStoryInfo().getCollectionId());
                } else {
                    type = 1;
                    readingStoryInfo.setCollectId(0);
                }
                readingStoryInfo.setStoryId((int) event.getStoryInfo().getId());
                // The record stores milliseconds, while the history row below gets seconds.
                readingStoryInfo.setReadTime((int) accumulatedReadTime);
                readingStoryInfo.setEndTime(TimeUtils.currentTime());
                readingStoryInfo.setReadCurrentTime((int) event.getProgress());
                readingStoryInfo.setType(type);
                if (event.isComplete()) {
                    readingStoryInfo.setReadComplete(1);
                } else {
                    readingStoryInfo.setReadComplete(0);
                }
                readingStoryInfo.setVersion(event.getStoryInfo().getVersion());
                // Saved with TrackingHelper.save, the call the commit failure path uses to keep
                // records for a later commit.
                TrackingHelper.save(readingStoryInfo);

                ListenHistory book = StoryHistoryInfo.createHistoryByStoryInfo(event.getStoryInfo(), (int) event.getProgress(), readTime, type);
                // Updates the local history row at once, so the table reflects this play before
                // any server sync.
                DatabaseManager.getInstance().listenHistoryDB().refresh(book);

                EventBus.getDefault().post(new AlertDialogHelper());
                setSyncedWithServerDone(false);
                // Commit-only sync: with false there is no download, so the row just written is
                // not replaced by the server list.
                syncReadingHistory(false);

                UserTrack ut = ((UserTrack)ProxyRegistry.getDefault().getProxy("user_track"));
                ut.triggerCommit();

                MedalManager mm = ((MedalManager)ProxyRegistry.getDefault().getProxy("medal_manager"));
                mm.triggerNewGrantedMedals();
            }
        }

        // Always runs, so the next start creates a fresh record and ignores time from before this
        // stop.
        resumeTimestamp = 0;
        readingStoryInfo = null;
    }

    /**
     * Shared payload of the play events; each subclass narrows its long position to int.
     */
    public static class PlayEventBase {
        final StoryInfo storyInfo;
        int position;
        String source;

        public PlayEventBase(StoryInfo storyInfo, int position, String source) {
            this.storyInfo = storyInfo;
            this.position = position;
            this.source = source;
        }

        public StoryInfo getStoryInfo() {
            return storyInfo;
        }

        public int getPosition() {
            return position;
        }

        public String getSource() {
            return source;
        }
    }

    public static class PlayStartEvent extends PlayEventBase {

        public PlayStartEvent(StoryInfo storyInfo, long position, String source) {
            super(storyInfo, (int) position, source);
        }
    }

    public static class PlayPauseEvent extends PlayEventBase {
        public PlayPauseEvent(StoryInfo storyInfo, long position, String source) {
            super(storyInfo, (int) position, source);
        }
    }

    /**
     * Carries whether playback finished, a skipped flag and the progress value. Stop handling
     * compares progress with 85% of the story time and stores it, narrowed to int, as the current
     * read position.
     */
    public static class PlayStopEvent extends PlayEventBase {
        private boolean complete;
        private boolean skipped;
        private long progress;

        public PlayStopEvent(StoryInfo storyInfo, boolean complete, boolean skipped, long progress, long position, String source) {
            super(storyInfo, (int) position, source);
            this.complete = complete;
            this.skipped = skipped;
            this.progress = progress;
        }

        public boolean isComplete() {
            return complete;
        }

        public boolean isSkipped() {
            return skipped;
        }

        public long getProgress() {
            return progress;
        }
    }

}

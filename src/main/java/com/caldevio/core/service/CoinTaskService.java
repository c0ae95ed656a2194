/*
 * Keeps the daily coin task list and the coin balance in memory, fetched from the coin API, and
 * commits locally stored read progress. Several events reset the synced flag from HandlerService
 * and, one second later on the handler, call syncDailyTasks, which fetches tasks, refreshes the
 * balance and commits stored task rows. Read progress flows from prepareTask, which arms a pending
 * read for one resource, to recordReadTime, which writes rows on an io thread and commits every
 * stored row. A commit that earns coins posts IntHolder, which itself schedules another sync.
 */
package com.caldevio.core.service;

import android.net.Uri;
import android.text.TextUtils;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.CoinApi;
import com.caldevio.kada.coin.model.CoinAmountInfo;
import com.caldevio.kada.coin.model.CoinMedal;
import com.caldevio.kada.coin.model.CommitTaskInfo;
import com.caldevio.kada.coin.model.CommitTaskResult;
import com.caldevio.kada.coin.model.DailyTaskInfo;
import com.caldevio.kada.coin.state.CoinRefreshEvent;
import com.caldevio.kada.coin.state.CoinStateEvent;
import com.caldevio.kada.coin.state.CoinSyncEvent;
import com.caldevio.kada.coin.state.IntHolder;
import com.caldevio.kada.db.main.entities.Task;
import com.caldevio.kada.main.events.AvatarLoader;
import com.caldevio.kada.main.events.FlagEvent;
import com.caldevio.kada.main.events.NameHolder;
import com.caldevio.kada.main.events.VisibilityHolder;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.UserTrack;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import de.greenrobot.event.EventBus;

public class CoinTaskService extends HandlerService {

	private int resourceId;
	/**
	 * resourceId, pendingRead and taskId are set together by prepareTask and consumed by
	 * recordReadTime; each arming counts for one recorded read.
	 */
	private boolean pendingRead;
	private int taskId;
    /**
     * Fixed per instance when constructed: Random.nextInt(5) yields a value from 0 to 4.
     */
    private int randomIndex;

	private CoinAmountInfo coinAmountInfo;
	/**
	 * Refilled in place by a successful syncDailyTasks; getDailyTasks returns this same list, so
	 * callers see later changes.
	 */
	private List<DailyTaskInfo> dailyTasks = new ArrayList<>();
    private ArrayList<CoinMedal> coinMedals = new ArrayList<>();

	public CoinTaskService() {
		EventBus.getDefault().register(this);
        Random rand = new Random();
        randomIndex = rand.nextInt(5);
	}

    public int getRandomIndex() {
        return randomIndex;
    }

    @Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void recycle() {
		super.recycle();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The one-second delay and the reset of the synced flag are shared with the NameHolder,
	 * IntHolder and CoinStateEvent handlers; without the reset, syncDailyTasks would return at
	 * once after its first run.
	 */
	public void onEvent(AwardService.AwardEvent awardEvent) {
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setSyncedWithServerDone(false);
				syncDailyTasks();
			}
		}, 1000);
	}

	public void onEvent(NameHolder object) {
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setSyncedWithServerDone(false);
				syncDailyTasks();
			}
		}, 1000);
	}

	/**
	 * Drops the cached balance so getCoinAmountInfo returns null until the next coin amount
	 * response.
	 */
	public void onEvent(VisibilityHolder object) {
		coinAmountInfo = null;
	}

	public void onEvent(AvatarLoader object) {
		syncCoinAmount();
	}

	/**
	 * IntHolder is posted after a commit that earned coins; besides resyncing, it calls
	 * triggerCommit and triggerNewGrantedMedals on the registered proxies.
	 */
	public void onEvent(IntHolder object) {
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setSyncedWithServerDone(false);
				syncDailyTasks();
				UserTrack userTrack = (UserTrack) ProxyRegistry.getDefault()
						.getProxy("user_track");
				userTrack.triggerCommit();
				MedalManager medalManager = (MedalManager) ProxyRegistry
						.getDefault().getProxy("medal_manager");
				medalManager.triggerNewGrantedMedals();
			}
		}, 1000);

	}

	public void onEvent(CoinStateEvent coinStateEvent) {
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setSyncedWithServerDone(false);
				syncDailyTasks();
			}
		}, 1000);
	}

	/**
	 * Syncs only on a secondary flag, when no sync has run since the last reset and the service
	 * registered as auth_service has finished its token refresh.
	 */
	public void onEvent(FlagEvent flagEvent) {
		if (flagEvent.secondary && !isSyncedWithServerDone()) {
			AwardService authService = (AwardService) ProxyRegistry
					.getDefault().getProxy("auth_service");
			if (authService.isSyncing()) {
				syncDailyTasks();
			}
		}
	}

    /**
     * A positive resourceId is used as given. Otherwise the matching task in dailyTasks has its
     * operator parsed as a URI; a host of openbook with a bookId query of 42 sets resourceId to
     * 42. Another host or a missing parameter keeps the previous resourceId but still arms the
     * read. An unknown id arms nothing, and a non-numeric parameter makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void prepareTask(int id, int resourceId) {
        if (resourceId > 0) {
            pendingRead = true;
            taskId = id;
            this.resourceId = resourceId;
        } else {
            // take the resource id from the task's operator uri
            for (int i = 0; i < dailyTasks.size(); i++) {
                if (dailyTasks.get(i).getId() == id) {
                    Uri uri = Uri.parse(dailyTasks.get(i).getOperator());
                    if (TextUtils.equals(uri.getHost(), "openbook")) {
                        String bookId = uri.getQueryParameter("bookId");
                        if (bookId != null && bookId.length() > 0) {
                            Integer tempInt = Integer.valueOf(bookId);
                            if (tempInt != null) {
                                this.resourceId = tempInt;
                            }
                        }
                    } else if (TextUtils.equals(uri.getHost(), "openstory")) {
                        String storyId = uri.getQueryParameter("storyId");
                        if (storyId != null && storyId.length() > 0) {
                            Integer tempInt = Integer.valueOf(storyId);
                            if (tempInt != null) {
                                this.resourceId = tempInt;
                            }
                        }
                    } else if (TextUtils.equals(uri.getHost(), "openvideo")) {
                        String videoId = uri.getQueryParameter("videoId");
                        if (videoId != null && videoId.length() > 0) {
                            Integer tempInt = Integer.valueOf(videoId);
                            if (tempInt != null) {
                                this.resourceId = tempInt;
                            }
                        }
                    }
                    pendingRead = true;
                    taskId = id;
                    return;
                }
            }
        }
    }

	/**
	 * A differing sourceId leaves the read armed. The flag is cleared before the asynchronous
	 * write, so a second call for the same source is ignored until prepareTask runs again.
	 */
	public void recordReadTime(int sourceId, long readTime, int version) {
		if (pendingRead && resourceId == sourceId) {
			pendingRead = !pendingRead;
			// The database work runs on an io thread and the commit calls are started from a new
			// thread.
			Flowable.create(
					new ReadTimeSubscriber(sourceId, readTime, version, taskId),
					BackpressureStrategy.BUFFER).subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.schedulers.Schedulers.newThread())
					.subscribe(new CommitTaskConsumer());
		}
	}

	/**
	 * 同步每日任务
	 */
	public void syncDailyTasks() {
		// The synced flag is set before the request, so later calls do nothing until an event
		// resets it, even if this request fails.
		if (NetworkUtils.isNetworkAvailable() && !isSyncedWithServerDone()) {
			setSyncedWithServerDone(true);
			CoinApi.getDailyTasks(new API.ResponseCallback() {

				@Override
				public void onSuccess(Object data) {
					final List<DailyTaskInfo> tasks = (List<DailyTaskInfo>) data;
					// A null or empty response keeps the previous list and posts no CoinSyncEvent.
					if (tasks != null && tasks.size() > 0) {
                        dailyTasks.clear();
                        dailyTasks.addAll(tasks);
						getHandler().post(new Runnable() {

							@Override
							public void run() {
								EventBus.getDefault().post(new CoinSyncEvent());
							}

						});
					}

				}

				@Override
				public void onFailure(int errorCode, String errorMessage) {
				}
			});
			// The balance refresh and the commit of stored rows start right away, not after the
			// task list arrives.
			syncCoinAmount();
			Flowable.create(new TaskSubscriber(), BackpressureStrategy.BUFFER)
					.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.newThread())
					.subscribe(new CommitTaskConsumer());
		}
	}

	/**
	 * deliver only caches the balance, while onSuccess also posts CoinRefreshEvent on the handler;
	 * a null result changes nothing and failures are ignored.
	 */
	public void syncCoinAmount() {
		CoinApi.getCoinAmount(new API.ObjectCallback() {

			@Override
			public void deliver(Object data) {
				final CoinAmountInfo coinAmountInfo = (CoinAmountInfo) data;
				if (coinAmountInfo != null) {
					updateCoinAmount(coinAmountInfo);
				}
			}

			@Override
			public void onSuccess(Object data) {
				final CoinAmountInfo coinAmountInfo = (CoinAmountInfo) data;
				if (coinAmountInfo != null) {
					notifyCoinAmount(coinAmountInfo);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
			}

			private void updateCoinAmount(final CoinAmountInfo coinAmountInfo) {
				if (coinAmountInfo != null) {
					CoinTaskService.this.coinAmountInfo = coinAmountInfo;
				}
			}

			private void notifyCoinAmount(final CoinAmountInfo coinAmountInfo) {
				if (coinAmountInfo != null) {
					CoinTaskService.this.coinAmountInfo = coinAmountInfo;
					getHandler().post(new Runnable() {

						@Override
						public void run() {
							EventBus.getDefault().post(new CoinRefreshEvent());
						}
					});
				}
			}
		});
	}

	public CoinAmountInfo getCoinAmountInfo() {
		return coinAmountInfo;
	}

	public List<DailyTaskInfo> getDailyTasks() {
		return dailyTasks;
	}

	public void setCoinAmountInfo(CoinAmountInfo coinAmountInfo) {
		this.coinAmountInfo = coinAmountInfo;
	}

	/**
	 * Swaps the list reference; later syncs clear and refill whatever list was set here.
	 */
	public void setDailyTasks(List<DailyTaskInfo> dailyTasks) {
		this.dailyTasks = dailyTasks;
	}

	/**
	 * Emits the stored rows only when there is at least one, then completes, so the consumer is
	 * not called for an empty table.
	 */
	private static class TaskSubscriber implements
			FlowableOnSubscribe<List<CommitTaskInfo>> {
		@Override
		public void subscribe(FlowableEmitter<List<CommitTaskInfo>> e)
				throws Exception {
			final List<CommitTaskInfo> tasks = DatabaseManager.getInstance()
					.taskDB().loadTaskList();
			if (tasks != null && tasks.size() > 0) {
				e.onNext(tasks);
			}
			e.onComplete();
		}
	}

	private static class CommitTaskConsumer implements
			Consumer<List<CommitTaskInfo>> {

		@Override
		public void accept(List<CommitTaskInfo> commitTaskInfos)
				throws Exception {
			saveCommitTasks(commitTaskInfos);
		}

		/**
		 * Each task is committed separately. A failed task's read values are stored again as
		 * Task rows: taskId is the task id, sourceId the source id, type the type,
		 * name the key and createdAt the value.
		 */
		private void saveCommitTasks(final List<CommitTaskInfo> tasks) {
			if (tasks == null || tasks.isEmpty()) {
				return;
			}
			final int size = tasks.size();
			for (int i = 0; i < size; i++) {
				final CommitTaskInfo task = tasks.get(i);
				// Issues one commitTask call per entry without waiting for the previous one, so
				// callbacks may arrive in any order.
				CoinApi.commitTask(new API.ResponseCallback() {
					@Override
					public void onSuccess(Object t) {
						final CommitTaskResult commitTaskResult = (CommitTaskResult) t;
						handleCommitResult(commitTaskResult);
					}

					private void handleCommitResult(
							final CommitTaskResult commitTaskResult) {
						// Only a status of 1 with a positive coin count is announced; a result of
						// 5 coins posts IntHolder(5).
						if (commitTaskResult != null
								&& commitTaskResult.getStatus() == 1
								&& commitTaskResult.getCoin() > 0) {
							KaDaApplication.getHandler().post(new Runnable() {
								@Override
								public void run() {
									EventBus.getDefault().post(
											new IntHolder(commitTaskResult
													.getCoin()));
								}
							});
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						// keep the failed values so they are committed again later
						List<CommitTaskInfo.KeyValue> readVar = task.getReadVar();
						if (readVar == null || readVar.isEmpty()) {
							return;
						}
						// One Task row per read value, each stamped with the current time and
						// sharing the task's taskId, sourceId and type.
						final List<Task> failedObjs = new ArrayList<>();
						for (int j = 0; j < readVar.size(); j++) {
							final Task leftObj = new Task();
							leftObj.setTaskId(task.getTaskId());
							leftObj.setSourceId(task.getSourceId());
							leftObj.setType(task.getType());
							leftObj.setUpdateTime(System.currentTimeMillis());
							leftObj.setKey(readVar.get(j).getKey());
							leftObj.setValue(readVar.get(j).getValue());
							failedObjs.add(leftObj);
						}
						DatabaseManager.getInstance().taskDB().refresh(failedObjs);
					}
				}, task.getTaskId(), task.getSourceId(), task.getReadVar());
			}

		}

	}

	private static class ReadTimeSubscriber implements
			FlowableOnSubscribe<List<CommitTaskInfo>> {
		/**
		 * count holds the version passed to recordReadTime and becomes each row's type.
		 */
		private int resourceId;
		private long readTime;
		private int count;
		private int taskId;

		public ReadTimeSubscriber(int id, long time, int version, int tid) {
			resourceId = id;
			readTime = time;
			count = version;
			taskId = tid;
		}

		@Override
		public void subscribe(FlowableEmitter<List<CommitTaskInfo>> e)
				throws Exception {
            // Two rows are written per read: readTime with the measured time and readCount with 1,
            // both under the same taskId, sourceId and type.
            final Task record = new Task();
            record.setTaskId((long) taskId);
            record.setSourceId((long) resourceId);
            record.setType(count);
            record.setKey("readTime");
            record.setValue(readTime);
            record.setUpdateTime(System.currentTimeMillis());
            DatabaseManager.getInstance().taskDB().refresh(record);

			final Task readCountRecord = new Task();
            readCountRecord.setTaskId((long) taskId);
            readCountRecord.setSourceId((long) resourceId);
            readCountRecord.setType(count);
            readCountRecord.setKey("readCount");
            readCountRecord.setValue(1L);
            readCountRecord.setUpdateTime(System.currentTimeMillis());
			DatabaseManager.getInstance().taskDB().refresh(readCountRecord);
			// Every stored row is loaded, not just the two written here, so rows kept from earlier
			// failed commits are sent again.
			final List<CommitTaskInfo> tasks = DatabaseManager.getInstance()
					.taskDB().loadTaskList();
			if (tasks != null && tasks.size() > 0) {
				e.onNext(tasks);
			}
            e.onComplete();
		}
	}

	/**
	 * A null or empty list counts as all done; otherwise the first unfinished task returns false,
	 * so three tasks with one unfinished give false.
	 */
	public boolean isAllTasksDone() {
		if (dailyTasks == null || dailyTasks.size() <= 0) {
			return true;
		}
		for (DailyTaskInfo info : dailyTasks) {
			if (!info.isFinished()) {
				return false;
			}
		}
		return true;
	}

    public ArrayList<CoinMedal> getCoinMedals() {
        return coinMedals;
    }

    public void setCoinMedals(ArrayList<CoinMedal> coinMedals) {
        this.coinMedals = coinMedals;
    }

}

/*
 * Shows the listen history as a list whose pull-to-refresh is turned off. All history rows are
 * read from the local database and packed three per row into type-4 HomeVO items, and a type-6
 * item is added at the end. A header shows the history count and the total listening time. A
 * scroll listener tells the adapter which way the list is moving, and the back button goes through
 * a debounced click listener.
 */
package com.caldevio.kada.ui.activity;

import com.caldevio.kada.main.ui.activity.BaseActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.KaDaApplication;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.db.generator.ListenHistory;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.HomeVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.R;
import com.caldevio.kada.ui.adapter.ListenListAdapter;
import com.caldevio.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListenHistoryActivity extends BaseActivity {
	private PullToRefreshListView listView; 
	private ListenListAdapter adapter;
	
	/**
	 * True only while the user drags or flings, so onScroll calls made while the list is idle
	 * leave the direction unchanged.
	 */
	private boolean scrollFlag = false;// 标记是否滑动
	/**
	 * Compared with each new first visible position to pick the scroll direction.
	 */
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置
	private float mFirstLocation = 0;

	private ImageView back_btn;
	private TextView book_num;
	private TextView book_time;
	
	public static final void StartActivity(Context context){
		Intent intent = new Intent(context,ListenHistoryActivity.class);
		context.startActivity(intent);
	}
	
	public static final void StartActivity(Context context,int storyId){
		Intent intent = new Intent(context,ListenHistoryActivity.class);
		intent.putExtra("storyId", storyId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_listen_history);
		
		listView = (PullToRefreshListView)findViewById(R.id.listview);
		adapter = new ListenListAdapter(this);
		adapter.setIsInHistoryActivity(true);
		
		// The header goes on the inner ListView, so it scrolls with the rows. The back button and
		// counters below are found inside it, not in the activity layout.
		View headview = getLayoutInflater().inflate(R.layout.activitiy_listen_history_headview, null);
		listView.getRefreshableView().addHeaderView(headview);
		
		back_btn = (ImageView)headview.findViewById(R.id.back);
		book_num = (TextView)headview.findViewById(R.id.listen_num);
		book_time = (TextView)headview.findViewById(R.id.listen_time);
		
		// initView needs the header views found above, and loadData fills the adapter that
		// initView attaches.
		initView();
		loadData();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.recycle();
	}


	void initView(){
		back_btn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});
		
		listView.setAdapter(adapter);

		listView.getRefreshableView()
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView absListView,
							int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							scrollFlag = false;
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							scrollFlag = true;
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							scrollFlag = true;
							break;
						}
					}

					@Override
					public void onScroll(AbsListView absListView,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						if (scrollFlag) {
							// For example, if the first visible row goes from 1 to 3, the
							// direction is UPWARD. If the position is unchanged, nothing is stored
							// or sent.
							if (firstVisibleItem > lastVisibleItemPosition) {
								adapter.setDirection(ListenListAdapter.UPWARD);
							} else if (firstVisibleItem < lastVisibleItemPosition) {
								adapter.setDirection(ListenListAdapter.DOWNWARD);
							} else {
								return;
							}
							lastVisibleItemPosition = firstVisibleItem;
						}
					}
				});
	}
	
	void loadData(){
		// Pulling is disabled, so the onRefreshComplete call below only resets the widget's state.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		List<ListenHistory> historyVOList = DatabaseManager.getInstance().listenhistoryDB().query(-1);
		if ( historyVOList.size()  > 0){
			List<BaseVO> infoList = new ArrayList<BaseVO>();
			for( int i = 0 ; i < historyVOList.size(); i++){
				StoryInfo storyInfo = StoryInfo.createInfoByHistory(historyVOList.get(i));
				infoList.add(storyInfo);
				//view type 为4的，一条进行三个故事显示
				if( (i+1) % 3 == 0 ){
					HomeVO storyListHomeVO = new HomeVO();
					storyListHomeVO.setItemType(4);
					storyListHomeVO.setItemList(infoList);
					adapter.add(storyListHomeVO);
					infoList.clear();
				}
			}
			// Holds the remaining 1 or 2 stories when the count is not a multiple of three.
			if ( infoList.size() > 0 ){
				HomeVO storyListHomeVO = new HomeVO();
				storyListHomeVO.setItemType(4);
				storyListHomeVO.setItemList(infoList);
				adapter.add(storyListHomeVO);
			}
			//添加听书最后的提示
			HomeVO seqHomeVO = new HomeVO();
			seqHomeVO.setItemType(6);
			adapter.add(seqHomeVO);
		}
		// This runs even with no history, so an empty list still refreshes.
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		
		//听书次数
		book_num.setText("历史听书"+DatabaseManager.getInstance().listenhistoryDB().count() + "本");
		//听书时间
		long time = UserService.getInstance().currentUserListenTimes();
		book_time.setText("用时"+ TimeUtil.formatListenTime(time));
	}
	
	/**
	 * This timestamp belongs to the activity, so all NoDoubleClickListener instances share one
	 * debounce window.
	 */
	private long lastClickTime = 0;
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	public abstract class NoDoubleClickListener extends KaDaApplication.OnClickWithSound {
		@Override
		public void onClickWithSound(View v) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// A click counts only if more than 1000 ms have passed since the last accepted click.
			// For example, with accepted clicks at 0 and then attempts at 800 and 1200 ms, only
			// the 1200 ms click runs, because rejected clicks do not move lastClickTime.
			if(currentTime-lastClickTime > MIN_CLICK_DELAY_TIME){
				lastClickTime = currentTime;
				onNoDoubleClick(v);
			}
		}
		
		public abstract void onNoDoubleClick(View v);
	}
}

/*
 * Shows the payment-failed screen, whose retry button logs a retry click and returns through the
 * host activity's back action. When the screen becomes visible, it logs a result-view event 500 ms
 * later. setData must receive FragmentArgs before the screen becomes visible, because the stored
 * params are what allow the view event to be logged.
 */
package com.caldevio.kada.main.ui.story;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.common.FragmentArgs;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.utils.SessionUtils;

/**
 *
 * [付款失败]
 */
public class PayFailedFragment extends TitleBasedFragment {
    private TextView tryAgainView ;
    private StoryCollectionDetail collection;
	int ageCode;
	int collectId;
	private FragmentArgs params;
	
    @Override
    public void setData(Object data) {
        // Expects params.data to be a StoryCollectionDetail and params.text to be a numeric
        // string. Integer.valueOf throws on non-numeric text.
        if(data!=null&&data instanceof FragmentArgs){
        	params = (FragmentArgs)data;
        	collection = (StoryCollectionDetail)params.data;
        	ageCode = Integer.valueOf(params.text);
        	collectId = collection.getCollectId();
        }
    }
    
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentLayout(R.layout.framgent_pay_result_failed);
    	initViews();
    }

    private void initViews() {
    	setTitle("支付结果");
    	tryAgainView = (TextView) findViewById(R.id.tv_tryAgain);
    	//重新支付
    	tryAgainView.setOnClickListener(new KaDaApplication.SafeClickListener() {

			@Override
			public void onSafeClick(View v) {
				String pageDetail = "";
				UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(pageDetail, "story_payment_result_retry_click", SessionUtils.getSessionId()));
				// Retrying goes back to the previous screen instead of restarting payment here.
				getHostActivity().onBackPressed();
			}
		});
    }

	@Override
	public void onVisibleChanged(boolean isVisible, boolean isClick) {
		super.onVisibleChanged(isVisible, isClick);
		if(isVisible){
			// For example, ageCode 3 and collectId 120 give the detail "3,120,0".
			getHandler().postDelayed(new Runnable(){

				@Override
				public void run() {
					// Nothing is logged when setData never received FragmentArgs.
					if(params != null){
						String pageDetail = ageCode+","+collectId+",0";
						UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(pageDetail, "story_payment_result_view", SessionUtils.getSessionId()));
					}						
				}
				
			},500);
		}
	}

}

/*
 * Fills a LinearLayout of existing MotherExcellentStoryItemView children with story collection
 * items by position, and opens a story collection screen when one is tapped. bindData reuses only
 * the children already in the layout and registers the holder as each child's click listener.
 * onChildViewClick then forwards the tapped item to onStoryClick, which navigates and records a
 * tracking event.
 */
package com.caldevio.kada.main.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.ui.story.StoryCollectionFragment;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.views.MotherExcellentStoryItemView;
import com.caldevio.kada.main.vo.BaseModelListVO;

public class MotherExcellentStoryViewHolder extends DataViewHolder<BaseModelListVO> implements OnChildViewClickListener {

    @BindView(R.id.layout)
    LinearLayout layout;

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_mother_excellent_story;
    }

    @Override
    public void bindData(int position, BaseModelListVO data) {
        // Null data or an empty list hides the whole section with GONE; otherwise it is made
        // visible again, since an earlier bind may have hidden it.
        if (data != null && data.getItemList().size() > 0) {
            layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < data.getItemList().size(); i++) {
                // Items that are not StoryCollectionInfo are skipped, so the child at that index
                // keeps whatever it showed before.
                if (data.getItemList().get(i) instanceof StoryCollectionInfo) {
                    StoryCollectionInfo storyCollectionInfo = (StoryCollectionInfo) data.getItemList().get(i);
                    // No children are created here, so items beyond the child count are dropped;
                    // with three children and five items, only the first three appear.
                    if (layout.getChildCount() > i) {
                        if (layout.getChildAt(i) instanceof MotherExcellentStoryItemView) {
                            MotherExcellentStoryItemView motherExcellentStoryItemView = (MotherExcellentStoryItemView) layout.getChildAt(i);
                            motherExcellentStoryItemView.setVisibility(View.VISIBLE);
                            motherExcellentStoryItemView.setStoryCollection(storyCollectionInfo);
                            motherExcellentStoryItemView.setOnChildViewClickListener(this);
                        }
                    }
                }
            }
            // hide the item views that have no data
            if (layout.getChildCount() > data.getItemList().size()) {
                // INVISIBLE rather than GONE keeps the space of the empty slots; with four
                // children and two items, children 2 and 3 are hidden.
                for (int i = data.getItemList().size(); i < layout.getChildCount(); i++) {
                    layout.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            layout.setVisibility(View.GONE);
        }

    }

    private void onStoryClick(Object obj) {
        if (obj != null && obj instanceof StoryCollectionInfo) {
            // Navigation happens first; tracking runs only when the item has a non-empty source
            // key that parses into a stat info.
            ActivityNavigator.startFragmentFromBaseInActivity(StoryCollectionFragment.class, ((StoryCollectionInfo) obj).getCollectId(), true);
            final StoryCollectionInfo storyCollectionInfo = (StoryCollectionInfo) obj;
            if (!TextUtils.isEmpty(storyCollectionInfo.getSourceKey())) {
                final RedirectInfo.SourceKeyStatInfo sourceKeyStatInfo = RedirectInfo.SourceKeyStatInfo.parse(storyCollectionInfo.getSourceKey());
                if (sourceKeyStatInfo != null) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(sourceKeyStatInfo.getSource(), sourceKeyStatInfo.getKey(), TrackingUtils.getTrackingParam()));
                }
            }
        }
    }

    @Override
    public void onChildViewClick(View view, int position, Object vo) {
        onStoryClick(vo);
    }
}

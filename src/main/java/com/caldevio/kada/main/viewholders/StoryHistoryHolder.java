/*
 * Shows recently played stories as one horizontal row of up to five square covers. createView
 * sizes the row from the screen width and wires an adapter and a click listener. bindData takes at
 * most four StoryListItem entries and appends a fifth "more" entry when four were found. The inner
 * adapter draws each cover and treats the entry whose history id is -1 as that "more" tile. Clicks
 * reach the callback as HISTORY_ITEM_CLICK with the position and the item.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryHistoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.views.AnimatedItemClickListener;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.main.views.HorizontialListView;
import com.caldevio.kada.main.viewholders.base.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.ArrayList;
import java.util.List;

public class StoryHistoryHolder extends BaseViewHolder<BaseModelListVO> {

    public static final int HISTORY_ITEM_CLICK = 500;
    View rootView;
    Context context;
    /**
     * Side length in pixels of every cover; set in createView and read by the adapter when it
     * sizes cells.
     */
    int itemSize = 0;
    HorizontialListView listView;
    HistoryAdapter adapter;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_compat_story_home_histories, parent, false);
        listView = (HorizontialListView) rootView.findViewById(R.id.story_home_histories_listview);
        // Screen width minus a 30dp margin is split into five equal squares, and the row height is
        // set to one square. On a 1080 px screen where dpToPx(30) yields 90, each item is 990 / 5
        // = 198 px.
        int margin = DensityUtils.dpToPx(30);
        int itemWidth = (DensityUtils.screenWidth - margin);
        itemSize = itemWidth / 5;
        listView.getLayoutParams().height = itemSize;
        adapter = new HistoryAdapter(parent.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AnimatedItemClickListener(){
            @Override
            public void onAnimatedItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onAnimatedItemClick(parent, view, position, id);
                // Ignores positions past the adapter's data before reading the item.
                if(position < adapter.getCount()){
                    StoryListItem item = adapter.getItem(position);
                    if(callback != null){
                        callback.onItemEvent(HISTORY_ITEM_CLICK,position,item);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelListVO data) {
        if(data == null || data.getItemList() == null || data.getItemList().size() == 0){
            return;
        }
        List<StoryListItem> storyListItems = new ArrayList<>();
        for (int i = 0; i < data.getItemList().size(); i++) {
            BaseModel model = data.getItemList().get(i);
            if(model instanceof StoryListItem){
                // The index written onto each model is its position in the source list, not its
                // slot in the row. For example, models at 0 and 2 keep indexes 0 and 2 but sit in
                // slots 0 and 1 when the model between them is skipped.
                model.setIndex(i);
                storyListItems.add((StoryListItem) model);
            }
            if(storyListItems.size() >= 4){
                break;
            }
        }
        // The extra tile is added only when four stories were collected. Its StoryHistoryInfo
        // carries id -1, which convert uses to recognise it.
        if(storyListItems.size() >= 4){
            StoryListItem item = new StoryListItem();
            StoryHistoryInfo info = new StoryHistoryInfo(Integer.valueOf(-1));
            info.setCoverUrl("res://" + context.getPackageName() + "/" + R.drawable.bg_story_home_histroy_more);
            item.setInfo(info);
            storyListItems.add(item);
        }

        adapter.replaceAll(storyListItems);

    }

    class HistoryAdapter extends com.joanzapata.android.QuickAdapter<StoryListItem> {

        public HistoryAdapter(Context context) {
            super(context, R.layout.view_holder_story_item);
        }

        @Override
        protected void convert(com.joanzapata.android.BaseAdapterHelper helper, StoryListItem item) {
            CustomStoryView coverView = (CustomStoryView) helper.getView(R.id.cover_container);
            // The view is cleared and resized on every convert call because adapter cells can be
            // reused for different items.
            coverView.clear();
            coverView.getLayoutParams().width = itemSize;
            coverView.getLayoutParams().height = itemSize;
            coverView.setPlaceHolder(R.drawable.books_two_square);
            if(item.getInfo() != null && item.getInfo() instanceof StoryHistoryInfo){
                StoryHistoryInfo info = (StoryHistoryInfo) item.getInfo();
                if(info.getId().intValue() == -1){
                    coverView.hideLabel();
                    coverView.showDefaultCover();
                    coverView.loadCover("res://" + context.getPackageName() + "/" + R.drawable.bg_story_home_histroy_more);
                }else{

                    if (info.getStatus() == 1) {
                        coverView.hideLabel();
                    } else {
                        coverView.setCoverBackground(R.drawable.bg_story_collect);
                    }
                    String coverUrl =info.getCoverUrl();
                    String oldCoverUrl = (String) coverView.getTag(R.id.list_item_image_url);
                    // The last loaded URL is kept as a tag on the view, and the cover reloads only
                    // when the new URL differs or none was recorded.
                    boolean imageChanged = true;
                    if (oldCoverUrl != null && TextUtils.equals(oldCoverUrl, coverUrl)) {
                        imageChanged = false;
                    }
                    if (imageChanged) {
                        coverView.setTag(R.id.list_item_image_url, coverUrl);
                        coverView.loadCover(coverUrl, itemSize, itemSize);
                    }
                }

            }else{
                // Entries without history info fall back to the default cover with the item's own
                // URL at half the cell size, for example 99 px for a 198 px cell.
                coverView.hideLabel();
                coverView.showDefaultCover();
                coverView.loadCover(item.getCoverUrl(),itemSize/2,itemSize/2);
            }

        }
    }


}

/*
 * Renders one row of up to three book or book-collection tiles from a BaseModelListVO. The
 * constructor works out tile and cover sizes once from the screen. createView sizes and aligns the
 * container's children and attaches their click handlers. bindData fills the first three children
 * and stores each one's model under the view_holder_item tag. Clicks read that tag to choose
 * between starting playback and opening a collection, so createView must run before bindData, and
 * a click does nothing until the tile is bound.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.playback.PlaybackActivity;
import com.caldevio.kada.main.ui.book.BookCollectionFragment;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.StringUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.List;

public class BookGridViewHolder extends DataViewHolder<BaseModelListVO>{
    public static final int ITEM_CLICK_CODE = 100;
    View rootView;
    ViewGroup container;
    int itemWidth;
    int itemHeight;
    int imageWidth;
    int imageHeight;
    Context context ;
    public BookGridViewHolder(){
        int itemPadL = (int)KaDaApplication.getInstance().getResources().getDimension(R.dimen.grid_view_item_padding_left);
        int itemPadR = (int)KaDaApplication.getInstance().getResources().getDimension(R.dimen.grid_view_item_padding_right);
        int spacing = (int)KaDaApplication.getInstance().getResources().getDimension(R.dimen.grid_view_spacing2);
        // Uses the shorter screen side, so the width is the same in portrait and landscape. Two
        // gaps and the left and right padding are taken off, and the rest is split in three.
        // Example: short side 1080, spacing 20, pads 30 each gives (1080 - 40 - 60) / 3 = 326.
        itemWidth = (Math.min(ScreenUtils.getScreenSize(KaDaApplication.getInstance()).x,ScreenUtils.getScreenSize(KaDaApplication.getInstance()).y)
                -spacing*2
                -itemPadL
                -itemPadR)/3;
        // The tile is 32:25 tall to wide, so a width of 326 gives 417.28, truncated to 417.
        itemHeight = (int)(itemWidth*32f/25f);
        // The cover is inset from the tile by story_margin in both dimensions; these sizes also
        // bound the image decode in bindData.
        imageWidth = itemWidth - (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.story_margin);
        imageHeight = itemHeight - (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.story_margin);
    }
    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        rootView = View.inflate(context, R.layout.cate_book_list_layout, null);
        container = (ViewGroup) rootView.findViewById(R.id.container);
        AbsListView.LayoutParams layoutParams1 = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams1);
        // Assumes every child is a FrameLayout whose first child is the cover view; bindData also
        // reads children 1 and 2 by index.
        for(int i = 0; i<container.getChildCount();i++) {
            final FrameLayout item = (FrameLayout) container.getChildAt(i);
            ScaleDraweeView imageView = (ScaleDraweeView) item.getChildAt(0);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                    item.getLayoutParams();
            FrameLayout.LayoutParams iconParam = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;
            iconParam.height = imageHeight;
            iconParam.width = imageWidth;
            // Column alignment comes from the slot number i + 1: a remainder of 1 aligns left, 2
            // centers and 0 aligns right. So i = 0, 1, 2 give left, center, right.
            if((i + 1) % 3 == 0){
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            }else if((i + 1) % 3 == 1){
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            }else {
                layoutParams.gravity = Gravity.CENTER;
            }
            // The cover is pinned to the bottom-left, so the story_margin gap falls above and to
            // the right of it.
            iconParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
            imageView.setLayoutParams(iconParam);
            item.setLayoutParams(layoutParams);
            item.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
                @Override
                public void onAnimatedClick(View view) {
                    // bindData sets this tag; it is cleared to null for unused slots.
                    Object obj = view.getTag(R.id.view_holder_item);
                    // The callback hears every click with ITEM_CLICK_CODE before any navigation,
                    // including clicks whose tag is null.
                    if (callback != null){
                        callback.onItemEvent(ITEM_CLICK_CODE,obj);
                    }
                    if(obj != null && obj instanceof BookInfo){
                        BookInfo info = (BookInfo) obj;
                        int[] location = new int[2];
                        item.getLocationOnScreen(location);
                        // An index of -1 skips the position tracking but still starts playback.
                        if(info.getIndex() != -1) {
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + info.getBookId(), "click_mainbooklist_pos" + info.getIndex(), TrackingUtils.getTimestamp()));
                        }
                        PlaybackActivity.start(context,info.getBookId(),info.getVersion(),info.getExtFlag());
                        return;
                    }else if(obj != null && obj instanceof BookCollectionInfo){
                        BookCollectionInfo info = (BookCollectionInfo) obj;
                        if(info.getIndex() != -1) {
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + info.getCollectId(), "click_mainbooklist_pos" + info.getIndex(), TrackingUtils.getTimestamp()));
                        }
                        ActivityNavigator.startFragmentInActivity(BookCollectionFragment.class, Integer.valueOf(info.getCollectId()),true);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelListVO data) {
        List<BaseModel> list = data.getItemList();
        // A null or empty list returns at once and leaves the tiles as they were.
        if(list == null || list.size()<=0)return;
        // Caps the count at three, the most tiles one row shows.
        int len = list.size()>3?3:list.size();
        for(int i=0;i<len;i++){
            FrameLayout item = (FrameLayout) container.getChildAt(i);
            SimpleDraweeView bgImage =(SimpleDraweeView) item.getChildAt(0);
            ImageView biaoshi = (ImageView) item.getChildAt(1);
            item.setVisibility(View.VISIBLE);
            if(list.get(i) instanceof BookListItem) {
                BookListItem vo = (BookListItem) list.get(i);
                if(vo.getItem() != null&&vo.getItem() instanceof BookInfo) {
                    BookInfo info = (BookInfo) vo.getItem();
                    // The default background shows behind the cover until the image loads.
                    bgImage.setBackgroundResource(R.drawable.icon_book_collection_default);
                    biaoshi.setVisibility(View.GONE);
                    String imageUrl = info.getCoverUrl();
                    // Reloads only when the cover URL differs from the one already stored on the
                    // view. A first bind has no tag, so it loads; rebinding the same book skips
                    // the load. TextUtils.equals treats two nulls as equal.
                    boolean isResetImageUrl = bgImage.getTag(R.id.book_list_item_image_url) == null || !TextUtils.equals((String) bgImage.getTag(R.id.book_list_item_image_url), imageUrl);
                    if (isResetImageUrl) {
                        bgImage.setTag(R.id.book_list_item_image_url, imageUrl);
                        ImageLoader.loadImage(imageUrl, bgImage, imageWidth, imageHeight);
                    }
                    TextView title = (TextView) item.getChildAt(2);
                    title.setText(StringUtils.format(info.getName()));
                    // The title text is set but kept hidden.
                    title.setVisibility(View.GONE);
                    // Stores the model that the click handler reads.
                    item.setTag(R.id.view_holder_item, info);
                }else if(vo.getItem() != null && vo.getItem() instanceof BookCollectionInfo){
                    BookCollectionInfo collectionInfo = (BookCollectionInfo)vo.getItem();
                    bgImage.setBackgroundResource(R.drawable.bg_collect_book);
                    biaoshi.setVisibility(View.GONE);
                    String imageUrl = collectionInfo.getCoverUrl();
                    boolean isResetImageUrl = bgImage.getTag(R.id.book_list_item_image_url) == null || !TextUtils.equals((String) bgImage.getTag(R.id.book_list_item_image_url), imageUrl);
                    if (isResetImageUrl) {
                        bgImage.setTag(R.id.book_list_item_image_url, imageUrl);
                        ImageLoader.loadImage(imageUrl, bgImage, imageWidth, imageHeight);
                    }
                    TextView title = (TextView) item.getChildAt(2);
                    title.setText(StringUtils.format(collectionInfo.getName()));
                    title.setVisibility(View.GONE);
                    item.setTag(R.id.view_holder_item, collectionInfo);
                }else{
                    // A BookListItem that wraps neither a book nor a collection hides its tile.
                    item.setVisibility(View.GONE);
                }
            }
        }
        // Hides the slots past the bound count and clears their tags, so with two items slot 2 is
        // hidden and sends null to the callback.
        for(int i = len;i<3;i++){
            View item = container.getChildAt(i);
            item.setVisibility(View.GONE);
            item.setTag(R.id.view_holder_item,null);
        }
    }
}

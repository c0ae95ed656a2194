/*
 * Fills a banner pager. Each page shows a RecommendVO's banner image, loaded with Fresco. A click
 * opens a story, book, collection, category or web link, chosen by the item's kind and type, and
 * most targets also log a habit event. With looping on, getCount reports 500 pages and
 * getRealPosition maps each page back onto the item list by modulo, so the same few items repeat
 * as the user swipes.
 */
package com.caldevio.kada.main.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.Category;
import com.caldevio.core.model.RecommendVO;
import com.caldevio.core.service.AppStateService;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.ImageUrlUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.playback.PlaybackActivity;
import com.caldevio.kada.main.ui.activity.BookCollectionActivity;
import com.caldevio.kada.main.ui.activity.CateBookListActivity;
import com.caldevio.kada.main.ui.activity.CateStoryListActivity;
import com.caldevio.kada.main.ui.activity.ListenActivity;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.ui.activity.StoryCollectionActivity;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.TimeUtils;
import com.caldevio.kada.main.views.RecyclingPagerAdapter;
import com.caldevio.kada.main.views.ScaleDraweeView;

import java.util.List;

public class BannerAdapter extends RecyclingPagerAdapter  {
    private List<BaseVO> items;
    private Context context;
    /**
     * Display size in pixels. A 0 in either one turns off Fresco resizing, and both are scaled by
     * 1.2 for the image URL.
     */
    private int imageWidth, imageHeight;
    /**
     * When true, getCount returns 500 instead of the item count.
     */
    private boolean loopEnabled;

    public BannerAdapter(Context context, List<BaseVO> items, int imageWidth, int imageHeight) {
        this.context = context;
        this.items = items;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.loopEnabled = false;
    }

    /**
     * Leaves items null, both sizes 0 and loopEnabled false.
     */
    public BannerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A page is inflated only when the recycling base has no convertView to reuse.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.banner_item_layout, null);
        }
        // With no items there is nothing to bind and the page stays blank.
        if(items.size() == 0){
            return convertView;
        }
        ScaleDraweeView imageView = (ScaleDraweeView) convertView.findViewById(R.id.cover);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Example: with 3 items and looping on, page 7 gives 7 % 3 = 1, so the second item is
        // shown.
        BaseVO vo = items.get(getRealPosition(position));
        if (vo instanceof RecommendVO) {
            String imageURL = ((RecommendVO) vo).getBannerUrl();
            KaDaApplication.ImageConfig.init();
            new com.nostra13.universalimageloader.core.assist.ImageSize(imageWidth, imageHeight);
            // The size put into the URL is 1.2 times the display size; for 300 x 200 it is 360 x
            // 240, while Fresco resizes to 300 x 200.
            int mScreenWidth = (int) (imageWidth*1.2);
            int mScreenHeight = (int) (imageHeight*1.2);
            imageURL = ImageUrlUtils.getResizedUrl(imageURL, mScreenWidth, mScreenHeight);
            ResizeOptions rImageSize = null;
            // A null ResizeOptions leaves the image at its decoded size.
            if(imageWidth != 0 && imageHeight != 0) {
                rImageSize = new ResizeOptions(imageWidth, imageHeight);
            }
            if (imageURL != null) {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageURL)).setProgressiveRenderingEnabled(true).setResizeOptions(rImageSize).build();
                imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request).build());
            }
            // The item is stored on the view so the listener reads the item bound at click time.
            // Pages are recycled, so a captured item could be out of date.
            imageView.setTag(R.id.list_item_data, vo);
            imageView.setOnClickListener(new KaDaApplication.ClickListener() {
                @Override
                public void onViewClick(View view) {
                    final BaseVO tag = (BaseVO) view.getTag(R.id.list_item_data);
                    if(tag != null && tag instanceof RecommendVO){
                        RecommendVO recommendVO = (RecommendVO) tag;
                        // Kind 2 leads to story content and kind 1 to book content; any other kind
                        // makes the click do nothing.
                        if(recommendVO.getKind() == 2){
                            if(recommendVO.getType() == 1){
                                // Content must be a non-empty run of digits after trimming. For
                                // example, " 42 " opens story 42; anything else does nothing.
                                if(recommendVO.getContent() != null && isNumeric(recommendVO.getContent().trim())){
                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(recommendVO.getId()+"", "clickbanner_openstory", TimeUtils.getCurrentTime()));
                                    ListenActivity.start(context, Integer.parseInt(recommendVO.getContent().trim()), true);
                                }
                            }else if(recommendVO.getType() == 4){
                                if(recommendVO.getContent() != null && isNumeric(recommendVO.getContent().trim())){
                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(recommendVO.getId()+"", "clickbanner_openstory_collect", TimeUtils.getCurrentTime()));
                                    StoryCollectionActivity.start(context, Integer.parseInt(recommendVO.getContent().trim()));
                                }
                            } else if (recommendVO.getType() == 2){
                                // Type 2 opens the content as a link through RedirectActivity,
                                // with no numeric check.
                                UserHabitService.getInstance().track(UserHabitService.newUserHabit(recommendVO.getId()+"", "clickbanner_openhtml", TimeUtils.getCurrentTime()));
                                RedirectActivity.redirect(context, recommendVO.getContent(), 1);
                            }else if(recommendVO.getType() == 3){
                                if(recommendVO.getContent() != null && isNumeric(recommendVO.getContent().trim())){
                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(recommendVO.getId()+"", "clickbanner_openstory_category", TimeUtils.getCurrentTime()));
                                    List<Category> cateList = AppStateService.getStoryCategories();
                                    // The id is matched against the stored story categories so the
                                    // screen gets the full Category. An id with no match gets a
                                    // new Category with an empty name.
                                    int cid = Integer.parseInt(recommendVO.getContent().trim());
                                    if(cid != 0 && cateList!= null&& cateList.size() > 0){
                                        Category cc = null;
                                        for (int i = 0; i < cateList.size(); i++ ) {
                                            if(cateList.get(i).getCategoryId() == cid){
                                                cc = cateList.get(i);
                                                break;
                                            }
                                        }
                                        if(cc != null){
                                            CateStoryListActivity.start6(context, cc);
                                        } else {
                                            cc = new Category(cid, "");
                                            CateStoryListActivity.start6(context, cc);
                                        }
                                    } else {
                                        // When the id is 0, or no categories are stored, the
                                        // banner's own name labels the new Category.
                                        CateStoryListActivity.start6(context, new Category(Integer.parseInt(recommendVO.getContent().trim()), recommendVO.getName()));
                                    }

                                }
                            }else if(recommendVO.getType() == 6){
                                // Type 6 redirects like type 2 but logs no habit event.
                                RedirectActivity.redirect(context, recommendVO.getContent(), 1);
                            }
                        }else if(recommendVO.getKind() == 1){
                            if(recommendVO.getType() == 1){
                                if(recommendVO.getContent() != null && isNumeric(recommendVO.getContent().trim())){
                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(recommendVO.getId()+"", "clickbanner_openbook", TimeUtils.getCurrentTime()));
                                    PlaybackActivity.start(context, Integer.parseInt(recommendVO.getContent().trim()));
                                }
                            }else if(recommendVO.getType() == 3){
                                if(recommendVO.getContent() != null && isNumeric(recommendVO.getContent().trim())){
                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(recommendVO.getId()+"", "clickbanner_openbook_category", TimeUtils.getCurrentTime()));
                                    // Book categories come from a JSON string parsed with Gson.
                                    // The anonymous TypeToken carries the List<Category> element
                                    // type.
                                    List<Category> cateList = FileUtils.fromJson(BookService.getCategoryListJson(), new com.google.gson.reflect.TypeToken<List<Category>>() {});
                                    String id = recommendVO.getContent().trim();
                                    // id cannot be empty here, since isNumeric rejects empty
                                    // content.
                                    if(id.length() > 0 && cateList != null && cateList.size() > 0){
                                        Integer bc = Integer.valueOf(id);
                                        Category cc = null;
                                        for (int i = 0; i < cateList.size(); i++ ) {
                                            if(cateList.get(i).getCategoryId() == bc){
                                                cc = cateList.get(i);
                                                break;
                                            }
                                        }
                                        // A match whose category id is 0 is treated like no match:
                                        // a new Category with the parsed id and an empty name.
                                        if(cc != null && cc.getCategoryId() != 0){
                                            CateBookListActivity.start(context, cc);
                                        } else {

                                            cc = new Category(Integer.parseInt(id), "");
                                            CateBookListActivity.start(context, cc);
                                        }

                                    } else {
                                        CateBookListActivity.start(context, new Category(Integer.parseInt(recommendVO.getContent().trim()), recommendVO.getName()));
                                    }

                                }
                            }else if(recommendVO.getType() == 4){
                                // Here the content is not trimmed, so leading or trailing spaces
                                // fail isNumeric and nothing opens.
                                if(recommendVO.getContent() != null && isNumeric(recommendVO.getContent())){
                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(recommendVO.getId()+"", "clickbanner_openbook_collect", TimeUtils.getCurrentTime()));
                                    BookCollectionActivity.start(context, Integer.parseInt(recommendVO.getContent()));
                                }
                            }else if(recommendVO.getType() == 2){
                                UserHabitService.getInstance().track(UserHabitService.newUserHabit(recommendVO.getId()+"", "clickbanner_openhtml", TimeUtils.getCurrentTime()));
                                RedirectActivity.redirect(context, recommendVO.getContent(), 1);
                            }else if(recommendVO.getType() == 6){
                                RedirectActivity.redirect(context, recommendVO.getContent(), 1);
                            }
                        }
                    }
                }
            });
        }else{
            // Non-RecommendVO items clear any listener that a recycled page still carries from an
            // earlier item.
            imageView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Scans from the last character down and returns false at the first non-digit.
     * Character.isDigit also accepts non-ASCII Unicode digits. An empty string returns false
     * through sz > 0.
     */
    static boolean isNumeric(final String str) {
        int sz = str.length();
        for (int i = sz; --i >= 0;) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return sz > 0;
    }

	@Override
	public int getCount() {
		// In loop mode the pager gets a fixed 500 pages, and the content repeats across them.
		return loopEnabled ? 500 : items.size();
	}


    public int getRealPosition(int position){
        // Returns position unchanged when there are no items, so the modulo never divides by zero.
        return items.size() != 0 ? position % items.size() : position;
    }

    public void setLoopEnabled(boolean enabled) {
        loopEnabled = enabled;
    }
}

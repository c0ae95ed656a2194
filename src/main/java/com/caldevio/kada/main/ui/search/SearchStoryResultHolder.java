/*
 * Shows one story search result in a list row. createView inflates the row once and keeps its
 * child views in fields. bindData fills those views from the SearchStoryResultInfo carried by the
 * item and stores that model as a tag on containerView. onClick reads the tag back and passes it
 * to the holder's callback with CLICK_CODE, so a click reports whatever model bindData last
 * stored.
 */
package com.caldevio.kada.main.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.SearchStoryResultInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;

public class SearchStoryResultHolder extends DataViewHolder<SearchResultFragment.SearchItem> implements View.OnClickListener{

    /**
     * Event code given to callback.onItemEvent, so the listener can tell this row's click apart
     * from other item events.
     */
    public static final int CLICK_CODE = 2200;
    ScaleDraweeView coverImage;
    TextView bookNameText;
    TextView authorText;
    TextView ageText;
    View rootView;
    View containerView;
    private Context context;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        // The row is inflated with a null parent, so the inflater does not apply layout params
        // from the XML root.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_search_story_result, null);
        coverImage = (ScaleDraweeView) rootView.findViewById(R.id.cover);
        bookNameText = (TextView) rootView.findViewById(R.id.text_book_name);
        authorText = (TextView) rootView.findViewById(R.id.text_author);
        ageText = (TextView) rootView.findViewById(R.id.text_age);
        containerView = rootView.findViewById(R.id.container);

        // Returning false leaves the long press unconsumed.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        rootView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void bindData(int position, SearchResultFragment.SearchItem vo) {
        // If the model is null or of another type, nothing is rebound, so a recycled row keeps the
        // previous item's text, cover and tag.
        if (vo.getModel() != null && vo.getModel() instanceof SearchStoryResultInfo) {
            SearchStoryResultInfo data = (SearchStoryResultInfo) vo.getModel();
            String imageURL;
            bookNameText.setText(data.getName());
            // Type 2 gets the album background plus top and right padding. Every other type resets
            // both, because the same view is reused for rows of different types.
            if (data.getType() == 2){
                coverImage.setBackgroundResource(R.drawable.story_album_bg);
                int padding = KaDaApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.search_view_padding);
                coverImage.setPadding(0,KaDaApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.search_view_padding_top),padding,0);
            }else{
                coverImage.setBackgroundColor(0);
                coverImage.setPadding(0,0,0,0);
            }
            imageURL = data.getCoverUrl();
            // only reload the cover when a different url is bound to this view
            boolean isImageDownloaded = coverImage.getTag(R.id.book_list_item_image_url) != null
                    && TextUtils.equals((String) coverImage.getTag(R.id.book_list_item_image_url), imageURL);
            if (!isImageDownloaded) {
                coverImage.setTag(R.id.book_list_item_image_url,imageURL);
                // The cover is requested at 100dp square, converted to pixels.
                ImageLoader.loadImage(imageURL,coverImage, DensityUtils.dip2px(100.0f), DensityUtils.dip2px(100.0f));
            }
            // An author that is null, empty or only whitespace clears the field, so a recycled row
            // never shows the previous item's author.
            if (data.getAuthor() != null && data.getAuthor().trim().length()>0) {
                authorText.setText(data.getAuthor());
            }else{
                authorText.setText("");
            }
            // The age line appears only when the maximum age is non-zero. For example, min 3 and
            // max 6 gives "适读年龄：3-6岁", and min 0 with max 6 still shows "0-6".
            if (data.getMaxAge()!= 0) {
                ageText.setText("适读年龄：" + data.getMinAge() + "-" + data.getMaxAge() + "岁");
            }else{
                ageText.setText("");
            }
            containerView.setTag(R.id.view_holder_item,data);
        }
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // The tag is null if no matching model has been bound yet.
            Object tag = containerView.getTag(R.id.view_holder_item);
            callback.onItemEvent(CLICK_CODE,tag);
        }
    }
}

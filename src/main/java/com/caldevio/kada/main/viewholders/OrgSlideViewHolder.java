/*
 * Shows up to six RedirectInfo entries as a three-column grid of square cells, each with a cover
 * and title, and opens the tapped entry's redirect. createView builds the grid with an empty
 * adapter and sizes cells from screen width. bindData filters the list into items and a fresh
 * adapter. An item click goes to openItem, which reads both items and the adapter, so their
 * positions line up. Taps on entries whose URI contains the author-detail marker also record a
 * usage event.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.views.AnimatedItemClickListener;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 机构轮播栏
 *
 *
 */
public class OrgSlideViewHolder extends DataViewHolder<BaseModelListVO> {
    View rootView;
    GridView gridView;
    RedirectInfoAdapter adapter;
    /**
     * Width of one cell in px, set in createView: for example, screenWidth 1080 with dip2px(5)=15
     * gives (1080-15)/3 = 355.
     */
    int itemSize = 0;
    protected List<RedirectInfo> items;
    Context context;
    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_datalist_orgslide, parent, false);
        itemSize = (DensityUtils.screenWidth -  DensityUtils.dip2px(5)) / 3;
        gridView = (GridView)rootView.findViewById(R.id.gridview);
        gridView.setNumColumns(3);
        adapter = new RedirectInfoAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AnimatedItemClickListener(){
            @Override
            public void onAnimatedItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
                super.onAnimatedItemClick(paramAdapterView, paramView, paramInt, paramLong);
                openItem(paramInt);
            }
        });
        return rootView;
    }
    /**
     * Before the first bindData the adapter is empty, so getCount is 0 and no click gets past the
     * bounds check.
     */
    protected void openItem(int position){
        if (position < adapter.getCount()){
            String uri = items.get(position).getRedirectUri();
            // Splits on "author-detail/". For a URI like "a/author-detail/42" arr[1] is "42", and
            // at position 2 the tracked value is "42,2". A URI without that marker yields one
            // element and no tracking. A null URI yields none.
            String[] arr = uri == null ? new String[0] : uri.split("author-detail/");
            RedirectInfo info = adapter.getItem(position);
            RedirectActivity.startRedirect(context, info);
            if (arr.length > 1) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(arr[1]+","+position,"story_home_all_host_list_click", TrackingUtils.getHabitExtra()));
            }
        }
    }

    @Override
    public void bindData(int position, BaseModelListVO item) {
        if (item == null || item.getItemList() == null || item.getItemList().size() == 0){
            return;
        }
        // Keeps only RedirectInfo models. The size check after each element stops the loop as soon
        // as the sixth is added, so the rest are skipped.
        items = new ArrayList<>();
        for (BaseModel baseModel: item.getItemList()){
            if (baseModel instanceof RedirectInfo){
                items.add((RedirectInfo) baseModel);
            }
            if (items.size() >= 6){
                break;
            }
        }
        // A new adapter is built and set on every bind, so the grid shows only the entries from
        // this bind.
        adapter = new RedirectInfoAdapter(context);
        adapter.replaceAll(items);
        gridView.setAdapter(adapter);
    }
    class RedirectInfoAdapter extends com.joanzapata.android.QuickAdapter<RedirectInfo> {

        public RedirectInfoAdapter(Context context) {
            super(context, R.layout.view_holder_datalist_storycate_page_item);
        }

        /**
         * Sizes each cell to itemSize wide and itemSize + 2dp tall. The cover is itemSize - 40dp
         * square, which is 355 - 120 = 235 at the density above. Then the cover is loaded.
         */
        @Override
        protected void convert(com.joanzapata.android.BaseAdapterHelper holder, RedirectInfo item) {
            View container = holder.getView(R.id.item_container);
            container.getLayoutParams().width = itemSize ;
            container.getLayoutParams().height = itemSize + DensityUtils.dip2px(2);
            TextView textView = (TextView) holder.getView(R.id.title);
            textView.setText(item.getTitle());
            int width = itemSize - DensityUtils.dip2px(40);
            int height = itemSize - DensityUtils.dip2px(40);
            SimpleDraweeView coverView = (SimpleDraweeView) holder.getView(R.id.cover);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coverView.getLayoutParams();
            params.width = width;
            params.height = height;
            if (item.getImageUrl() != null){
                String url = CdnUtils.withWebp(item.getImageUrl(), true);
                boolean isSameImg = true;
                // The URL is kept as a view tag, so a recycled cell already showing the same image
                // skips the reload. A null image URL leaves the cover as it was.
                if ((coverView.getTag(R.id.list_item_image_url) == null) || !(TextUtils.equals((String) coverView.getTag(R.id.list_item_image_url), url))) {
                    isSameImg = false;
                }
                if (!isSameImg) {
                    coverView.setTag(R.id.list_item_image_url, url);
                    ImageLoader.showImage(coverView,url,width,height);
                }
            }
        }
    }
}

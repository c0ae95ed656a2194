/*
 * Shows a list entry's categories as a five-column grid of icon-and-title cells. createView must
 * run before bindData, because it creates the inner adapter that bindData notifies. bindData
 * copies only the CategoryInfo entries into the shared categories list, and the adapter reads that
 * list directly. Clicking a cover reports CLICK_ITEM with that category through the inherited
 * callback.
 */
package com.caldevio.kada.video;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.ArrayList;
import java.util.List;

public class CategoryListHolder extends DataViewHolder<BaseModelListVO> {

    /**
     * Event code passed to the callback when a category cover is clicked.
     */
    public static final int CLICK_ITEM = 200;

    CategoryAdapter adapter;
    RecyclerView recyclerView;

    /**
     * bindData refills this list and the adapter reads it, so the adapter must be notified after
     * every change.
     */
    public List<CategoryInfo> categories = new ArrayList<>();

    /**
     * Cell width is the screen width less 10dp, split into five columns; with screenWidth 1080 and
     * dpToPx(10) = 30, each cell is 210 px. It is computed once, when the holder is constructed.
     */
    int itemSize = (DensityUtils.screenWidth - DensityUtils.dpToPx(10.0F)) / 5;

    public CategoryListHolder() {

    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .view_holder_video_category_list, parent, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The five columns here match the division by five in itemSize.
        recyclerView.setLayoutManager(new GridLayoutManager(parent.getContext(), 5));
        adapter = new CategoryAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void bindData(int position, BaseModelListVO data) {
        // Clearing first means entries from an earlier bind never remain, and items of any other
        // type are skipped.
        categories.clear();
        if (data.getItemList() != null) {
            for (int i = 0; i < data.getItemList().size(); i++) {
                if (data.getItemList().get(i) instanceof CategoryInfo) {
                    categories.add((CategoryInfo)data.getItemList().get(i));
                }
            }
            // The adapter has no copy of its own, so without this call it keeps showing the old
            // count and rows.
            adapter.notifyDataSetChanged();
        }

    }

    class CategoryAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return (categories != null && categories.size() > 0) ? categories.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((CategoryViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public CategoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_video_category_item, parent, false));
        }

        public void bindItemViewHolder(CategoryViewHolder holder, final int position) {
            // Each cell is square in width but 7dp taller than it is wide.
            holder.container.getLayoutParams().width = itemSize;
            holder.container.getLayoutParams().height = itemSize + DensityUtils.dpToPx(7.0F);
            holder.title.setText(categories.get(position).getCategoryName());
            // The cover is four fifths of the cell; the multiply runs before the divide, so 210 *
            // 4 / 5 gives 168 px.
            holder.cover.getLayoutParams().width = itemSize  * 4/5;
            holder.cover.getLayoutParams().height = itemSize  * 4/5;
            // Images are requested at the full cell size, not at the smaller cover size.
            int targetImageWidth  = itemSize;
            int targetImageHeight = itemSize;
            // When iconUrl is null, neither the tag nor the image is changed.
            if (categories.get(position).getIconUrl() != null) {
                String imageUrl = categories.get(position).getIconUrl();
                // only reload when the cover is not already showing this url
                boolean cleared = holder.cover.getTag(R.id.list_item_image_url) == null || !TextUtils.equals((String)holder.cover.getTag
                        (R.id.list_item_image_url), imageUrl);
                if (cleared) {
                    holder.cover.setTag(R.id.list_item_image_url, imageUrl);
                    ImageLoader.display(imageUrl, holder.cover, targetImageWidth, targetImageHeight);
                }
            }
            // The listener is replaced on every bind, and it captures the position that was bound.
            holder.cover.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
                @Override
                public void onAnimatedClick(View v) {
                    if (callback != null) {
                        callback.onItemEvent(CLICK_ITEM, categories.get(position));
                    }
                }
            });

        }


    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        View container;
        ScaleDraweeView cover;
        TextView title;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_container);
            cover = (ScaleDraweeView)itemView.findViewById(R.id.cover);
            title = (TextView)itemView.findViewById(R.id.title);
        }
    }


}

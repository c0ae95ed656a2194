/*
 * Shows at most the first five list entries as a one-row grid of square icons with titles, and
 * opens each entry's redirect target when it is tapped. createView builds the adapter and click
 * listener once. Each showData caps the list, sets the shared cell size, sets the column count and
 * replaces the adapter's data. The adapter reads itemWidth and itemHeight when it binds a cell, so
 * showData must set them before replaceAll.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.views.MyGridView;
import com.caldevio.kada.main.views.OnItemScaleClickListener;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class MotherExcellentCircleViewHolderByConfig extends BaseViewHolder<BaseModelListVO> {


    @BindView(R.id.motherExcellentItemCircleGridView)
    MyGridView gridView;
    /**
     * Created once in createView and reused by every later showData.
     */
    private GridViewAdapter adapter;
    private Context context;

    /**
     * Does not call super.createView, and dereferences rootView and gridView directly, so both
     * must already be set when this runs.
     */
    @Override
    public View createView(@NonNull ViewGroup parent) {
        context = parent.getContext();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(layoutParams);
        adapter = new GridViewAdapter(context);
        // Calls the base implementation first, then looks up the tapped position in the adapter
        // and redirects only when an item is found there.
        gridView.setOnItemClickListener(new OnItemScaleClickListener() {
            @Override
            public void onItemClickScaled(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClickScaled(parent, view, position, id);
                final RedirectInfo data = (RedirectInfo) adapter.getItem(position);
                if (data != null) {
                    RedirectHelper.redirect(data);
                }

            }
        });
        return rootView;
    }

    /**
     * Square cell size, set to 54dp in showData and read by GridViewAdapter.convert for each
     * image.
     */
    int itemWidth;
    int itemHeight;
    /**
     * 这里只处理 StringListInfo 内容为 RedirectInfo 的情况
     */
    @Override
    public void showData(int position, BaseModelListVO stringListInfo) {
        // An empty list returns early and leaves the grid showing its previous content.
        if (stringListInfo == null || stringListInfo.getItemList().size() <= 0) {
            return;
        }


        List<BaseModel> baseModelList;
        // subList(0, 5) is a view of the original list, capping display at five entries; for
        // example, 7 entries become entries 0 to 4.
        if(stringListInfo.getItemList().size() > 5) {
            baseModelList = stringListInfo.getItemList().subList(0, 5);
        } else {
            baseModelList = stringListInfo.getItemList();
        }
        itemWidth = LocalDisplay.dp2px(54);
        itemHeight = itemWidth;

        List<RedirectInfo> redirectInfos = new ArrayList<>();
        for(BaseModel baseModel: baseModelList) {
            if(baseModel instanceof RedirectInfo) {
                redirectInfos.add((RedirectInfo)baseModel);
            }
        }
        // The column count uses the capped list before filtering, so non-RedirectInfo entries
        // still take a column; 5 entries with 4 redirects give 5 columns and 4 filled cells.
        gridView.setNumColumns(baseModelList.size());
        gridView.setAdapter(adapter);
        adapter.replaceAll(redirectInfos);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_mother_execllent_circle_by_config;
    }


    /**
     * Sizes each image to the shared square, loads it through the CDN URL with the "160w_160h"
     * size argument, and sets the title text.
     */
    class GridViewAdapter extends QuickAdapter<RedirectInfo> {

        public GridViewAdapter(Context context) {
            super(context, R.layout.layout_mother_excellent_circle_view_item);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, RedirectInfo data) {
            SimpleDraweeView imageView = helper.getView(R.id.motherExcellentItemCircleImage);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            TextView titleTv = helper.getView(R.id.motherExcellentItemText);
            FrescoUtils.showImg(imageView, CdnUtils.getImgCdnUrl(data.getImageUrl(), "160w_160h"));
            titleTv.setText(data.getTitle());
        }


    }

}

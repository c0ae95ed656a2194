/*
 * Shows one organization's cover image in a header view whose size comes from the shorter screen
 * side. createView must run before bindData, because bindData draws into the headerImage that
 * createView looks up. The image's URL is kept as a view tag so that rebinding with the same URL
 * does not load the image again.
 */
package com.caldevio.kada.organization;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;

public class OrgHeaderViewHolder extends DataViewHolder<BaseModelVO> {
    ScaleDraweeView headerImage;
    /**
     * Two fifths of the shorter screen side, so the size is the same in portrait and landscape;
     * for example, a 1080x1920 screen gives 1080 * 2 / 5 = 432 pixels.
     */
    int imageSize = (int) ((ScreenUtils.getScreenSize(KaDaApplication.getInstance()).x < ScreenUtils.getScreenSize(KaDaApplication.getInstance()).y ?

                ScreenUtils.getScreenSize(KaDaApplication.getInstance()).x : ScreenUtils.getScreenSize(KaDaApplication.getInstance()).y) * 2 / 5.0F);


    @Override
    public View createView(ViewGroup vg) {
        View v = LayoutInflater.from(vg.getContext()).inflate(R.layout.view_holder_bookip_header, vg, false);
        headerImage = (ScaleDraweeView) v.findViewById(R.id.header);
        // The height is 90dp more than the width, so the header view is taller than it is wide.
        headerImage.getLayoutParams().height = imageSize + DensityUtils.dp2px(90.0F);
        headerImage.getLayoutParams().width = imageSize;
        return v;
    }

    @Override
    public void bindData(int i, BaseModelVO baseDataUnit) {
        OrganizationInfo info = (OrganizationInfo) baseDataUnit.getModel();
        // With a null model nothing is changed, and the image from an earlier bind stays on
        // screen.
        if (info != null) {
            String headerImageUrl = info.getCoverUrl();
            // A null tag means nothing has been loaded yet, so a load is forced; otherwise the
            // image is only reloaded when the URL differs from the last one.
            boolean needDownload = headerImage.getTag(R.id.book_list_item_image_url) == null ? true : !TextUtils.equals((String) headerImage.getTag(R.id.book_list_item_image_url), headerImageUrl);
            if (needDownload) {
                headerImage.setTag(R.id.book_list_item_image_url, headerImageUrl);
                // The image is requested as an imageSize square, even though the view is taller
                // than that.
                ImageLoader.loadImage(headerImage, CdnUtils.withWebp(headerImageUrl, true), imageSize, imageSize);
            }
        }
    }
}

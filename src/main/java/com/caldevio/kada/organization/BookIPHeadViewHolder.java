/*
 * Binds the header row of an organization's book page: a cover view sized from the screen, into
 * which the organization's icon image is loaded. createView must run before showData, because
 * showData uses the cover view that createView looks up.
 */
package com.caldevio.kada.organization;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;

public class BookIPHeadViewHolder extends BaseViewHolder<BaseModelVO> {
    /**
     * The item size is two fifths of the shorter screen side; on a 1080 by 1920 screen that is
     * 1080 * 2/5 = 432 pixels.
     */
    int mItemSize = (int)((ScreenUtil.getScreenSize(KaDaApplication.getInstance()).x < ScreenUtil.getScreenSize(KaDaApplication.getInstance()).y ? ScreenUtil.getScreenSize(KaDaApplication.getInstance()).x : ScreenUtil.getScreenSize(KaDaApplication.getInstance()).y) * 2/5f);
    ScaleDraweeView cover;

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_bookip_header, parent, false);
        cover = (ScaleDraweeView) view.findViewById(R.id.header);
        // The cover is taller than it is wide, because 90 dp is added to the height only.
        cover.getLayoutParams().height = mItemSize + LocalDisplay.dp2px(90f);
        cover.getLayoutParams().width = mItemSize;
        return view;
    }

    @Override
    public void showData(int position, BaseModelVO data) {
        OrganizationInfo organizationInfo = (OrganizationInfo) data.getModel();
        // When the model is null, the cover keeps whatever it showed before.
        if (organizationInfo != null) {
            String url = organizationInfo.getIconUrl();
            // skip reloading when the cover already shows this url
            boolean needUpdate = true;
            if (cover.getTag(R.id.book_list_item_image_url) != null && TextUtils.equals((String)cover.getTag(R.id.book_list_item_image_url), url)) {
                needUpdate = false;
            }
            if (needUpdate) {
                // The tag stores the raw icon url, not the CDN url, so the check above matches on
                // the next bind of the same model.
                cover.setTag(R.id.book_list_item_image_url, url);
                String imgUrl = CdnUtils.getImgCdnUrl(url, true);
                FrescoUtils.showImg(cover, imgUrl, mItemSize, mItemSize);
            }
        }
    }
}

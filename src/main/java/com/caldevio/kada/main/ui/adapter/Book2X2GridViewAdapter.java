/*
 * Binds collection items into cells of a two-column grid. The constructor works out one cell size
 * from the screen width. convert applies that size to the container and the cover, and sets the
 * new, limited-free and charge badges and the book count from the item's flags and count. It then
 * loads the cover image only when the URL differs from the one already tagged on the view.
 */
package com.caldevio.kada.main.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BaseCollectionInfo;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

public class Book2X2GridViewAdapter extends QuickAdapter<BaseModel> {

    /**
     * Cell width and cover height in pixels, computed once in the constructor and reused for every
     * bound row.
     */
    int itemWidth = 0, itemHeight = 0;
    public Book2X2GridViewAdapter(Context context) {
        super(context, R.layout.view_holder_book_collect_item_2x2);
        // Two columns share the screen width minus 30dp of spacing. For example, a 720px screen
        // where dp2px(30) gives 60 yields (720-60)/2=330, and the height is 330*0.6222 truncated
        // to 205.
        itemWidth = (ScreenUtil.getScreenWidth() - LocalDisplay.dp2px(30)) / 2;
        itemHeight = (int)(itemWidth * 0.62222222f);
    }


    @Override
    protected void convert(BaseAdapterHelper helper, BaseModel item) {
        // Items that fail this check are left unbound, so a recycled view keeps whatever it showed
        // before.
        if (item == null || !(item instanceof BaseCollectionInfo)) {
            return;
        }
        BookCollectionInfo info = (BookCollectionInfo) item;
        View itemContainer = helper.getView(R.id.item_container);
        itemContainer.getLayoutParams().width = itemWidth;
        // The container is 50dp taller than the cover to leave room for the name and detail text.
        itemContainer.getLayoutParams().height = itemHeight + LocalDisplay.dp2px(50);

        TextView tvName = helper.getView(R.id.name);
        tvName.setText(info.getName());
        TextView tvRecommend = helper.getView(R.id. detail);
        tvRecommend.setText(info.getRecommend());
        View newFlag = helper.getView(R.id.new_flag);// 上新标识
        View charge = helper.getView(R.id.charge);// 收费标识
        View free = helper.getView(R.id.free_flag);//限免标识

        TextView count = helper.getView(R.id.count);//书籍本数
        long extflag = info.getExtFlag();
        if (Extflag.isNewBook(extflag)) {
            newFlag.setVisibility(View.VISIBLE);
        } else {
            newFlag.setVisibility(View.GONE);
        }

        // Limited-free wins over charge: when both flags are set, only the free badge shows.
        if(Extflag.isLimitFreeBookCollection(extflag)){
            free.setVisibility(View.VISIBLE);
            charge.setVisibility(View.GONE);
        } else {
            free.setVisibility(View.GONE);
            if (Extflag.isChargeBookCollection(extflag)) {
                charge.setVisibility(View.VISIBLE);
            } else {
                charge.setVisibility(View.GONE);
            }
        }

        // A count of zero or less hides the label; a count of 12 shows "12本".
        if (info.getCount() > 0) {
            count.setVisibility(View.VISIBLE);
            count.setText(info.getCount() + "本");
        } else {
            count.setVisibility(View.GONE);
        }
        SimpleDraweeView cover = helper.getView(R.id.cover);
        cover.getLayoutParams().width = itemWidth;
        cover.getLayoutParams().height = itemHeight;


        int width = itemWidth;
        int height = itemHeight;
        // The banner URL, sized through the CDN helper, is preferred, and the plain cover URL is
        // used only when that comes back empty.
        String url = CdnUtils.getImgCdnUrl(info.getBannerUrl(), CdnUtils.getTwoCoverImgSize());
        if (TextUtils.isEmpty(url)) {
            url = info.getCoverUrl();
        }
        // Without any URL the cover and its tag are cleared before the method returns.
        if (TextUtils.isEmpty(url)) {
            cover.setTag(R.id.list_item_image_url, null);
            cover.setImageURI((Uri) null);
            return;
        }

        // Skip reloading when the view already shows this image
        Object oldUrl = cover.getTag(R.id.list_item_image_url);
        // A recycled view that last showed another collection carries a different tag and reloads,
        // while rebinding the same item skips a new image request.
        boolean needLoad = true;
        if (oldUrl != null) {
            if (TextUtils.equals((String)oldUrl, url)) {
                needLoad = false;
            }
        }
        if (needLoad) {
            // The tag is set before the load starts so the next bind compares against this URL.
            cover.setTag(R.id.list_item_image_url, url);
            FrescoUtils.showImg(cover, url, width, height);
        }
    }
}

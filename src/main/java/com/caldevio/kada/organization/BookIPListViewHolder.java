/*
 * Shows up to three organization cells in one row, each a square whose side is computed once in
 * the constructor from the screen size. createView sizes the row's cells and gives every cell one
 * shared click listener. showData fills cells from the item list and stores each OrganizationInfo
 * as its cell's tag. The listener later reads that tag to log the click and open
 * BookIpHomeActivity. Cells beyond the available items are hidden and their tags cleared, so
 * clicks on them do nothing.
 */
package com.caldevio.kada.organization;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.List;

public class BookIPListViewHolder extends BaseViewHolder<BaseModelListVO> {
    View view;
    /**
     * Side length in pixels of each square cell, fixed at construction and used both for layout
     * and as the image request size.
     */
    int mItemSize;
    ViewGroup container;
    public BookIPListViewHolder(){
        int paddingLeft = (int)KaDaApplication.getInstance().getResources().getDimension(R.dimen.grid_view_item_padding_left);
        int paddingRight = (int)KaDaApplication.getInstance().getResources().getDimension(R.dimen.grid_view_item_padding_right);
        int margin = (int)KaDaApplication.getInstance().getResources().getDimension(R.dimen.grid_view_spacing2);
        // Uses the shorter screen dimension so the cell size is the same in portrait and
        // landscape.
        int screenWidth = ScreenUtil.getScreenSize(KaDaApplication.getInstance()).x < ScreenUtil.getScreenSize(KaDaApplication.getInstance()).y
                ?ScreenUtil.getScreenSize(KaDaApplication.getInstance()).x : ScreenUtil.getScreenSize(KaDaApplication.getInstance()).y;
        // Two gaps between three cells plus the outer padding are removed before dividing. For
        // example, a 1080 px short side, 20 px spacing and 30 px padding on each side give 1080 -
        // 40 - 60 = 980, and 980 / 3 = 326 after integer division.
        int total = screenWidth - margin*2 - paddingLeft - paddingRight;
        mItemSize = total/3;
    }
    KaDaApplication.OnClickWithAnimListener listener = new KaDaApplication.OnClickWithAnimListener(){
        @Override
        public void OnClickWithAnim(View v) {
            // The tag is set by showData; a hidden cell has a null tag, so its click is ignored.
            Object object = v.getTag(R.id.view_holder_item);
            if(object != null && object instanceof OrganizationInfo){
                OrganizationInfo info = (OrganizationInfo)object;
                // Logs the organization id as the event id and puts the item's index into the
                // event name.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit( info.getOrgId()+"",
                        "book_organization_list_click_" + info.getIndex(), TimeUtil.currentTime()));
                // Passes orgId 0 so BookIpHomeActivity builds its fragment from the
                // OrganizationInfo rather than from an id.
                BookIpHomeActivity.start(v.getContext(),0,info);
            }
        }
    };

    @Override
    public View createView(ViewGroup parent) {
        // The row container is looked up once here and reused by every later showData call.
        view = View.inflate(parent.getContext(), R.layout.view_holder_bookip_list, null);
        container = (ViewGroup) com.caldevio.kada.main.ui.viewholder.BaseViewHolder.getChildView(view,R.id.container);
        // Expects every child of the container to be a FrameLayout held by a LinearLayout, with
        // the image as its first child; otherwise the casts fail.
        for(int i = 0 ; i < container.getChildCount();i++){
            FrameLayout childView = (FrameLayout)container.getChildAt(i);
            ScaleDraweeView imageView = (ScaleDraweeView)childView.getChildAt(0);
            LinearLayout.LayoutParams paramsContainer = (LinearLayout.LayoutParams)childView.getLayoutParams();
            FrameLayout.LayoutParams paramsImage = (FrameLayout.LayoutParams)imageView.getLayoutParams();
            // The cell and its image get the same square size so the image fills the cell exactly.
            paramsContainer.width = mItemSize;
            paramsContainer.height = mItemSize;
            paramsImage.width = mItemSize;
            paramsImage.height = mItemSize;
            imageView.setLayoutParams(paramsImage);
            childView.setLayoutParams(paramsContainer);
            childView.setOnClickListener(listener);
        }
        return view;
    }

    @Override
    public void showData(int position, BaseModelListVO retVO) {
        List<BaseModel> itemList = retVO.getItemList();
        // With a null or empty list nothing is changed, and the cells keep whatever they showed
        // before.
        if(itemList != null && itemList.size() > 0){
            int limiteNumber = 0;
            // Caps at three because the row layout is walked with fixed indices 0 to 2.
            if(itemList.size() > 3){
                limiteNumber = 3;
            }else{
                limiteNumber = itemList.size();
            }
            for(int i =0; i < limiteNumber;i++){
                FrameLayout childView = (FrameLayout)container.getChildAt(i);
                SimpleDraweeView imageView = (SimpleDraweeView)childView.getChildAt(0);
                childView.setVisibility(View.VISIBLE);
                BaseModel model = itemList.get(i);
                if(model instanceof OrganizationInfo){
                    OrganizationInfo info = (OrganizationInfo)model;
                    String imageUrl = info.getIconUrl();
                    // True unless this view already has this exact URL recorded, so rebinding the
                    // same item does not reload its image.
                    boolean showImageFlag = !(imageView.getTag(R.id.book_list_item_image_url) != null && TextUtils.equals((String)imageView.getTag(R.id.book_list_item_image_url), imageUrl));
                    if (showImageFlag) {
                        imageView.setTag(R.id.book_list_item_image_url, imageUrl);
                        // The image is requested at the cell size, using the URL form returned by
                        // CdnUtils.
                        FrescoUtils.showImg(imageView, CdnUtils.getImgCdnUrl(imageUrl,true), mItemSize, mItemSize);
                    }
                    childView.setTag(R.id.view_holder_item,model);
                }
            }
            // Indices up to 2 are read directly, so the layout must hold at least three cells.
            for(int j =limiteNumber; j < 3; j++){
                 View childView = container.getChildAt(j);
                childView.setVisibility(View.GONE);
                childView.setTag(R.id.view_holder_item,null);
            }
        }

    }

}

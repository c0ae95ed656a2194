/*
 * Binds one paid book collection to a list row. createView inflates the row, caches its child
 * views and sizes the cover. showData fills the text, badges and cover image from a
 * BookCollectionInfo model and stores that model on the container as a tag. The single shared
 * click listener reads the tag back to record a click statistic and open the collection screen. A
 * model of any other type leaves the row unchanged.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.vo.BaseModelVO;

public class BookCollectionPayListViewHolder extends BaseViewHolder<BaseModelVO> {
    private View view;
    /**
     * Context of the parent the row was inflated into, used for text colors and for navigation on
     * click.
     */
    private Context context;

    private View container;
    private TextView name;
    private TextView status;
    private TextView des;
    private SimpleDraweeView cover;
    private TextView subscribeCount;
    private TextView price;
    private ImageView ivNew;
    private TextView countFlag;
    private TextView listenCount;
    private ImageView ivSerialize;
    private ImageView freeFlag;
    private TextView updateTime;

    @Override
    public View createView(ViewGroup root) {
        view = LayoutInflater.from(root.getContext()).inflate(R.layout.view_holder_collection_pay_list, root, false);
        context = root.getContext();

        name = (TextView) view.findViewById(R.id.tv_name);
        des = (TextView) view.findViewById(R.id.tv_des);
        cover = (SimpleDraweeView) view.findViewById(R.id.cover);
        subscribeCount = (TextView) view.findViewById(R.id.tv_subscribe_count);
        price = (TextView) view.findViewById(R.id.tv_price);
        ivNew = (ImageView) view.findViewById(R.id.iv_new);
        countFlag = (TextView) view.findViewById(R.id.count);
        freeFlag = (ImageView) view.findViewById(R.id.free_flag);
        ivSerialize = (ImageView) view.findViewById(R.id.iv_serialize);
        updateTime = (TextView) view.findViewById(R.id.tv_update_time);
        container = view.findViewById(R.id.ll_collection_container);
        status = (TextView) view.findViewById(R.id.status);

        // The cover keeps a fixed aspect ratio of the usable width, which is the screen width
        // minus 28dp of margins, times about 0.622; e.g. a 1080px screen where 28dp is 84px gives
        // 996 * 0.62222224 = 619px.
        int childWidth = LocalDisplay.screenWidthPixels() - LocalDisplay.dp2px(6+11+11);
        int childHeight = (int) (childWidth * 0.62222224f);
        cover.getLayoutParams().height = childHeight;

        return view;
    }

    @Override
    public void showData(int position, BaseModelVO data){
        BaseModel model = data.getModel();
        if(model != null && model instanceof BookCollectionInfo){
            BookCollectionInfo info = (BookCollectionInfo) model;
            name.setText(info.getName());
            des.setText(info.getRecommend());
            // The price is held in hundredths and converted before formatting; e.g. 1990 becomes
            // the string "19.9" handed to PriceUtil.formatPrice.
            price.setText("¥" + PriceUtil.formatPrice(info.getPrice() / 100.0 + ""));
            // Both branches set visibility and color, so a row shown again with another model
            // never keeps the subscribed label of the previous one.
            if(info.getSubscribe() == 1){
                status.setVisibility(View.VISIBLE);
                status.setText("已订阅");
                status.setTextColor(context.getResources().getColor(R.color.text_story_collection_price));
            }else{
                status.setVisibility(View.INVISIBLE);
                status.setTextColor(context.getResources().getColor(R.color.text_story_orderlist_tab));
            }
            subscribeCount.setText(StringUtil.subformatClickCount(info.getSubscribeCount()) + "人订阅");
            String url = CdnUtils.getImgCdnUrl(info.getBannerUrl(),CdnUtils.getGoodCoverSize());
            FrescoUtils.showImg(cover,url);

            if(Extflag.isNewBook(info.getExtFlag())){
                ivNew.setVisibility(View.VISIBLE);
            }else{
                ivNew.setVisibility(View.GONE);
            }
            // The limited-free badge appears only for collections the user has not subscribed to,
            // even when the flag is set.
            if(info.getSubscribe() != 1 && Extflag.isLimitFreeBookCollection(info.getExtFlag())){
                freeFlag.setVisibility(View.VISIBLE);
            }else{
                freeFlag.setVisibility(View.GONE);
            }

            if(info.getCount() > 0){
                countFlag.setVisibility(View.VISIBLE);
                countFlag.setText(info.getCount() + "本");
            }else{
                countFlag.setVisibility(View.GONE);
            }
            ivSerialize.setVisibility(View.GONE);
            // The model travels with the view so the shared listener below can tell which
            // collection was clicked.
            container.setTag(R.id.container,info);
            container.setOnClickListener(listener);
        }
    }

    /**
     * One listener instance serves the row and depends on the tag set in showData to find the
     * clicked model.
     */
    KaDaApplication.OnClickWithAnimListener listener = new KaDaApplication.OnClickWithAnimListener(){

        @Override
        public void OnClickWithAnim(View v) {
            BookCollectionInfo collectionInfo = (BookCollectionInfo) v.getTag(R.id.container);
            // The click is recorded before navigating, keyed by collection id, with the
            // collection's index appended to the event name; e.g. index 3 gives
            // book_premium_list_click_3.
            UserHabitService.getInstance().trackHabit(
                    UserHabitService.newUserHabit(""+collectionInfo.getCollectId(),
                            "book_premium_list_click_"+collectionInfo.getIndex(), TimeUtil.currentTime()));
            // Without a context the click is still recorded, but no screen opens.
            if (context != null) {
                ActivityUtil.nextNewBookCollectionActivity(context, collectionInfo.getCollectId());
            }
        }
    };
}

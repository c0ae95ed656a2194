/*
 * Builds the store's mall page: a paged list of goods laid out two per row, under a header that
 * shows the store user's info. onCreateFragment sets up the adapter, wraps a gallery page request
 * in a LocalDataSource built with 10, and starts a cart load. When the user is logged in,
 * reloadData first fetches the store user info into the userInfo field and only then runs the base
 * reload, so the header row built in appendVOs can use it. onDestroyView cancels both requests and
 * clears their fields.
 */
package com.caldevio.kada.store.ui.mall;

import android.graphics.Color;
import android.os.Bundle;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserInfoService;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.LocalDataSource;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.store.manager.CartManager;
import com.caldevio.kada.store.viewholder.StoreGoodViewHolder;
import com.caldevio.kada.store.model.StoreUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreMallFragment extends DataListFragment2 {

    MultiTypeAdapter presenter;

    public StoreMallFragment(){ super(3,"",null); }

    @Override
    protected void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        initView();
        galleryRequest = new OrderApi.GalleryRequest("gallery.html");
        pageLoader = new LocalDataSource(galleryRequest,10);
        setDataModel(pageLoader);
        CartManager.getInstance().loadCart(null);
    }

    void initView(){
        // Sets a background color of 0 and a grey footer text color, and hides the title bar.
        setPageBackgroundColor(0);
        setFootTextColor(Color.parseColor("#9a9a9a"));
        setTitleBarVisible(false);

        Map typeMap = new HashMap();
        typeMap.put(TYPE_HEADER,MallHeaderHolder.class);
        typeMap.put(TYPE_ROW,StoreGoodViewHolder.class);
        presenter = new MultiTypeAdapter(this, typeMap);
        bindAdapter(presenter);
    }

    @Override
    protected void reloadData() {
        // Logged-out users skip the user info request and reload straight away with whatever
        // userInfo holds, which may be null.
        if(UserInfoService.getInstance().isLoggedIn()) {
            userInfoRequest = OrderApi.getStoreUserInfo();
            userInfoRequest.execute(new ApiRequests.RequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    StoreUserInfo userInfo = (StoreUserInfo) data;
                    // A null result keeps the previously loaded user info instead of clearing it.
                    if (userInfo != null) {
                        StoreMallFragment.this.userInfo = userInfo;
                    }
                    StoreMallFragment.super.reloadData();
                }

                @Override
                public void onFailure(int statusCode, String errInfo) {
                    // A failed user info request still reloads the goods, so the list does not
                    // depend on that call succeeding.
                    StoreMallFragment.super.reloadData();
                }
            });
        } else {
            super.reloadData();
        }
    }

    static final int TYPE_HEADER = 1;
    static final int TYPE_ROW = 2;

    LocalDataSource pageLoader;
    ApiRequests.PageRequest galleryRequest;

    @Override
    protected void appendVOs(List<BaseVO> list, List<BaseModel> datas, boolean calculate) {
        if(datas == null) return;
        List<BaseVO> vos = new ArrayList<>();
        if (calculate) {
            // The header row is added only when calculate is true, and it carries the current
            // userInfo, which may be null.
            vos.add(new BaseModelVO(userInfo,TYPE_HEADER));
        }
        // goods are shown two per row
        int indexInRow = 0;
        List<BaseModel> rowitems = new ArrayList<>();
        // Goods are packed into rows of two in order. For five goods, the rows hold goods 1 and 2,
        // then 3 and 4, and then 5 alone, added after the loop by the leftover check.
        for (int index = 0; index < datas.size(); index++) {
            BaseModel model = datas.get(index);
            rowitems.add(model);
            indexInRow ++;
            if(indexInRow >=2){
                BaseModelListVO vo = new BaseModelListVO(TYPE_ROW);
                vo.setItemList(rowitems);
                rowitems.clear();
                indexInRow = 0;
                vos.add(vo);
            }
        }
        if(rowitems.size() >0){
            BaseModelListVO vo = new BaseModelListVO(TYPE_ROW);
            vo.setItemList(rowitems);
            vos.add(vo);
        }

        list.addAll(vos);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(userInfoRequest != null){
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
        if(galleryRequest != null){
            galleryRequest.cancel();
            galleryRequest = null;
        }
    }

    private StoreUserInfo userInfo;
    ApiRequests.ApiRequest2 userInfoRequest;


    @Override
    protected void trackPageView() {
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("1", "story_payment_shopping_view", SessionUtils.getSessionId()));
    }
}

/*
 * Shows the paged list of comments for one product, reading the product id and name from the
 * "goodId" and "goodName" arguments. onCreateContent builds a one-type adapter and gives the base
 * list a LocalDataSource over a CommentListRequest. The base list then calls appendVOs to turn
 * each loaded comment into a row. All rows share one click callback that tracks taps on the
 * comment picture, and the list passes drags on to the parent vertical pager. The comment request
 * is cancelled in onDestroy.
 */
package com.caldevio.kada.store.ui.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.LocalDataSource;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreDetailPropertiesFragment extends DataListFragment2 {

    MultiTypeAdapter adapter;
    LocalDataSource commentPager;
    ApiRequests.PagedRequest commentRequest;
    String goodsId;
    String goodsName;
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        if(getArguments() != null) {
            goodsId = getArguments().getString("goodId");
            goodsName = getArguments().getString("goodName");
        }
        // Without a product id, no adapter or data source is set and the list stays empty.
        if(goodsId != null) {
            initAdapter();
            loadComments();
        }
    }


    void initAdapter() {
        setContentBackgroundColor(Color.parseColor("#ffffff"));
        setDividerColor(Color.parseColor("#9a9a9a"));
        Map mappings = new HashMap<>();
        mappings.put(VIEW_TYPE_COMMENT, StoreCommentViewHolder.class);
        adapter = new MultiTypeAdapter(this, mappings);
        bindAdapter(adapter);
    }

    void loadComments(){
        // Kept in a field so onDestroy can cancel it.
        commentRequest = new OrderApi.CommentListRequest("comment-index.html");
        HashMap<String,String> requestMap = new HashMap<>();
        // The goods_id parameter limits the comments to this product.
        requestMap.put("goods_id", goodsId);
        commentRequest.setParams(requestMap);
        // comments are loaded in pages of 20
        commentPager = new LocalDataSource(commentRequest, 20);
        setDataModel(commentPager);
    }

    ItemClickCallback commentClickListener = new ItemClickCallback() {
        @Override
        public void onClick(int viewId) {
            // Only taps on R.id.cover are tracked; any other view id does nothing.
            switch(viewId){
                case R.id.cover:
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(goodsId + "," + goodsName, "goods_detail_page_comment_pic", SessionUtils.getSessionId()));
                    break;
            }
        }
    };

    @Override
    protected void appendVOs(List<BaseVO> viewObjects, List<BaseModel> models, boolean isRefresh) {
        // Null models append nothing. Rows are appended in model order whether or not isRefresh is
        // set.
        if(models != null) {
            List commentVOs = new ArrayList<>();
            for(int i = 0; i < models.size(); i++) {
                BaseModelVO commentVO = new BaseModelVO();
                commentVO.setViewType(VIEW_TYPE_COMMENT);
                commentVO.setCallback(commentClickListener);
                commentVO.setModel(models.get(i));
                commentVOs.add(commentVO);
            }

            viewObjects.addAll(commentVOs);
        }
    }


    /**
     * This is the only key in the adapter's map, so every row uses StoreCommentViewHolder.
     */
    static final int VIEW_TYPE_COMMENT = 1;

    public StoreDetailPropertiesFragment() {
        super(2, "", null);
    }

    private ViewGroup pagerGroup;

    /**
     * The vertical pager of the detail screen: the comment list hands it the drag once scrolled
     * to its top. Kept until the list view exists.
     */
    public void setContainer(ViewGroup group) {
        pagerGroup = group;
        setHeaderGroup(group);
    }

    @Override
    protected void onListViewReady(ListView listView) {
        super.onListViewReady(listView);
        // Applied again now that the list view exists, since setContainer may have run before it.
        setHeaderGroup(pagerGroup);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(commentRequest != null) {
            // Nulled after cancelling, so a repeated call skips it.
            commentRequest.cancel();
            commentRequest = null;
        }
    }
}

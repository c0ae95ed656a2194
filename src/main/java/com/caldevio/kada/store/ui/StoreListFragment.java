/*
 * Shows a paged list of store goods, grouped two per row. setParams has to run before initView so
 * that ListArgs can set the title and the request filter. initView builds an OrderApi gallery
 * request, filtered either by rule_id or by a JSON tag filter, and pages it 20 items at a time
 * through LocalDataSource. appendVOs groups each page into rows that carry a click callback, which
 * logs the tapped product under the args' source. onDestroy cancels the request.
 */
package com.caldevio.kada.store.ui;

import android.graphics.Color;
import android.os.Bundle;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.LocalDataSource;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.store.viewholder.StoreGoodViewHolder;
import com.caldevio.kada.store.model.StoreGood;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreListFragment extends DataListFragment2 {
    public StoreListFragment() {
        super(3, "", null);
    }

    ListArgs listArgs;

    @Override
    public void setParams(Object params) {
        super.setParams(params);

        // Parameters of any other type are ignored. listArgs then stays null, which gives the
        // default title and an unfiltered request.
        if (params != null && params instanceof ListArgs) {
            listArgs = (ListArgs) params;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setupViews();
        listRequest = new OrderApi.GalleryRequest("gallery.html");
        // Filters are set only when a tag is present. A ListArgs with a ruleId but a null tag
        // sends no parameters.
        if (listArgs != null && listArgs.getTag() != null) {
            Map<String, String> params = new HashMap<String, String>();

            // rule_id takes priority over tag. With ruleId "12" and tag "sale", only rule_id=12 is
            // sent.
            if (listArgs.getRuleId() != null && listArgs.getRuleId().length() > 0) {
                params.put("rule_id", listArgs.getRuleId());
            } else {
                try {
                    JSONObject filter = new JSONObject();
                    filter.put("tag", listArgs.getTag());
                    // The filter value is JSON text such as {"tag":"sale"}.
                    params.put("filter", filter.toString());
                } catch (JSONException e) {
                    // If building the JSON fails, the request goes out with an empty parameter
                    // map.
                    e.printStackTrace();
                }
            }

            listRequest.setParams(params);
        }

        // LocalDataSource drives paging over this request with a page size of 20.
        pager = new LocalDataSource(listRequest, 20);
        setDataModel(pager);
    }

    ItemClickCallback itemClickCallback = new ItemClickCallback() {
        @Override
        public void onItemClick(Object data) {
            // A click is logged only for a StoreGood when the args name a source. The source
            // becomes the event label, and product id and name form the detail string.
            if (data != null && data instanceof StoreGood) {
                if (listArgs != null && listArgs.getSource() != null) {
                    StoreGood good = (StoreGood) data;
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("product_id=" + good.getProduct_id() + ",product_name=" + good.getName(), listArgs.getSource(), SessionUtils.getSessionTime()));
                }
            }
        }
    };

    void setupViews() {
        if (listArgs != null && listArgs.getTitle() != null) {
            setTitle(listArgs.getTitle());
        } else {
            setTitle("促销列表");
        }
        setListBackgroundColor(getResources().getColor(R.color.explore_bg_color));
        setTipTextColor(Color.parseColor("#9a9a9a"));
        Map typeMap = new HashMap<>();
        typeMap.put(VIEW_TYPE_STORE_GOOD, StoreGoodViewHolder.class);
        adapter = new MultiTypeAdapter(this, typeMap);
        setAdapter(adapter);
    }

    @Override
    protected void appendVOs(List<BaseVO> baseVOs, List<BaseModel> models, boolean hasMoreData) {
        if (models != null) {
            List vos = new ArrayList<>();
            List<BaseModel> items = new ArrayList<>();
            // Example with 5 models: rows [1,2] and [3,4] are emitted inside the loop, and the
            // leftover [5] is handled by the check below.
            for (int i = 0; i < models.size(); i++) {
                BaseModel item = models.get(i);
                items.add(item);

                // Goods are shown two per row
                if (items.size() >= 2) {
                    BaseModelListVO vo = new BaseModelListVO(VIEW_TYPE_STORE_GOOD);
                    vo.setCallback(itemClickCallback);
                    vo.setItemList(items);
                    items.clear();
                    vos.add(vo);
                }
            }

            // Handles an odd count by emitting a final row with a single good.
            if (items.size() > 0) {
                BaseModelListVO vo = new BaseModelListVO(VIEW_TYPE_STORE_GOOD);
                vo.setCallback(itemClickCallback);
                vo.setItemList(items);
                vos.add(vo);
            }

            // A null models list adds nothing to baseVOs.
            baseVOs.addAll(vos);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field is set to null after cancelling, so a second onDestroy does not cancel again.
        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    LocalDataSource pager;
    ApiRequests.ListRequest listRequest;

    MultiTypeAdapter adapter;

    static final int VIEW_TYPE_STORE_GOOD = 100;


    /**
     * Implements Serializable, so it can be stored in a Bundle or Intent extra. The three-argument
     * constructor leaves ruleId null.
     */
    public static class ListArgs implements Serializable {
        public ListArgs(String tag, String title, String source) {
            this.tag = tag;
            this.title = title;
            this.source = source;
        }

        public ListArgs(String ruleId, String tag, String title, String source) {
            this.ruleId = ruleId;
            this.tag = tag;
            this.title = title;
            this.source = source;
        }

        private String ruleId;

        public String getRuleId() {
            return ruleId;
        }

        private String tag;

        public String getTag() {
            return tag;
        }

        private String title;

        public String getTitle() {
            return title;
        }

        private String source;

        public String getSource() {
            return source;
        }
    }
}

/*
 * Shows the shopping cart as a multi-type list: a spacer, then an empty-cart row or a header, the
 * cart items with dividers and a summary footer, followed by recommended goods two per row.
 * Selection lives in selectedRecIds, and each showCartGoods rebuild refills selectedGoods from it.
 * Cart data comes from CartManager through reloadData. Checkbox clicks, EventCenter events and
 * cart callbacks all feed back into showCartGoods or updateSummary, which recompute the total, the
 * select-all state, the pay label and the free-shipping bar. An edit toggle swaps the checkout
 * area for a delete button.
 */
package com.caldevio.kada.store.ui.shoppingcart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldevio.core.service.ServiceCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserInfoService;
import com.caldevio.kada.AppStorage;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.event.DataChangedEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.event.CartAddEvent;
import com.caldevio.kada.store.event.CartCountEvent;
import com.caldevio.kada.store.event.CartSelectEvent;
import com.caldevio.kada.store.manager.AppConfig;
import com.caldevio.kada.store.manager.CartManager;
import com.caldevio.kada.store.manager.PriceFormatter;
import com.caldevio.kada.store.model.CartCheckModel;
import com.caldevio.kada.store.model.CartGoods;
import com.caldevio.kada.store.model.NewSubmitGoods;
import com.caldevio.kada.store.model.StoreGood;
import com.caldevio.kada.store.ui.submit.StoreSubmitFragment;
import com.caldevio.kada.store.viewholder.DividerFragment;
import com.caldevio.kada.store.viewholder.DividerHolder;
import com.caldevio.kada.store.viewholder.HeaderHolder;
import com.caldevio.kada.store.viewholder.OrderSummaryHolder;
import com.caldevio.kada.store.viewholder.RecommendTitleHolder;
import com.caldevio.kada.store.viewholder.SpacerHolder;
import com.caldevio.kada.store.viewholder.StoreGoodViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreShopCartFragment extends DataListFragment2 {
    /**
     * View-type ids stored in each row model; setupViews maps every id to the holder class that
     * renders it.
     */
    static final int TYPE_CART_HEADER = 1;
    static final int TYPE_CART_ITEM = 2;
    static final int TYPE_CART_FOOTER = 3;
    static final int TYPE_GOODS_ROW = 4;
    static final int TYPE_EMPTY = 5;
    static final int TYPE_DIVIDER = 6;
    static final int TYPE_RECOMMEND_TITLE = 7;
    static final int TYPE_BLANK = 8;
    static final int TYPE_SPACE = 9;

    private View freeShippingBar;
    private View bottomBar;
    private TextView freeShippingText;
    private ImageView closeButton;
    private TextView priceText;
    private TextView includeHintText;
    private TextView payButton;
    private View checkoutContainer;
    private View deleteButton;
    private TextView selectAllButton;

    /**
     * Cart lines that are currently checked, as objects; showCartGoods clears and rebuilds this
     * from selectedRecIds, and updateSummary sums their subtotals.
     */
    private List<CartGoods> selectedGoods = new ArrayList<>();
    /**
     * Record ids of the checked lines; this list survives a replaced cart list, so a selection
     * carries over a reload.
     */
    private List<String> selectedRecIds = new ArrayList<>();
    /**
     * Recommended goods shown under the cart; replaced only by a non-empty server result.
     */
    private List<StoreGood> recommendGoods = new ArrayList<>();

    MultiTypeAdapter adapter;
    /**
     * Handle of the in-flight cart load, kept so onDestroyView can cancel it.
     */
    ApiRequests.ApiRequest2 cartLoadTask;
    /**
     * Set while a cart load is running; reloadData drops calls made meanwhile rather than queueing
     * them.
     */
    boolean isLoading;
    /**
     * Shared by the recommend, checkout and delete requests; each new request overwrites it, so
     * back-press and onDestroyView cancel only the most recent one.
     */
    ApiRequests.ApiRequest2 pendingRequest;

    /**
     * When true, cart rows are built in edit mode and the bottom bar shows delete instead of
     * checkout.
     */
    boolean isEditMode = false;

    public static final String CART_FILE_NAME = "cartgoods.dat";

    public StoreShopCartFragment() {
        super(1, "", null);
    }

    @Override
    public void setParams(Object data) {
        super.setParams(data);
        if (data == null)
            return;
        if (data instanceof String) {
            String recId = (String)data;
            if (!selectedRecIds.contains(recId)) {
                selectedRecIds.add(recId);
            }
        }
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        setupViews();
        loadRecommendGoods();
        EventCenter.with(this, eventListener).register();
        CartManager.getInstance().registerCartCallback(new ServiceCallback() {
            @Override
            public void onSuccess(Object o) {
                updateSummary();
            }
        });
    }

    void setupViews() {
        setTitleText("");

        // Title-bar control that toggles edit mode.
        final TextView rightText = new TextView(getHostActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBarLayout.addView(rightText, params);
        rightText.setText("");
        rightText.setTextColor(Color.WHITE);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_titlebar_text_size));
        rightText.setPadding(0, 0, DensityUtils.dp2px(8f), 0);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    rightText.setText("");
                }
                else {
                    rightText.setText("");
                }
                isEditMode = !isEditMode;
                // Rows are rebuilt because each CartGoodsVO captures isEditMode when it is
                // constructed; before the first load cartGoods is null and this returns at once.
                showCartGoods(cartGoods);
                updateEditMode();
            }
        });

        //free shipping bar
        freeShippingBar = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_shopcart_topbar, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        getContentContainer().addView(freeShippingBar, layoutParams);
        freeShippingText = (TextView)freeShippingBar.findViewById(R.id.free_shipping);
        closeButton = (ImageView)freeShippingBar.findViewById(R.id.close);
        closeButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                freeShippingBar.setVisibility(View.GONE);
            }
        });
        freeShippingBar.setVisibility(View.GONE);
        //bottom bars
        bottomBar = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_shopcart_bottombar, null);
        bottomBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParamsBottom = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsBottom.gravity = Gravity.BOTTOM;
        getContentContainer().addView(bottomBar, layoutParamsBottom);
        priceText = (TextView)bottomBar.findViewById(R.id.price);
        includeHintText = (TextView)bottomBar.findViewById(R.id.is_include);
        checkoutContainer =  bottomBar.findViewById(R.id.container);
        deleteButton = bottomBar.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // With no checked lines the delete button does nothing.
                if (selectedGoods.size() == 0) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                if (selectedGoods.size() == 1) {
                    builder.setMessage("");
                }
                else {
                    // The confirmation message includes the count of checked lines.
                    builder.setMessage("\u786e\u8ba4\u8981\u5220\u9664\u8fd9" + selectedGoods.size() + "");
                }
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoadingDialog(new CustomProgressDialog.BackListener() {
                            @Override
                            public void onBackPressed() {
                                if (pendingRequest != null) {
                                    pendingRequest.cancel();
                                }
                            }
                        });
                        // One delete request per checked line; pendingRequest ends up holding only
                        // the last one, so a back press cancels just that request.
                        for (int i=0; i<selectedGoods.size(); i++) {
                            final int index = i;
                            pendingRequest = CartManager.getInstance().deleteCartGoods(selectedGoods.get(i), new ServiceCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    // Completion is tied to the callback of the last-issued
                                    // request, by index.
                                    if (index == selectedGoods.size() - 1) {
                                        // Remaining count after removal, e.g. 5 lines with 2
                                        // checked posts 3; the CartCountEvent also reaches this
                                        // fragment's own listener, which reloads the cart.
                                        int cartNum = cartGoods.size() - selectedGoods.size();
                                        EventCenter.post(new CartCountEvent(cartNum));
                                        ToastUtils.showToast("");
                                        hideLoadingDialog();
                                    }
                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    ToastUtils.showToast(errorMsg);
                                    if (index == selectedGoods.size() - 1) {
                                        hideLoadingDialog();
                                    }
                                }
                            });
                        }
                    }
                });
                builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        payButton = (TextView)bottomBar.findViewById(R.id.pay);
        payButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_paycash_button_inshoppingcartpage",
                        SessionUtils.getSessionId()));
                // Checking out with nothing checked only shows a toast.
                if ( selectedGoods == null || selectedGoods.size() == 0) {
                    Toast toast = Toast.makeText(getHostActivity(), "", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // A guest is sent to login and no checkout request is made.
                if (!UserInfoService.getInstance().isLogin()) {
                    LoginOrRegisterActivity.start(getHostActivity());
                }
                else {//goto check out
                    showLoadingDialog(new CustomProgressDialog.BackListener() {
                        @Override
                        public void onBackPressed() {
                            if (pendingRequest != null) {
                                pendingRequest.cancel();
                            }
                        }
                    });
                    // Each checked line is sent as its goods id and record id.
                    List<NewSubmitGoods> goods = new ArrayList<>();
                    for (int i = 0; i < selectedGoods.size(); i++) {
                        goods.add(new NewSubmitGoods(selectedGoods.get(i).getGoods_id(),
                                selectedGoods.get(i).getRec_id()));
                    }
                    // The server validates the chosen lines; on success its CartCheckModel is
                    // handed to StoreSubmitFragment.
                    pendingRequest = OrderApi.checkCartGoods(goods);
                    pendingRequest.execute(new ApiRequests.RequestCallback<CartCheckModel>() {
                        @Override
                        public void onSuccess(CartCheckModel result) {
                            FragmentNavigator.startFragment(StoreSubmitFragment.class, result, true);
                            hideLoadingDialog();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            // On failure both the error state and a toast are shown before the
                            // progress dialog closes.
                            showError(true, errorCode, errorMessage);
                            ToastUtils.showToast(errorMessage);
                            hideLoadingDialog();
                        }
                    });
                }
            }
        });
        selectAllButton = (TextView)bottomBar.findViewById(R.id.all);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the button's current selected state.
                boolean selected = !selectAllButton.isSelected();
                UserHabitService.getInstance().track(UserHabitService.newUserHabit(selected? "1" : "0",
                        "click_selectall_button_inshoppingcartpage", SessionUtils.getSessionId()));
                selectAllButton.setSelected(selected);
                if (cartGoods != null) {
                    // Selecting all replaces selectedRecIds with every cart record id, so the
                    // rebuild checks every row.
                    if (selected) {
                        selectedRecIds.clear();
                        for (int i=0; i<cartGoods.size(); i++) {
                            selectedRecIds.add(cartGoods.get(i).getRec_id());
                        }
                        showCartGoods(cartGoods);
                    }
                    else {
                        // Clearing takes effect only when every line was checked; otherwise only
                        // the button state flips, and the next updateSummary resets it from the
                        // real selection.
                        if (cartGoods.size() == selectedGoods.size()) {
                            selectedRecIds.clear();
                            showCartGoods(cartGoods);
                        }
                    }
                }
            }
        });

        // Each row model's type picks its holder class from this map.
        Map clsMap = new HashMap();
        clsMap.put(TYPE_CART_HEADER, HeaderHolder.class);
        clsMap.put(TYPE_CART_ITEM, CartGoodsHolder.class);
        clsMap.put(TYPE_CART_FOOTER, OrderSummaryHolder.class);
        clsMap.put(TYPE_GOODS_ROW, StoreGoodViewHolder.class);
        clsMap.put(TYPE_EMPTY, EmptyCartHolder.class);
        clsMap.put(TYPE_DIVIDER, DividerHolder.class);
        clsMap.put(TYPE_RECOMMEND_TITLE, RecommendTitleHolder.class);
        clsMap.put(TYPE_BLANK, DividerFragment.class);
        clsMap.put(TYPE_SPACE, SpacerHolder.class);
        adapter = new MultiTypeAdapter(this, clsMap);
        setAdapter(adapter);
    }

    @Override
    protected void reloadData() {
        // Skipped while a load is in flight.
        if (!isLoading) {
            isLoading = true;
            cartLoadTask = CartManager.getInstance().loadCartGoods(new ServiceCallback<List<CartGoods>>() {
                @Override
                public void onSuccess(List<CartGoods> datas) {
                    isLoading = false;
                    if (datas == null) {
                        datas = new ArrayList<>();
                    }
                    // An empty selection preselects the first cart line; e.g. cart [A, B] with
                    // nothing checked renders A checked. This applies on any reload, not only the
                    // first.
                    if (selectedRecIds.size() == 0 && datas.size() > 0) {
                        selectedRecIds.add(datas.get(0).getRec_id());
                    }
                    showCartGoods(datas);
                }

                @Override
                public void onFailure(String errorMsg) {
                    isLoading = false;
                    ToastUtils.showToast(errorMsg);
                    showError(true, 0, errorMsg);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the fragment is visible to the user.
        if (getUserVisibleHint()) {
            reloadData();
        }
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("",
                "display_shoppingcart_page", SessionUtils.getSessionId()));
    }

    void loadRecommendGoods() {
        pendingRequest = OrderApi.getRecommendGoods("");
        pendingRequest.execute(new ApiRequests.RequestCallback<List<StoreGood>>() {
            @Override
            public void onSuccess(List<StoreGood> result) {
                // A null or empty result keeps the previous list. The redraw returns early if the
                // cart has not loaded yet, so recommendations then appear with the next cart
                // render.
                if (result != null && result.size() > 0) {
                    recommendGoods = result;
                    showCartGoods(cartGoods);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ToastUtils.showToast(errorMessage);
            }
        });
    }

    /**
     * The last list passed to showCartGoods; null until the first render.
     */
    private List<CartGoods> cartGoods;
    /**
     * EventCenter dispatches to the onEvent methods below by event type; registered in onInitView.
     */
    EventListener eventListener = new EventListener() {
        public void onEvent(CartCountEvent event) {
            reloadData();
        }

        public void onEvent(DataChangedEvent event) {
            reloadData();
        }

        // Updates both selection lists without rebuilding rows, then refreshes only the summary; a
        // null goods is ignored.
        public void onEvent(CartSelectEvent event) {
            if (event.getGoods() == null)
                return;
            if (event.isChecked()) {
                if (!selectedRecIds.contains(event.getGoods().getRec_id())) {
                    selectedRecIds.add(event.getGoods().getRec_id());
                }
                if (!selectedGoods.contains(event.getGoods())) {
                    selectedGoods.add(event.getGoods());
                }
            }
            else {
                if (selectedRecIds.contains(event.getGoods().getRec_id())) {
                    selectedRecIds.remove(event.getGoods().getRec_id());
                }
                if (selectedGoods.contains(event.getGoods())) {
                    selectedGoods.remove(event.getGoods());
                }
            }
            updateSummary();
        }

        // Preselects the newly added line's record id so that it renders checked after the reload.
        public void onEventMainThread(CartAddEvent event) {
            if (event.getRecId() != null && !selectedRecIds.contains(event.getRecId())) {
                selectedRecIds.add(event.getRecId());
            }
            reloadData();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Outstanding requests are cancelled so their callbacks do not touch views of a destroyed
        // fragment.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        if (cartLoadTask != null) {
            cartLoadTask.cancel();
        }
    }

    /**
     * Rebuilds the whole row-model list from the given cart; a null list is ignored and leaves the
     * current rows as they are.
     */
    void showCartGoods(final List<CartGoods> cartGoods) {
        if (cartGoods == null) {
            return;
        }
        // Cleared here because the loop below refills it from selectedRecIds, which is the source
        // of truth for selection.
        selectedGoods.clear();
        this.cartGoods = cartGoods;
        List<BaseModel> models = new ArrayList<BaseModel>();
        // Example layout: 3 cart lines and 5 recommendations give spacer, header, item, divider,
        // item, divider, item, footer, spacer, title, then rows of 2, 2 and 1.
        models.add(new BaseModelVO(null, TYPE_SPACE));
        if (cartGoods.size() == 0) {
            models.add(new BaseModelVO(null, TYPE_EMPTY));
        }
        else {
            models.add(new BaseModelVO(null, TYPE_CART_HEADER));
            for (int i=0; i<cartGoods.size(); i++) {
                final CartGoods g = cartGoods.get(i);
                CartGoodsHolder.CartGoodsVO item = new CartGoodsHolder.CartGoodsVO(isEditMode, false, g, TYPE_CART_ITEM);
                item.setCallback(new ItemClickCallback() {
                    @Override
                    public void onItemClick(int resId, Object data) {
                        super.onItemClick(resId, data);
                        // Only checkbox clicks change the selection; other clicks go to the
                        // default handling only.
                        if (resId == R.id.cb) {
                            if (null == data || ! (data instanceof CartGoodsHolder.CartGoodsVO)) {
                                return;
                            }
                            CartGoodsHolder.CartGoodsVO d = (CartGoodsHolder.CartGoodsVO)data;
                            if (d.getModel() == null || !(d.getModel() instanceof CartGoods)) {
                                return;
                            }
                            CartGoods model = (CartGoods)d.getModel();
                            if (d.isChecked()) {
                                if (!selectedRecIds.contains(model.getRec_id())) {
                                    selectedRecIds.add(model.getRec_id());
                                }
                                if (!selectedGoods.contains(model)) {
                                    selectedGoods.add(model);
                                }
                            }
                            else {
                                if (selectedRecIds.contains(model.getRec_id())) {
                                    selectedRecIds.remove(model.getRec_id());
                                }
                                if (selectedGoods.contains(model)) {
                                    selectedGoods.remove(model);
                                }
                            }
                            // The rebuild recomputes selectedGoods and the checked flags from the
                            // updated record ids.
                            showCartGoods(cartGoods);
                            updateSummary();
                        }
                    }
                });
                // A record id with no matching line in this cart stays in selectedRecIds but adds
                // nothing to selectedGoods.
                if (selectedRecIds.size() > 0) {
                    for (int j=0; j<selectedRecIds.size(); j++) {
                        if (selectedRecIds.get(j).equals(g.getRec_id())) {
                            selectedGoods.add(g);
                            item.setChecked(true);
                            break;
                        }
                    }
                }

                models.add(item);
                // Dividers go between items only, not after the last one.
                if (i != cartGoods.size() - 1) {
                    models.add(new BaseModelVO(null, TYPE_DIVIDER));
                }
            }
            models.add(new BaseModelVO(null, TYPE_CART_FOOTER));
        }
        if (recommendGoods != null && recommendGoods.size() > 0) {
            models.add(new BaseModelVO(null, TYPE_SPACE));
            models.add(new BaseModelVO(null, TYPE_RECOMMEND_TITLE));
            // two recommended goods per row
            List rowList = new ArrayList();
            for (int i=0; i<recommendGoods.size(); i++) {
                rowList.add(recommendGoods.get(i));
                if (rowList.size() >= 2) {
                    BaseModelListVO list = new BaseModelListVO(TYPE_GOODS_ROW);
                    list.setItemList(rowList);
                    rowList.clear();
                    models.add(list);
                }
            }
            // Flushes the leftover single item, e.g. the fifth of five.
            if (rowList.size() > 0) {
                BaseModelListVO list = new BaseModelListVO(TYPE_GOODS_ROW);
                list.setItemList(rowList);
                models.add(list);
            }
        }
        setItems(models);
        showLoadingView(false);
        updateSummary();
        // On the first render the bottom bar is shown and its height is reserved as bottom margin;
        // later renders skip this.
        if (null != bottomBar && View.GONE == bottomBar.getVisibility()) {
            setBottomMargin(KaDaApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.store_bottom_container_height));
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the select-all state, the total, the pay label and the free-shipping bar from
     * selectedGoods; it does nothing before the cart has loaded.
     */
    void updateSummary() {
        if (cartGoods != null) {
            // Select-all is on only for a non-empty cart whose lines are all checked.
            if (cartGoods.size() != 0 && cartGoods.size() == selectedGoods.size()) {
                selectAllButton.setSelected(true);
            }
            else {
                selectAllButton.setSelected(false);
            }
            String sum = "";
            if (selectedGoods.size() > 0) {
                for (int i=0; i<selectedGoods.size(); i++) {
                    // Subtotals are accumulated as strings through PriceFormatter.add.
                    sum = PriceFormatter.add(sum, selectedGoods.get(i).getSubtotal());
                }
                priceText.setText("" + PriceFormatter.format(sum));
                // The pay label includes the number of checked lines.
                payButton.setText("" + selectedGoods.size() + ")");
            }
            else {
                priceText.setText("");
                payButton.setText("");
                // Set to "0" so the parse below has a number when nothing is checked.
                sum = "0";
            }
            int limit = AppConfig.getInstance().getFreeShippingLimit();
            double sumNum = Double.parseDouble(sum);
            // The bar hides once the checked total reaches the limit or the cart is empty. For
            // example, with a limit of 99 and a checked total of 60 it shows and names 39 as the
            // amount still needed.
            if (sumNum >= limit || cartGoods == null || cartGoods.size() == 0) {
                freeShippingBar.setVisibility(View.GONE);
                includeHintText.setText("");
            }
            else {
                freeShippingBar.setVisibility(View.VISIBLE);
                StringBuilder freeShippingTip = new StringBuilder().append("").append(AppConfig.getInstance().getFreeShippingLimit()).append("");
                freeShippingTip.append(PriceFormatter.format(String.valueOf(limit - Double.parseDouble(sum)))).append("\u5143\u5c31\u53ef\u4ee5\u5305\u90ae\u5566");
                freeShippingText.setText(freeShippingTip);
                includeHintText.setText("");
            }
        }
    }

    void updateEditMode() {
        // Edit mode shows delete and hides checkout; otherwise the reverse.
        if (isEditMode) {
            deleteButton.setVisibility(View.VISIBLE);
            checkoutContainer.setVisibility(View.GONE);
        }
        else {
            deleteButton.setVisibility(View.GONE);
            checkoutContainer.setVisibility(View.VISIBLE);
        }
    }

    public static String getCartFilePath() {
        // Joins the storage directory from AppStorage with CART_FILE_NAME.
        return AppStorage.getStorageDir() + File.separator + StoreShopCartFragment.CART_FILE_NAME;
    }
}

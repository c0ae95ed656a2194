/*
 * Lets the user pick a product specification and add it to the cart, showing the price, the
 * struck-through market price and a stock label for that pick. The first selection takes the first
 * value of every specification group and finds the product2spec entry whose value ids match as a
 * set; that entry supplies recId, price and stock. Only the first group is offered as choices.
 * Changing it rebuilds the id set, with the other groups still at their first value, and runs the
 * search again. The add button shows a progress dialog and starts the CartManager request, and
 * cart events close that progress dialog.
 */
package com.caldevio.kada.store.ui.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.android.library.app.component.AppContext;
import com.caldevio.kada.android.library.app.component.Component;
import com.caldevio.kada.android.library.app.component.ComponentManager;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.ui.dialog.BaseDialog;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.store.event.CartAddEvent;
import com.caldevio.kada.store.event.CartErrorEvent;
import com.caldevio.kada.store.manager.CartManager;
import com.caldevio.kada.store.model.ProductDetail;
import com.caldevio.kada.store.views.AddAndSubView;
import com.caldevio.kada.store.views.SingleSelectCheckBoxs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsChooseDialog extends BaseDialog implements AppContext {
    private TextView priceView;
    private TextView oldPriceView;
    private TextView stockView;
    private SingleSelectCheckBoxs specSelector;
    private TextView addToCartView;
    private AddAndSubView numberControl;
    /**
     * Maps each choice position to the label of the first specification group's value at that
     * position.
     */
    private Map<Integer, String> specLabels;
    private int selectedIndex;
    /**
     * Rec id of the matched product2spec entry, sent with the cart request; it is null until a
     * match is found and is reset to null on every new selection.
     */
    private String recId;
    /**
     * Holds components registered through addComponent until dismiss releases them.
     */
    private ComponentManager cartComponents = new ComponentManager();
    ProductDetail productDetail;

    /**
     * Current cart request, kept so that pressing back on the progress dialog can cancel it.
     */
    ApiRequests.ApiRequest2 requestTask;
    CustomProgressDialog progressDialog;
    public GoodsChooseDialog(Context context, int theme, ProductDetail productDetail) {
        super(context, theme);
        this.productDetail = productDetail;
    }

    public GoodsChooseDialog(Context context, ProductDetail productDetail) {
        super(context, R.style.popup_dialog);
        this.productDetail = productDetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dig_add_shop_cart);
        initViews();
        // Cart result handlers registered with this dialog as target: both clear the progress
        // dialog, and only a successful add also dismisses this dialog.
        EventBus.register(this, new EventListener(){

            public void onEvent(CartAddEvent event) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                GoodsChooseDialog.this.dismiss();
            }

            public void onEvent(CartErrorEvent event) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    public void initViews() {
        priceView = (TextView) findViewById(R.id.price);
        oldPriceView = (TextView) findViewById(R.id.old_price);
        stockView = (TextView)findViewById(R.id.stock);
        specSelector = (SingleSelectCheckBoxs)findViewById(R.id.ck);
        addToCartView = (TextView)findViewById(R.id.add_shop_cart);
        numberControl = (AddAndSubView)findViewById(R.id.number_control);
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        findViewById(R.id.sep).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        findViewById(R.id.sep2).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        View placeholder = findViewById(R.id.placeholder);
        // The placeholder covers the whole screen, so a tap anywhere outside the content dismisses
        // the dialog.
        placeholder.getLayoutParams().width = ScreenUtils.getScreenWidth(KaDaApplication.getInstance());
        placeholder.getLayoutParams().height = ScreenUtils.getScreenHeight(KaDaApplication.getInstance());
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Swallow clicks on the content so they don't reach the placeholder
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Without a product, the selector gets no data and selectedIndex keeps its default of 0.
        if (productDetail != null) {
            // Default pick is the id of the first value of each specification group, e.g. groups
            // [color, size] give [first color id, first size id].
            List<String> check = new ArrayList<>();
            for (int i = 0; i < productDetail.getSpecification().size(); i++) {
                check.add(productDetail.getSpecification().get(i).getValue().get(0).getId());
            }
            for (int i = 0; i < productDetail.getProduct2spec().size(); i++) {
                // haveSameElements sorts both lists in place, so check and the entry's id list are
                // reordered after this call.
                if (haveSameElements(check,productDetail.getProduct2spec().get(i).getSpec_private_value_id())) {
                    ProductDetail.SpecToPrice specToPrice = productDetail.getProduct2spec().get(i);
                    recId = specToPrice.getRec_id();
                    // Here more than 3 hides the label, 1 to 3 shows low stock, and 0 or below
                    // shows out of stock.
                    if (specToPrice.getStore() > 3) {
                        stockView.setVisibility(View.GONE);
                    } else if (0 < specToPrice.getStore() && specToPrice.getStore() <= 3) {
                        stockView.setVisibility(View.VISIBLE);
                        stockView.setText("库存紧张");
                    } else {
                        stockView.setVisibility(View.VISIBLE);
                        stockView.setText("无库存");
                    }
                    priceView.setText("¥"+specToPrice.getPrice());
                    oldPriceView.setText("¥"+specToPrice.getMktprice());
                    // The first matching entry wins; if none matches, recId stays null and price
                    // and stock keep their layout values.
                    break;
                }
            }
            specLabels = new HashMap<>();
            // Only the first specification group becomes selectable choices, keyed by position.
            for (int i = 0; i < productDetail.getSpecification().get(0).getValue().size(); i++) {
                specLabels.put(i, productDetail.getSpecification().get(0).getValue().get(i).getLabel());
            }
            specSelector.setData(specLabels);
            // Index 0 matches the first values used for the default lookup above.
            specSelector.setSelectIndex(0);
            selectedIndex = 0;
        }

        specSelector.setOnSelectListener(new SingleSelectCheckBoxs.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                // recId is cleared first, so a selection with no matching entry passes null to the
                // cart request.
                selectedIndex = position;
                recId = null;
                List<String> check = new ArrayList<>();
                // Selected value of the first group plus the first value of every other group,
                // e.g. picking position 2 with groups [color, size] gives [third color id, first
                // size id].
                check.add(productDetail.getSpecification().get(0).getValue().get(selectedIndex).getId());
                for (int i = 1; i < productDetail.getSpecification().size(); i++) {
                    check.add(productDetail.getSpecification().get(i).getValue().get(0).getId());
                }
                for (int i = 0; i < productDetail.getProduct2spec().size(); i++) {
                    if (haveSameElements(check,productDetail.getProduct2spec().get(i).getSpec_private_value_id())) {
                        ProductDetail.SpecToPrice specToPrice = productDetail.getProduct2spec().get(i);
                        recId = specToPrice.getRec_id();
                        if (specToPrice.getStore() > 3) {
                            stockView.setVisibility(View.GONE);
                        } else if (0 < specToPrice.getStore() && specToPrice.getStore() <= 3) {
                            stockView.setVisibility(View.VISIBLE);
                            stockView.setText("库存紧张");
                        } else {
                            stockView.setVisibility(View.VISIBLE);
                            stockView.setText("无库存");
                        }
                        priceView.setText("¥"+specToPrice.getPrice());
                        oldPriceView.setText("¥"+specToPrice.getMktprice());
                        // The first match wins. If none matches, recId stays null while price and
                        // stock keep the previous selection's values.
                        break;
                    }
                }
            }
        });

        addToCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new progress dialog; the cart event handlers dismiss it and
                // set the field to null.
                progressDialog = new CustomProgressDialog(getContext(), "载入中...");
                progressDialog.setBackListener(new CustomProgressDialog.BackListener() {
                    @Override
                    public void onBackPressed() {
                        // Back on the progress dialog cancels the pending request, if there is
                        // one.
                        if (requestTask != null) {
                            requestTask.cancel();
                        }
                    }
                });
                progressDialog.show();
                // Sends the recId matched at that moment and the quantity from the number control.
                requestTask = CartManager.getInstance().addToCart(productDetail, recId, numberControl.getNum());
            }
        });

    }


    @Override
    public void onEffectStart(Effectstype type) {

    }

    /**
     * Compares two lists as multisets: sizes must match, then both lists are sorted in place and
     * compared pairwise with equals. E.g. [b, a] and [a, b] give true, [a, a] and [a, b] give
     * false, and lists of different size give false without being sorted.
     */
    public static <T extends Comparable<T>> boolean haveSameElements(List<T> list1,  List<T> list2) {
        boolean result = false;
        if (list1.size() == list2.size()) {
            Collections.sort(list1);
            Collections.sort(list2);
            for (int index = 0; index < list1.size(); index++) {
                if (list1.get(index).equals(list2.get(index))) {
                    continue;
                } else {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Components added here stay alive until dismiss releases them.
     */
    @Override
    public void addComponent(Component component) {
        cartComponents.addComponent(component);
    }

    @Override
    public void dismiss() {
        // Release runs after super.dismiss on every dismissal, including the one that follows a
        // successful cart add.
        super.dismiss();
        cartComponents.release();
    }
}

/*
 * Shows the coin top-up options as a list: a header, one row per preset package, a custom-amount
 * row and a footer holding the pay button. loadCharges fetches the packages and appends a blank
 * editable entry. showCharges then rebuilds every row from chargeList and selectedIndex after each
 * change. Item clicks, taps on the custom row and typing in it update selectedIndex or the last
 * entry, then call showCharges again, which refreshes selectedAmount and selectedCoin. The footer
 * button opens CoinPayFragment with those two values.
 */
package com.caldevio.kada.coin;

import android.os.Bundle;
import android.text.TextUtils;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LoginHelper;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.CoinRequests;
import com.caldevio.kada.coin.model.ChargeListInfo;
import com.caldevio.kada.coin.viewholder.ChargeEditHolder;
import com.caldevio.kada.coin.viewholder.ChargeFooterHolder;
import com.caldevio.kada.coin.viewholder.ChargeHeaderHolder;
import com.caldevio.kada.coin.viewholder.ChargeItemHolder;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.vo.BaseModelVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeFragment extends RecyclerDataListFragment2 {

    private List<ChargeListInfo> chargeList;

    static final int TYPE_HEADER = 0;
    static final int TYPE_ITEM = 1;
    static final int TYPE_ADD = 2;
    static final int TYPE_EDIT = 3;
    static final int TYPE_FOOTER = 4;


    MultiTypeAdapter adapter;
    /**
     * 选中的充值选项
     */
    private int selectedIndex = 0;

    String[] amounts = {"1000", "5000", "8000", ""};

    int[] amountIcons = {R.drawable.kadacoin_group1, R.drawable.kadacoin_group2, R.drawable.kadacoin_group3, R.drawable.kadacoin_group4};

    /**
     * 用户刚选择输入金额
     */
    private boolean pendingLogin = false;

    /**
     * These hold the price and coin count of the entry that showCharges last marked selected; the
     * footer's pay button sends them.
     */
    private double selectedAmount;

    private int selectedCoin;

    private BaseModelVO footerModel;


    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        initAdapter();

        loadCharges();

    }

    private void initAdapter() {
        setTitleBarHidden(true);
        Map clazzes = new HashMap<>();
        clazzes.put(TYPE_HEADER, ChargeHeaderHolder.class);
        clazzes.put(TYPE_ITEM, ChargeItemHolder.class);
        clazzes.put(TYPE_EDIT, ChargeEditHolder.class);
        clazzes.put(TYPE_FOOTER, ChargeFooterHolder.class);
        this.adapter = new MultiTypeAdapter(this, clazzes);
        bindAdapter(adapter);

    }

    private void loadCharges() {
        CoinRequests.getChargeList(new ApiRequests.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                List<ChargeListInfo> charges = (List<ChargeListInfo>) result;
                handleCharges(charges);
            }

            @Override
            public void onFailure(final int code, final String error) {
                onLoadError(true,code,error);
            }

            // A non-empty result gets one extra entry flagged as edited, with amount and coin 0,
            // so the last index always holds the custom amount. For example, three presets become
            // four entries, with index 3 as the custom one. The returned list itself is modified.
            // A null or empty result is shown as a load error with code 0.
            public void handleCharges(List<ChargeListInfo> charges) {
                if (charges != null && charges.size() > 0) {
                    chargeList = charges;
                    if (chargeList != null && chargeList.size() > 0) {
                        ChargeListInfo tmp = new ChargeListInfo();
                        tmp.setEdited(true);
                        tmp.setAmount(0);
                        tmp.setCoin(0);
                        chargeList.add(tmp);

                    }
                    showCharges(chargeList);
                } else {
                    onLoadError(true,0,"");
                }
            }

        });

    }

    private void showCharges(List<ChargeListInfo> charges) {
        List<BaseModel> datas = new ArrayList<>();
        // This runs before the rows are rebuilt, so the login check and keyboard hiding follow the
        // current selectedIndex.
        onSelectionChanged(selectedIndex);
        datas.add(new BaseModelVO(null, TYPE_HEADER));
        if (charges != null) {
            for (int i = 0; i < charges.size(); i++) {
                // Only the final entry, the one appended in handleCharges, becomes the edit row;
                // all earlier entries become preset rows.
                if (i != charges.size() - 1) {
                    BaseModelVO item = new BaseModelVO(charges.get(i), TYPE_ITEM);
                    item.setCallback(itemCallback);
                    datas.add(item);
                } else {
                    BaseModelVO item = new BaseModelVO(charges.get(i), TYPE_EDIT);
                    item.setCallback(editCallback);
                    datas.add(item);
                }

                // Exactly one entry ends up selected, and its amount and coin become the values
                // the footer pays with.
                if (i != selectedIndex) {
                    charges.get(i).setSelected(false);
                } else {
                    charges.get(i).setSelected(true);
                    selectedAmount = charges.get(i).getAmount();
                    selectedCoin = charges.get(i).getCoin();
                }
            }
        }
        // When selectedIndex is past the end of the list, the footer falls back to entry 0.
        if (selectedIndex < chargeList.size()) {
            footerModel = new BaseModelVO(charges.get(selectedIndex), TYPE_FOOTER);
        } else {
            footerModel = new BaseModelVO(charges.get(0), TYPE_FOOTER);
        }
        footerModel.setCallback(new ItemClickCallback() {
            @Override
            public void onViewClick(int itemId) {
                if (itemId == R.id.coin_recharge_list_bottom_tv) {
                    // The BigDecimal is built from the double amount, so a custom amount of 200 is
                    // sent as 200 together with the selected coin count.
                    FragmentNavigator.startFragment(CoinPayFragment.class,new CoinPayFragment.PayParams(selectedCoin,new BigDecimal(selectedAmount)),true);

                }
            }
        });
        datas.add(footerModel);

        setData(datas);

    }

    /**
     * pendingLogin makes the login check run once when the custom entry becomes selected, rather
     * than on every rebuild while the user types. Leaving that entry hides the keyboard and clears
     * the flag.
     */
    void onSelectionChanged(int selectedIndex) {
        if (selectedIndex == chargeList.size() - 1) {
            if (!pendingLogin) {
                LoginHelper.checkLogin(KaDaApplication.getInstance(), null);
                pendingLogin = true;
            }

        }

        if (selectedIndex != chargeList.size() - 1 && pendingLogin) {
            hideSoftInput();
            pendingLogin = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the custom entry is selected when the fragment pauses, the keyboard is hidden.
        if(pendingLogin){
            hideSoftInput();
        }

    }

    /**
     * 列表项点击回调处理
     */
    ItemClickCallback itemCallback = new ItemClickCallback() {
        @Override
        public void onItemClick(Object object) {
            if (null != object && object instanceof ChargeListInfo) {
                ChargeListInfo item = (ChargeListInfo) object;
                // The clicked entry is found by its coin value, and the first match wins. If
                // nothing matches, selectedIndex stays as it was.
                for (int i = 0; i < chargeList.size(); i++) {
                    if (chargeList.get(i).getCoin() == item.getCoin()) {
                        selectedIndex = i;
                        break;
                    }
                }

                showCharges(chargeList);

            }
        }
    };

    /**
     * 编辑充值点击回调
     */
    ItemClickCallback editCallback = new ItemClickCallback() {
        @Override
        public void onViewClick(int itemId) {
            if (itemId == R.id.edit_view_click) {
                //选择最后一个充值选项，编辑选项
                selectedIndex = chargeList.size() - 1;
                if (LoginHelper.checkLogin(getActivity(), null)) {
                    LoginHelper.checkLogin(KaDaApplication.getInstance(), null);
                } else {
                    hideSoftInput();
                }

                // Rebuilding with the last index selected also runs onSelectionChanged, which
                // starts a login check unless one is already pending.
                showCharges(chargeList);

            }
        }

        @Override
        public void onValueChanged(String key, String value) {
            // Only the "num" key is handled. The typed text sets both the coin count and the
            // amount of the custom entry, so "200" gives 200 coins for 200, and empty or null text
            // resets both to 0. Text that is not a valid int, such as a number with too many
            // digits, makes Integer.valueOf throw NumberFormatException.
            if (TextUtils.equals(key, "num")) {
                if (value != null && value.length() > 0) {
                    chargeList.get(chargeList.size() - 1).setCoin(Integer.valueOf(value));
                    chargeList.get(chargeList.size() - 1).setAmount(Integer.valueOf(value));
                } else {
                    chargeList.get(chargeList.size() - 1).setCoin(0);
                    chargeList.get(chargeList.size() - 1).setAmount(0);
                }

                // Each keystroke rebuilds every row, so the footer picks up the new amount while
                // the custom entry is selected.
                showCharges(chargeList);
            }
        }
    };


}

/*
 * Builds the top-up list's free-amount row in code, a digits-only EditText kept in step with its
 * ChargeListInfo. While the row is unselected, a tap becomes onViewClick with the box's id. Once
 * selected, the box takes focus, and each edit that differs from the stored amount is passed on as
 * onValueChanged. bindData stores the model and callback that both listeners read, so they act
 * only after a bind.
 */
package com.caldevio.kada.coin.viewholder;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.coin.model.ChargeListInfo;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * The custom top-up option: a box to type an amount in. A tap on it selects it (view
 * R.id.edit_view_click); while it is selected, each change of the number reaches the row's
 * callback as the value "num".
 */
public class ChargeEditHolder extends DataViewHolder<BaseModelVO> {
    /**
     * Key of the typed number in onValueChanged; the callback receives the raw text, which may be
     * empty.
     */
    static final String KEY_NUM = "num";

    EditText amountEdit;
    ChargeListInfo info;
    ItemClickCallback callback;

    @Override
    public View createView(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        int padding = DensityUtils.dip2px(12);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        amountEdit = new EditText(context);
        amountEdit.setId(R.id.edit_view_click);
        amountEdit.setHint("其他金额");
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEdit.setSingleLine(true);
        row.addView(amountEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        amountEdit.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                // A tap asks for selection only while the row is not yet selected, or before any
                // bind; a selected box is left to editing.
                if (callback != null && (info == null || !info.isSelected())) {
                    callback.onViewClick(v.getId());
                }
            }
        });
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set from the model equals shownAmount and is not reported back. For
                // example, an amount of 50 shown as "50" stays quiet, while typing "500" sends
                // "500".
                if (callback != null && info != null && info.isSelected()
                        && !TextUtils.equals(s.toString(), shownAmount(info))) {
                    callback.onValueChanged(KEY_NUM, s.toString());
                }
            }
        });
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        if (data == null || !(data.getModel() instanceof ChargeListInfo)) {
            return;
        }
        info = (ChargeListInfo) data.getModel();
        callback = data.getCallback();
        String amount = shownAmount(info);
        // Rebinding with the number already typed leaves the box (and its cursor) alone.
        if (!TextUtils.equals(amountEdit.getText().toString(), amount)) {
            amountEdit.setText(amount);
            amountEdit.setSelection(amount.length());
        }
        // Only a selected row can take focus from a touch, so typing is possible only in the
        // chosen option.
        amountEdit.setFocusableInTouchMode(info.isSelected());
        if (info.isSelected()) {
            amountEdit.requestFocus();
        }
    }

    /**
     * A zero or null amount shows an empty box with its hint instead of a 0; 30 gives "30".
     */
    private static String shownAmount(ChargeListInfo info) {
        Integer amount = info.getAmount();
        return amount == null || amount == 0 ? "" : String.valueOf(amount);
    }
}

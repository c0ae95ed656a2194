/*
 * Row holder that shows an add-subscription button and reports taps on it to the holder's event
 * processor as TYPE_ADD_SUBSCRIBE_CLICKED. createView inflates the layout and keeps the button.
 * showData must run after createView, since it stores the row's RedirectInfo as the button's tag
 * and installs the click listener.
 */
package com.caldevio.kada.module.shelf;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

public class AddSubscribeViewHolder extends BaseViewHolder<BaseModelVO> {

    /**
     * The event code is the button's view id, passed to process with no extra data.
     */
    public static final int TYPE_ADD_SUBSCRIBE_CLICKED = R.id.tv_add_subscribe;

    private TextView tvAddSubscribe;

    @SuppressLint("InflateParams")
    @Override
    public View createView(ViewGroup parent) {
        // Inflated without a parent, so layout params from the XML root are not applied here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_add_subscribe, null);
        tvAddSubscribe = (TextView) view.findViewById(R.id.tv_add_subscribe);
        return view;
    }

    @Override
    public void showData(int position, BaseModelVO modelVO) {
        if (modelVO == null) {
            return;
        }
        BaseModel baseModel = modelVO.getModel();
        RedirectInfo redirectInfo = null;
        // Rows whose model is not a RedirectInfo are skipped without touching the button.
        if (baseModel instanceof RedirectInfo) {
            redirectInfo = (RedirectInfo) baseModel;
        }
        if (redirectInfo == null) {
            return;
        }
        tvAddSubscribe.setTag(redirectInfo);

        tvAddSubscribe.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View view) {
                if (mOnEventProcessor == null) {
                    return;
                }
                RedirectInfo redirectInfo = (RedirectInfo) view.getTag();
                if (redirectInfo == null) {
                    return;
                }
                mOnEventProcessor.process(TYPE_ADD_SUBSCRIBE_CLICKED);
            }
        });
    }
}

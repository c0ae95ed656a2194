/*
 * Header bar of the children's home pages, inflated from view_common_header. Its fields bind the
 * download, coin, medal and search areas, the coin and medal red dots, and the medal animation
 * image. It adds no behaviour of its own, so anything past inflation and binding comes from
 * BaseHeaderView.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;

/**
 * The head of the children's home pages: the child's picture, coins, medals, downloads and
 * search.
 */
public class CommonHeaderView extends BaseHeaderView {

    @BindView(R.id.downloadLayout)
    View downloadLayout;
    @BindView(R.id.coinImageView)
    ImageView coinImageView;
    @BindView(R.id.coinCountTextView)
    TextView coinCountTextView;
    @BindView(R.id.medalLayout)
    RelativeLayout medalLayout;
    @BindView(R.id.medalAnimImageView)
    ImageView medalAnimImageView;
    @BindView(R.id.coinLayout)
    View coinLayout;
    @BindView(R.id.coin_red_dot)
    ImageView coinRedDot;
    @BindView(R.id.medal_red_dot)
    ImageView medalRedDot;
    @BindView(R.id.searchLayout)
    RelativeLayout searchLayout;

    public CommonHeaderView(Context context) {
        super(context);
    }

    public CommonHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_common_header;
    }
}

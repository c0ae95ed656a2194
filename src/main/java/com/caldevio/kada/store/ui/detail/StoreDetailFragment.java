/*
 * Builds a product detail screen from a vertical pager whose first page is a native detail list;
 * the second page, a bottom fragment, is added only after the list reports the loaded product
 * through detailCallback. That callback stores the product, reveals a bottom bar with cart and add
 * buttons, and sets the add button's stock state. Clicking add does one of three things: it adds
 * the product straight to the cart through CartManager, opens a dialog to choose a specification,
 * or sends a user who is not logged in to a user info screen. An event listener then updates the
 * red-dot cart count, dismisses the loading dialog and briefly shows a hint. setParameter must run
 * before onCreateContent, because initViews passes goodsId to the native page.
 */
package com.caldevio.kada.store.ui.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldevio.core.service.AbstractResultCallback;
import com.caldevio.core.service.DataCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.event.CreatedBookEvent;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.ui.lostbyname.LostUserInfoFragment;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.views.anim.FadeInAnimator;
import com.caldevio.kada.main.views.anim.FadeOutAnimator;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.kada.store.manager.AppConfig;
import com.caldevio.kada.store.manager.CartManager;
import com.caldevio.kada.store.event.CartAddEvent;
import com.caldevio.kada.store.event.CartCountEvent;
import com.caldevio.kada.store.event.CartErrorEvent;
import com.caldevio.kada.store.model.ProductDetail;
import com.caldevio.kada.store.ui.dialog.GoodsChooseDialog;
import com.caldevio.kada.store.ui.shoppingcart.ShopCartActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoreDetailFragment extends TitleBasedFragment {
    private View hideContainer;
    private TextView redDot;
    private View shopCartView;
    private Button addButton;
    VerticalViewPager viewPager;
    private View bottomBar;
    private View balanceView;
    private ProductDetail productDetail;
    String goodsId;
    /**
     * This is the same list instance that DetailPagerAdapter reads, so appending a fragment here
     * changes the pager's page count once notifyDataSetChanged is called.
     */
    private List<Fragment> fragments = new ArrayList<>();
    DetailPagerAdapter pagerAdapter;
    StoreDetailNativeFragment nativeFragment;
    StoreDetailBottomFragment bottomFragment;
    /**
     * Holds the request from the latest direct add to cart, so the loading dialog's back handler
     * can cancel it.
     */
    ApiRequests.ApiRequest2 pendingRequest;
    /**
     * Local copy of the number shown in the red dot. A CartCountEvent replaces it and each
     * CartAddEvent adds one to it.
     */
    private int cartCount;

    @Override
    public void setParameter(Object args) {
        // A plain String sets only the product id and leaves isLoggedIn false. Any other type, or
        // null, leaves both fields unchanged.
        if(args != null && args instanceof String) {
            goodsId = (String)args;
        } else if(args != null && args instanceof StoreDetailArgs) {
            StoreDetailArgs detailArgs = (StoreDetailArgs)args;
            goodsId = detailArgs.getGoodsId();
            isLoggedIn = detailArgs.isLoggedIn();
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.fragment_store_detail);
        initViews();
        // Registered after initViews, so the handlers can rely on redDot and hideContainer already
        // existing.
        EventBus.register(this, eventListener).start();
        // The product is treated as in stock until the loaded detail says otherwise. The add
        // button sits in the bottom bar, which stays hidden until then anyway.
        inStock = true;
        // No callback is passed, so any count has to arrive as a cart event through the listener
        // registered above.
        CartManager.getInstance().refreshCartCount(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, not only on creation, so coming back to the page counts as
        // another display. Concatenating with an empty string turns a null goodsId into the text
        // "null".
        UserHabitService.getInstance().track(UserHabitService.newUserHabit(""+goodsId,"display_goodsshop_detailpage",
                SessionUtils.getSessionId()));
    }

    void initViews() {
        setContentBackgroundColor(0);
        viewPager = (VerticalViewPager) findViewById(R.id.verticalviewpager);
        nativeFragment = new StoreDetailNativeFragment();
        Bundle bundle = new Bundle();
        // The native page reads this "productId" argument in its own onCreateContent, so goodsId
        // must already be set at this point.
        bundle.putString("productId",goodsId);
        nativeFragment.setArguments(bundle);
        // The native page passes the first loaded product to this callback. That is how this
        // fragment learns the product and adds the second page.
        nativeFragment.setDetailCallback(detailCallback);
        fragments.add(nativeFragment);
        pagerAdapter = new DetailPagerAdapter(getChildFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        nativeFragment.setViewGroup(viewPager);
        // Sets the gap between the two pages; the colored drawable on the next line fills it.
        viewPager.setPageMargin(KaDaApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.store_properties_padding_bottom));
        viewPager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(R.color.text_color_5)));

        setTitle("购买详情");
        getTitleBar().getRightImageView().setVisibility(View.VISIBLE);
        getTitleBar().getRightImageView().setImageResource(R.drawable.icon_share);
        getTitleBar().setRightOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Sharing does nothing until the detail has loaded. The share link is built from
                // product_id, while the tracking text uses the id and the name.
                if(productDetail != null){
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(productDetail.getId() + "," + productDetail.getGoods_name(), "goods_detail_page_share", SessionUtils.getSessionId()));
                    String mainUrl = "http://www.bookstore.example/reader/cover.htm?productId=" + productDetail.getProduct_id();
                    ShareProvider.shareH5(getHostActivity(), "宝宝每个年龄阶段适合读什么？", "来这里选书吧！3000本儿童有声绘本电子版免费阅读。", mainUrl, new UMImage(getHostActivity(), R.drawable.app_share_icon), 4, mainUrl,new ShareProvider.Listener() {

                        @Override
                        public void onComplete(boolean success, SHARE_MEDIA platform) {
                            // Both outcomes are tracked under the same event name and differ only
                            // in the final "yes" or "no" field.
                            if (success) {
                                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(productDetail.getId() + "," + productDetail.getGoods_name()
                                        + "," + platform.toString() + ","+"yes", "product_detail_page_share", SessionUtils.getSessionId()));
                            }else{
                                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(productDetail.getId() + "," + productDetail.getGoods_name()
                                        + "," + platform.toString() + ","+"no", "product_detail_page_share", SessionUtils.getSessionId()));
                            }
                        }
                    });
                }
            }
        });
        //底部view部分
        bottomBar = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_store_detail_bottombar,null);
        // The bar is full width, only as tall as its content, and pinned to the bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        getContentContainer().addView(bottomBar,params);
        hideContainer = bottomBar.findViewById(R.id.hide_container);
        bottomBar.findViewById(R.id.bottom_container).setBackgroundColor(Color.WHITE);
        // The bar stays hidden until detailCallback receives the product, which also adds bottom
        // padding so the bar does not cover the content.
        bottomBar.setVisibility(View.GONE);
        balanceView = bottomBar.findViewById(R.id.balance);
        balanceView.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_paycash_button_inbookdetail", SessionUtils.getSessionId()));
                // cartSource stays null until this screen has received a CartAddEvent.
                ShopCartActivity.startShopCart(cartSource);
            }
        });
        shopCartView = bottomBar.findViewById(R.id.shop_cart);
        shopCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_goodsshop_button_inbookdetail", SessionUtils.getSessionId()));
                ShopCartActivity.startShopCart(cartSource);
            }
        });
        addButton = (Button) bottomBar.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit(""+goodsId, "click_addgoods_button_inbookdetail", SessionUtils.getSessionId()));
                // An out-of-stock product only shows a toast. inStock is reset from goods_number
                // each time the detail arrives.
                if(!inStock){
                    ToastUtils.showToast("库存不足");
                    return;
                }
                if(productDetail != null) {
                    // The product id is compared as text with AppConfig.LOST_USER_PRODUCT_ID. For
                    // that product, a user who is not logged in is sent to LostUserInfoFragment
                    // instead of adding to the cart.
                    if (TextUtils.equals(productDetail.getProduct_id(),String.valueOf(AppConfig.LOST_USER_PRODUCT_ID)) && !isLoggedIn){
                        FragmentNavigator.startFragment(LostUserInfoFragment.class, Boolean.valueOf(true));
                    } else if(productDetail.getProduct2spec().size()==1 || productDetail.getSpecification() == null) {
                        // Pressing back while the dialog shows cancels pendingRequest. Otherwise
                        // the dialog is closed by the CartAddEvent or CartErrorEvent handler.
                        showLoadingDialog(new CustomProgressDialog.BackListener() {
                            @Override
                            public void onBackPressed() {
                                if(pendingRequest != null) {
                                    pendingRequest.cancel();
                                }
                            }
                        });
                        pendingRequest = CartManager.getInstance().addToCart(productDetail);
                    } else {
                        new GoodsChooseDialog(getHostActivity(),productDetail).show();
                    }
                }
            }
        });
        redDot = (TextView) bottomBar.findViewById(R.id.red_dot);
    }

    String cartSource;
    boolean isLoggedIn;
    /**
     * Runs each time the native page loads. The bottom fragment is built only once and added to
     * the shared list only if absent, so a reload adds no third page. For example, the first call
     * grows fragments from 1 to 2, and a second call leaves it at 2.
     */
    DataCallback<ProductDetail> detailCallback = new AbstractResultCallback<ProductDetail>() {
        @Override
        public void onSuccess(ProductDetail data) {
            if(data != null) {
                productDetail = data;
                if(bottomFragment == null) {
                    bottomFragment = new StoreDetailBottomFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("goodId", productDetail.getId());
                    bundle.putString("goodName", productDetail.getGoods_name());
                    bundle.putInt("commentCount", productDetail.getComment_count());
                    bottomFragment.setArguments(bundle);
                    // The bottom fragment gets the same pager, so it can work with the page
                    // switching as well.
                    bottomFragment.setPropertiesView(viewPager);
                }
                if(!fragments.contains(bottomFragment)) {
                    fragments.add(bottomFragment);
                }
                pagerAdapter.notifyDataSetChanged();
                // Padding is added only on the first reveal, while the bar is still GONE, so it is
                // never applied twice.
                if(bottomBar != null && bottomBar.getVisibility() == View.GONE) {
                    setContentBottomPadding(KaDaApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.store_bottom_container_height));
                    bottomBar.setVisibility(View.VISIBLE);
                }

                // A goods_number of 0 or below, for example 0, blocks adding through inStock and
                // turns the button grey. Any positive count restores the rounded background.
                if(productDetail.getGoods_number() <= 0){
                    inStock = false;
                    addButton.setBackgroundColor(Color.parseColor("#bcbcbc"));
                }else{
                    inStock = true;
                    addButton.setBackgroundResource(R.drawable.round_add_shop_cart);
                }
            }
        }
    };
    boolean inStock;

    EventListener eventListener = new EventListener() {
        public void onEvent(CartCountEvent cartUpdateEvent) {
            // A count of 0 or less hides the dot and resets cartCount to 0. A count of 3 shows "3"
            // and stores 3.
            if(cartUpdateEvent.getCount() <= 0){
                cartCount = 0;
                redDot.setVisibility(View.INVISIBLE);
            }else{
                cartCount = cartUpdateEvent.getCount();
                redDot.setText(cartUpdateEvent.getCount()+"");
                redDot.setVisibility(View.VISIBLE);
            }
        }

        public void onEventMainThread(CartAddEvent cartAddEvent) {
            dismissLoadingDialog();
            cartSource = cartAddEvent.getSource();
            // Increments the local count instead of waiting for a new total, so after a count of 3
            // one add shows 4.
            cartCount++;
            redDot.setText(cartCount+"");
            redDot.setVisibility(View.VISIBLE);
            // A second add while the hint is still on screen does not restart the animation.
            if(hideContainer.getVisibility() != View.VISIBLE) {
                // show the hint, then fade it out again after 5 seconds
                hideContainer.setVisibility(View.VISIBLE);
                FadeInAnimator fadeIn = new FadeInAnimator();
                fadeIn.setTarget(hideContainer).setDuration(800).start();
                fadeIn.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Posted on the fragment's handler, so the 5-second wait starts only when
                        // the 800 ms fade-in has ended.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FadeOutAnimator fadeOut = new FadeOutAnimator();
                                fadeOut.setTarget(hideContainer).setDuration(200).start();
                                fadeOut.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // Setting GONE after the fade lets the next CartAddEvent
                                        // pass the visibility check above and show the hint again.
                                        hideContainer.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }, 5000);
                    }
                });
            }

        }

        public void onEventMainThread(CartErrorEvent cartErrorEvent) {
            // A failed add only closes the loading dialog; the count and the hint stay as they
            // were.
            dismissLoadingDialog();
        }

        public void onEventMainThread(CreatedBookEvent createdBookEvent) {
            // Repeats the add button's choice between a direct add and the specification dialog,
            // but without the stock and lost-user checks.
            if(productDetail.getProduct2spec().size()==1 || productDetail.getSpecification() == null) {
                showLoadingDialog(new CustomProgressDialog.BackListener() {
                    @Override
                    public void onBackPressed() {
                        if(pendingRequest != null) {
                            pendingRequest.cancel();
                        }
                    }
                });
                pendingRequest = CartManager.getInstance().addToCart(productDetail);
            } else {
                new GoodsChooseDialog(getHostActivity(), productDetail).show();
            }
        }
    };
    /**
     * Pager adapter over the shared list. getItem returns the stored instance for each position:
     * position 0 is the native page and position 1 is the bottom page once it has been added.
     */
    class DetailPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        public DetailPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Serializable parameter for setParameter that carries both the product id and whether the
     * user is logged in.
     */
    public static class StoreDetailArgs implements Serializable {
        String goodsId;
        boolean loggedIn;

        public StoreDetailArgs(String id, boolean isLoggedIn) {
            this.goodsId = id;
            this.loggedIn = isLoggedIn;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }

        public void setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }
}

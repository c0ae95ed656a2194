/*
 * Parent home screen: a fixed top bar of round buttons over a JsBridgeWebView that shows a locally
 * unpacked web page, with a remote page as the fallback. onCreateView sizes the bar from the
 * screen, wires the web view, its bridge controller and the WebViewClient, then calls initView and
 * loadData. The WebViewClient and the reload button share the loadError flag, which decides
 * whether the web view or the error panel is visible. EventBus is registered in onCreate and
 * unregistered in onDestroy, and in between it delivers resource-change and red-dot events to the
 * two onEvent methods. The web view is destroyed in onDestroyView and the bridge controller in
 * onDestroy, so code that runs late checks mWebView for null first.
 */
package com.caldevio.kada.main.ui.parent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ui.view.ViewTransformHelper;
import com.caldevio.core.Constants;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.ResourceManager;
import com.caldevio.core.service.AccountService;
import com.caldevio.core.service.SessionService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.handler.ToastUtil;
import com.caldevio.kada.jsbridge.JsBridgeController;
import com.caldevio.kada.jsbridge.JsBridgeWebView;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.ui.activity.DownloadQueueActivity;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.ui.activity.SettingsActivity2;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.ui.fragment.BaseFragment;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.TimeUtils;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.store.ui.mall.StoreMallFragment;
import com.caldevio.kada.store.ui.shoppingcart.ShopCartActivity;

import de.greenrobot.event.EventBus;

public class ParentFragment extends BaseFragment {
    /**
     * Package-private, and set to null in onDestroyView, so posted runnables and event handlers
     * test it before use.
     */
    JsBridgeWebView mWebView;
    private JsBridgeController mController;
    private View topContainer;
    private View btnSetting;
    private View btnDownload;
    private View btnShopCart;
    private View btnMessage;
    private View btnOrder;
    private View errorContainer;
    private TextView mReloadBtn;
    private TextView mRedDot;


    /**
     * Arguments are attached only when a non-null bundle is given; otherwise the fragment keeps no
     * arguments.
     */
    public static ParentFragment newInstance(Bundle bundle) {
        ParentFragment fragment = new ParentFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Destroying and clearing the web view here lets loadData, resumeFragment and the resource
     * event skip their work once the view is gone, even though the fragment is still registered
     * with EventBus until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_parent_home, container, false);
        // An empty listener makes the root clickable, so taps on blank areas are consumed by this
        // fragment and do not reach views beneath it.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View invoke) {
                return;
            }
        });
        mRedDot = (TextView) root.findViewById(R.id.red_dot);
        topContainer = root.findViewById(R.id.top_container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
        // The bar height is one third of the shorter screen side, so it stays the same in portrait
        // and landscape; for a 1080x1920 screen, the shorter side is 1080 and the height is 360
        // px.
        final float height = (ScreenUtils.getScreenSize(mActivity).x > ScreenUtils.getScreenSize(mActivity).y ?
                ScreenUtils.getScreenSize(mActivity).y : ScreenUtils.getScreenSize(mActivity).x) / 3f;
        layoutParams.height = (int) (height);
        btnSetting = root.findViewById(R.id.btn_setting);
        btnDownload = root.findViewById(R.id.btn_download);
        btnMessage = root.findViewById(R.id.btn_message);
        btnOrder = root.findViewById(R.id.btn_order);
        btnShopCart = root.findViewById(R.id.btn_shopping_cart);
        // Square button size is two fifths of the bar height, so 360 px gives 144 px; btnMessage
        // keeps its layout size.
        int w = (int) (2f * height / 5f);
        btnSetting.getLayoutParams().height = w;
        btnSetting.getLayoutParams().width = w;
        btnDownload.getLayoutParams().height = w;
        btnDownload.getLayoutParams().width = w;

        btnShopCart.getLayoutParams().height = w;
        btnShopCart.getLayoutParams().width = w;

        btnOrder.getLayoutParams().height = w;
        btnOrder.getLayoutParams().width = w;
        errorContainer = root.findViewById(R.id.error_container);
        mReloadBtn = (TextView) root.findViewById(R.id.reload);

        mWebView = (com.caldevio.kada.jsbridge.JsBridgeWebView) root.findViewById(R.id.webview);
        mWebView.setBackgroundColor(getResources().getColor(R.color.main_background));
        mWebView.setWebViewClient(mWebClient);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The controller must be created and set as the default before the first page loads,
        // because the page talks to Java through the bridge object named here.
        mController = new JsBridgeController(mActivity, mWebView);
        mWebView.setEnableJsBridge(true);
        mWebView.setJs2JavaObjName("WebViewJavascriptBridge");
        mWebView.setDefaultController(mController);
        initView();
        loadData();
        return root;
    }

    /**
     * Shared error flag: cleared when a page starts and by the reload button, set by either error
     * callback, and read when a page finishes and by resumeFragment.
     */
    boolean loadError;
    /**
     * Chooses between the web view and the error panel, and sends every link the page opens to
     * RedirectActivity.
     */
    private WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // If an error callback fired during this load, the error panel replaces the web view.
            // Otherwise the web view is shown first and the error panel is hidden 50 ms later, on
            // the fragment handler.
            if (loadError) {
                mWebView.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
            }else {
                mWebView.setVisibility(View.VISIBLE);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        errorContainer.setVisibility(View.GONE);
                    }
                }, 50);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from navigating, so the home page stays loaded
            // while the target opens elsewhere.
            RedirectActivity.redirect(mActivity, url, 3);
            return true;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Failed subresources such as images or scripts are ignored; only an HTTP error on the
            // main document counts as a load error.
            if (!request.isForMainFrame()) {
                return;
            }
            loadError = true;
            // The toast is shown only when there is no network; the error panel is shown in either
            // case.
            if(!KaDaApplication.isNetworkAvailable()) {
                ToastUtil.showToast(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT);
            }
            errorContainer.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadError = true;
            if(!KaDaApplication.isNetworkAvailable()) {
                ToastUtil.showToast(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT);
            }
            errorContainer.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);

        }
    };

    /**
     * Every button first scales to 0.8 about its centre over 100 ms, and its action runs in
     * onAnimationEnd, so the animation plays before the button navigates.
     */
    void initView() {
        mReloadBtn.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {
                ViewTransformHelper.setPivotXRatio(mReloadBtn, .5f);
                ViewTransformHelper.setPivotYRatio(mReloadBtn, .5f);
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                scaleAnimator.setDuration(100).setTarget(mReloadBtn).start();
                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hiding the panel and clearing loadError before loadData resets the
                        // screen; onPageFinished then shows the web view or brings the panel back.
                        if (errorContainer != null) {
                            errorContainer.setVisibility(View.GONE);
                            loadError = false;
                        }
                        loadData();
                    }
                });
            }
        });
        btnOrder.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View view) {
                ViewTransformHelper.setPivotXRatio(btnOrder, .5f);
                ViewTransformHelper.setPivotYRatio(btnOrder, .5f);
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                scaleAnimator.setDuration(100).setTarget(btnOrder).start();

                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Logged-in users open StoreMallFragment through FragmentNavigator;
                        // everyone else goes to the login screen with a message and a deep link to
                        // the order list, using the login enter and exit animations.
                        if (AccountService.getInstance().isLoggedIn()) {
                            FragmentNavigator.open(StoreMallFragment.class, null, true);
                        } else {
                            LoginOrRegisterActivity.startActivity(getContext(), "登录以后才可以查看订单哦", "kada://openorderlist");
                            getActivity().overridePendingTransition(R.anim.login_activity_enter, R.anim.login_activity_exit);
                        }
                    }
                });
            }
        });
        btnShopCart.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Each tracked button records one UserHabitService event with an empty first
                // field, an action key and the current time, before its animation starts.
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_shoppingcartbutton_insetting", TimeUtils.getCurrentTime()));
                ViewTransformHelper.setPivotXRatio(btnShopCart, .5f);
                ViewTransformHelper.setPivotYRatio(btnShopCart, .5f);
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                scaleAnimator.setDuration(100).setTarget(btnShopCart).start();

                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The cast picks the String overload of startActivity when passing null.
                        ShopCartActivity.startActivity((String)null);
                    }
                });
            }
        });

        btnMessage.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {

                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickopencomment", TimeUtils.getCurrentTime()));

                ViewTransformHelper.setPivotXRatio(btnMessage, .5f);
                ViewTransformHelper.setPivotYRatio(btnMessage, .5f);
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                scaleAnimator.setDuration(100).setTarget(btnMessage).start();

                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Opening messages clears the badge: it is hidden and its text reset to 0
                        // before the comment page or the login screen opens.
                        if (mRedDot.getVisibility() == View.VISIBLE) {
                            mRedDot.setVisibility(View.GONE);
                            mRedDot.setText("0");
                        }
                        if (AccountService.getInstance().isLoggedIn()) {
                            // Logged in, the comment URL opens in WebViewActivity; otherwise the
                            // same URL is passed to the login screen as its target.
                            WebViewActivity.startActivity(mActivity, Constants.COMMENT_URL);
                        } else {
                            LoginOrRegisterActivity.startActivity(mActivity, "登录以后才可以查看评论哦", Constants.COMMENT_URL);
                            mActivity.overridePendingTransition(R.anim.login_activity_enter, R.anim.login_activity_exit);
                        }
                    }
                });
            }
        });

        btnSetting.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clicknewsetting", TimeUtils.getCurrentTime()));
                ViewTransformHelper.setPivotXRatio(btnSetting, .5f);
                ViewTransformHelper.setPivotYRatio(btnSetting, .5f);
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                scaleAnimator.setDuration(100).setTarget(btnSetting).start();

                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        SettingsActivity2.startActivity(mActivity);
                    }
                });
            }
        });

        btnDownload.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickopendownloaded", TimeUtils.getCurrentTime()));

                ViewTransformHelper.setPivotXRatio(btnDownload, .5f);
                ViewTransformHelper.setPivotYRatio(btnDownload, .5f);
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                scaleAnimator.setDuration(100).setTarget(btnDownload).start();

                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        DownloadQueueActivity.startActivity(mActivity);
                    }
                });
            }
        });
    }
    /**
     * Posting to the handler defers the load until after onCreateView returns, and the null check
     * covers a view destroyed in the meantime.
     */
    void loadData() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // There are three outcomes: if ResourceManager reports ready and the index
                    // file exists, that file is loaded. Otherwise the bundled raw archive is
                    // unzipped into the resource directory and the index is loaded if it now
                    // exists, and nothing is loaded if it still does not. Any exception falls back
                    // to the remote PARENT_HOME_URL.
                    if (ResourceManager.getInstance().isResourceReady() && FileUtils.fileExists(ResourceManager.getIndexPath())) {
                        mWebView.loadUrl("file:///"+ResourceManager.getIndexPath());
                    } else {
                        try {
                            // Unpack the bundled page into the resource folder
                            FileUtils.unzip(getResources().openRawResource(R.raw.mom), ResourceManager.getResourceDir() );
                            if (FileUtils.fileExists(ResourceManager.getIndexPath())) {
                                mWebView.loadUrl("file:///"+ResourceManager.getIndexPath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mWebView.loadUrl(Constants.PARENT_HOME_URL);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs only when a web view exists and the last load failed. It deletes the resource
     * directory, unpacks the bundled archive again and loads the index; if that throws, it loads
     * the remote home URL as loadData does.
     */
    public void resumeFragment() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null && loadError) {
                    try {
                        FileUtils.deleteFile(ResourceManager.getResourceDir(), true );
                        FileUtils.unzip(getResources().openRawResource(R.raw.mom), ResourceManager.getResourceDir() );
                        if (FileUtils.fileExists(ResourceManager.getIndexPath())) {
                            mWebView.loadUrl("file:///"+ResourceManager.getIndexPath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mWebView.loadUrl(Constants.PARENT_HOME_URL);
                    }
                }
            }
        });
    }

    public void pauseFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * EventBus calls this when ResourceManager posts a change; the page is reloaded from the local
     * index only if resources are ready and the file exists, and nothing happens otherwise.
     */
    public void onEvent(ResourceManager.ResourceChangedEvent e) {
        if (mWebView != null && ResourceManager.getInstance().isResourceReady() && FileUtils.fileExists(ResourceManager.getIndexPath())) {
            mWebView.loadUrl("file:///"+ResourceManager.getIndexPath());
        }
    }

    /**
     * Only positive counts update the badge, which shows the number as text; a count of zero or
     * less leaves it as it was, so only the message button hides it.
     */
    public void onEvent(SessionService.RedDotEvent e) {
        if (e.getCount() > 0) {
            mRedDot.setVisibility(View.VISIBLE);
            mRedDot.setText(""+e.getCount());
            mRedDot.postInvalidate();
        }
    }

    /**
     * The controller is destroyed here, after the web view went in onDestroyView. Unregistering
     * from EventBus at this point ends the onEvent calls that began in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mController != null) {
            mController.destroy();
        }
        EventBus.getDefault().unregister(this);
    }
}

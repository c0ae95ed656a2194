/*
 * Shows a user home page as a list: a header with avatar, nickname, gender, age, coin count and
 * login or register controls, then a row of up to four medals and a red-dot row. onCreate binds an
 * event listener, onInit builds the adapter once and loads the medal rows, and onListViewReady
 * inflates the header, wires its clicks and fills it through refreshUserInfo. Events for avatar,
 * profile, medals, login, logout and coins either update header views directly or rebuild the list
 * through refreshMedals. Changing the avatar goes through a camera-or-gallery dialog, and a
 * missing permission is requested and then finished in onRequestPermissionsResult. The coin frame
 * animation starts in onResume, onRefreshData and header setup, and stops in onPause and onHide.
 */
package com.caldevio.kada.main.ui.child;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldevio.core.service.SessionTracker;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserInfoService;
import com.caldevio.kada.AppStorage;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.coin.CoinMedalFragment;
import com.caldevio.kada.coin.event.CoinDataChangedEvent;
import com.caldevio.kada.coin.view.AutoFitTextView;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.event.LoginSuccessEvent;
import com.caldevio.kada.main.event.LogoutEvent;
import com.caldevio.kada.main.permission.PermissionHelper;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.ui.activity.BabyInfoSettingActivity;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.dialog.LoginDialog;
import com.caldevio.kada.main.ui.dialog.TakePhotoSelectDialog;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.kada.main.views.fontinator.FontTextView;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.medal.Medal;
import com.caldevio.kada.medal.MedalsChangedEvent;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.MedalRefreshEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header views are assigned only in onListViewReady, so every method that can run earlier checks
 * them for null before use.
 */
public class UserHomeFragment2 extends DataListFragment2 {
    TextView registerText;
    View loginButton;
    View btnLoginUserHome;
    RoundedImageView avatarView;
    FontTextView ageView;
    ImageView genderView;
    FontTextView nicknameView;
    View nicknameContainer;
    /**
     * Target file for a camera photo, under the app data directory; onRequestPermissionsResult
     * rebuilds the same path inline instead of reading this field.
     */
    protected String headImagePath = AppStorage.getDataDir() + File.separator + "headImage";
    private ImageView coinView;
    private View loginCoinView;
    private AutoFitTextView coinAmountText;
    /**
     * Read in onInit and copied into a RedDotModel by refreshMedals, so a later change shows only
     * after refreshMedals runs again.
     */
    boolean hasRedDot;

    /**
     * Taken from the coin view's background in onListViewReady and null before that, which is why
     * each lifecycle method guards it.
     */
    AnimationDrawable coinAnimation;
    MultiTypeAdapter adapter;

    /**
     * refreshUserInfo and the login event show one of these two containers and set the other to
     * INVISIBLE, so both keep their layout space.
     */
    private View normalContainer;
    private View loginContainer;
    // 请求码
    static final int REQUEST_CAMERA = 1;
    /**
     * Both codes go to PermissionHelper and are matched again in onRequestPermissionsResult, so
     * they must stay distinct.
     */
    static final int REQUEST_STORAGE = 2;
    /**
     * Arguments are attached only when non-null; with none, onInit sets hasRedDot to false.
     */
    public static UserHomeFragment2 newInstance(Bundle args) {
        UserHomeFragment2 main = new UserHomeFragment2();
        if(args != null){
            main.setArguments(args);
        }
        return main;
    }

    /**
     * The three values are passed straight to DataListFragment2; this fragment builds its own
     * adapter and data in onInit.
     */
    public UserHomeFragment2() {
        super(0, "", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is bound in onCreate, before any header view exists, so its handlers
        // null-check the views they touch.
        EventCenter.bind(this, eventListener).register();
    }
    public Uri photoUri;
    @Override
    protected void onInit(Bundle savedInstanceState) {
        // Once the adapter exists this setup is skipped, so it runs only on the first call.
        if (adapter == null) {
            super.onInit(savedInstanceState);
            // The "isStoryTabHasRedDot" argument decides the flag handed to the red-dot row;
            // getBoolean gives false when the key is absent.
            if (getArguments() != null) {
                hasRedDot = getArguments().getBoolean("isStoryTabHasRedDot");
            }else{
                hasRedDot = false;
            }

            // The adapter is created and bound first, then refreshMedals builds the medal and
            // red-dot models and passes them to setData.
            initAdapter();
            refreshMedals();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Here the coin count is shown only when the user is logged in and an account exists;
        // every other case shows "0".
        if (coinAmountText != null) {
            if (UserInfoService.getInstance().isLogin()) {
                if (SessionTracker.getInstance().getAccount() != null) {
                    coinAmountText.setText(String.valueOf(SessionTracker.getInstance().getAccount().getCoin()));
                }else{
                    coinAmountText.setText("0");
                }
            }else{
                coinAmountText.setText("0");
            }
        }

        if (coinAnimation != null) {
            coinAnimation.start();
        }
        // Re-reading the login state on each resume makes a login or profile edit done on another
        // screen show when the user returns.
        refreshUserInfo();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (coinAnimation != null) {
            coinAnimation.stop();
        }
    }

    @Override
    protected void onRefreshData(){

        // Unlike onResume, this shows the account's coins whenever an account exists, without
        // checking the login flag.
        if (coinAmountText != null) {

            if (SessionTracker.getInstance().getAccount() != null) {
                coinAmountText.setText(String.valueOf(SessionTracker.getInstance().getAccount().getCoin()));
            }else{
                coinAmountText.setText("0");
            }

        }

        if (coinAnimation != null) {
            coinAnimation.start();
        }
        // Posting to the list view runs refreshUserInfo on the UI thread after a delay of 100 ms
        // instead of inside this call.
        getListView().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshUserInfo();
            }
        },100);
    }
    @Override
    protected void onHide() {
        // Stops the coin animation when the page is hidden, the same as onPause, and onResume or
        // onRefreshData starts it again.
        super.onHide();
        if (coinAnimation != null) {
            coinAnimation.stop();
        }
    }

    @Override
    protected void onListViewReady(ListView listView) {
        // Because no parent is passed to inflate, the layout params on the header's root element
        // are not applied, and the ListView gives the header its own.
        View header = LayoutInflater.from(getHostActivity()).inflate(R.layout.view_holder_child_header, null);
        listView.addHeaderView(header);
        coinView = (ImageView) header.findViewById(R.id.coin);
        loginCoinView = header.findViewById(R.id.ll_login_coin);
        coinAmountText = (AutoFitTextView) header.findViewById(R.id.tv_login_amount);

        normalContainer= header.findViewById(R.id.normal_container);
        loginContainer = header.findViewById(R.id.login_container);
        // The cast below works only while coin_anim is a frame animation drawable; any other
        // drawable type throws ClassCastException here.
        coinView.setBackgroundResource(R.drawable.coin_anim);
        coinAnimation = (AnimationDrawable) coinView.getBackground();
        coinAnimation.start();
        if (SessionTracker.getInstance().getAccount() != null) {
            coinAmountText.setText(String.valueOf(SessionTracker.getInstance().getAccount().getCoin()));
        }else{
            coinAmountText.setText("0");
        }
        loginCoinView.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit( "", "user_home_page_gold_coin", SessionUtils.getSessionId()));
                if (UserInfoService.getInstance().isLogin()) {
                    FragmentNavigator.navigate(CoinMedalFragment.class, null);
                } else {
                    LoginOrRegisterActivity.start(getHostActivity(), "登录才可以查看咔哒币哦", "kada://opencoinhome");
                }
            }
        });
        // This button and the login button below both open the login screen and differ only in the
        // habit name they record.
        btnLoginUserHome = header.findViewById(R.id.btn_login_user_home);
        btnLoginUserHome.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "user_home_page_login", SessionUtils.getSessionId()));
                LoginOrRegisterActivity.start(getHostActivity());
            }
        });
        loginButton = header.findViewById(R.id.login);
        loginButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit( "", "my_login_btn_new", SessionUtils.getSessionId()));
                LoginOrRegisterActivity.start(getHostActivity());
            }
        });
        registerText = (TextView) header.findViewById(R.id.btn_register);
        registerText.setText(createRegisterText());
        // Without LinkMovementMethod, taps on the ClickableSpan built by createRegisterText would
        // not reach it.
        registerText.setMovementMethod(LinkMovementMethod.getInstance());
        avatarView = (RoundedImageView) header.findViewById(R.id.avatar);
        // Logged-in users get a photo-source dialog; logged-out users get a LoginDialog built with
        // 2, as the nickname click uses 3.
        avatarView.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit(UserInfoService.getInstance().isLogin() ? "1" : "0", "user_home_page_portrait", SessionUtils.getSessionId()));
                if (UserInfoService.getInstance().isLogin()) {
                    TakePhotoSelectDialog takePhotoSelectDialog;
                    takePhotoSelectDialog = new TakePhotoSelectDialog(getActivity());
                    takePhotoSelectDialog.setOnSelectListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choice 0 takes a camera photo and any other choice picks from
                            // storage; if the needed permission is missing it is requested
                            // instead, and onRequestPermissionsResult repeats the action once it
                            // is granted.
                            if (which == 0) {
                                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickheadcarmera", SessionUtils.getSessionId()));
                                if (ContextCompat.checkSelfPermission(getHostActivity(),
                                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    PermissionHelper.getInstance().requestPermission(UserHomeFragment2.this, REQUEST_CAMERA);
                                } else {
                                    // The Uri returned for the new photo is kept in photoUri,
                                    // which getPhotoUri exposes.
                                    photoUri = FileUtils.takePhoto(getActivity(), headImagePath);
                                }
                            } else {
                                if (ContextCompat.checkSelfPermission(getHostActivity(),
                                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    PermissionHelper.getInstance().requestPermission(UserHomeFragment2.this, REQUEST_STORAGE);
                                } else {
                                    FileUtils.pickImage(getActivity());
                                }
                            }
                            // The dialog closes after either choice, whether the action started or
                            // a permission was requested.
                            takePhotoSelectDialog.dismiss();

                        }
                    });
                    takePhotoSelectDialog.show();
                } else {
                    LoginDialog loginDialog = new LoginDialog(getHostActivity(), 2);
                    loginDialog.show();
                }

            }
        });

        ageView = (FontTextView) header.findViewById(R.id.age);
        genderView = (ImageView) header.findViewById(R.id.gender);
        nicknameView = (FontTextView) header.findViewById(R.id.nickname);
        nicknameContainer = header.findViewById(R.id.nickname_container);

        // Logged-in users open baby info settings; otherwise a LoginDialog opens with 3.
        nicknameContainer.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit(UserInfoService.getInstance().isLogin() ? "1" : "0", "user_home_page_edit_name", SessionUtils.getSessionId()));
                if (UserInfoService.getInstance().isLogin()) {
                    BabyInfoSettingActivity.start(getActivity());
                } else {
                    LoginDialog loginDialog = new LoginDialog(getHostActivity(), 3);
                    loginDialog.show();
                }
            }
        });
        // Called last, after every header field is assigned, so the container choice and the
        // profile values fill the fresh views.
        refreshUserInfo();
    }

    /**
     * View type keys 1 and 2 must match the types given in refreshMedals, to
     * MedalListHolder.Model(1) and BaseModelVO(..., 2).
     */
    void initAdapter() {
        Map mapping = new HashMap<>();
        mapping.put(1, MedalListHolder.class);
        mapping.put(2, RedDotHolder.class);
        adapter = new MultiTypeAdapter(this, mapping);

        bindAdapter(adapter);
        setDividerHeight(DensityUtils.dipToPx(50.0F));
        setDividerColor(0xffffffff);
    }

    /**
     * Keeps at most the first four medals: with 6 medals, indices 0 to 3 are copied; with 2, both
     * are. A null medal list leaves out the medal row, and only the red-dot row is set.
     */
    void refreshMedals() {
        List<Medal> medals = MedalManager.getInstance().getMedals();
        List<BaseModel> models = new ArrayList<>();
        if (medals != null) {
            // Copying into a new list means the model does not hold a subList view backed by the
            // manager's list.
            List<Medal> medals1 = new ArrayList<>();
            if(medals.size() >= 4) {
                medals1.addAll(medals.subList(0, 4));
            } else {
                medals1.addAll(medals);
            }
            MedalListHolder.Model medalListModel = new MedalListHolder.Model(1);
            medalListModel.setMedals(medals1);
            models.add(medalListModel);
        }
        models.add(new BaseModelVO(new RedDotModel(hasRedDot), 2));
        setData(models);
    }

    /**
     * Handlers for the events this fragment receives; the avatar handlers show the service's
     * bitmap, or the camera drawable when there is none.
     */
    EventListener eventListener = new EventListener() {
        public void onEvent(UserInfoService.AvatarChangedEvent event) {
            if (avatarView != null) {
                Bitmap bitmap = UserInfoService.getInstance().getAvatarBitmap();
                if (bitmap != null) {
                    avatarView.setImageBitmap(bitmap);
                } else {
                    avatarView.setImageResource(R.drawable.cemara);
                }
            }
        }

        public void onEvent(UserInfoService.AvatarSetEvent event) {
            if (avatarView != null) {
                Bitmap bitmap = UserInfoService.getInstance().getAvatarBitmap();
                if (bitmap != null) {
                    avatarView.setImageBitmap(bitmap);
                } else {
                    avatarView.setImageResource(R.drawable.cemara);
                }
            }
        }

        // Passing the service values directly; each setter falls back to the service again if a
        // value is empty.
        public void onEvent(UserInfoService.ProfileChangedEvent event) {
            setAge(UserInfoService.getInstance().getBirthday());
            setGender(UserInfoService.getInstance().getGender());
            setNickname(UserInfoService.getInstance().getNickname());
        }

        public void onEvent(MedalsChangedEvent e) {
            refreshMedals();
        }

        public void onEvent(MedalRefreshEvent e) {
            refreshMedals();
        }
        // After login the medal rows are rebuilt, the profile container is shown, and the header
        // login button is hidden.
        public void onEventMainThread(LoginSuccessEvent e) {
            refreshMedals();
            if (loginContainer != null && normalContainer != null) {
                loginContainer.setVisibility(View.INVISIBLE);
                normalContainer.setVisibility(View.VISIBLE);
            }
            if (btnLoginUserHome != null) {
                btnLoginUserHome.setVisibility(View.GONE);
            }
        }
        // Logout only clears the coin, age and nickname text; the container swap happens on the
        // next refreshUserInfo call.
        public void onEventMainThread(LogoutEvent e){
            if (coinAmountText != null) {
                coinAmountText.setText("0");
            }
            if (ageView != null) {
                ageView.setText("");
            }
            if (nicknameView != null) {
                nicknameView.setText("");
            }
        }
        // Updates the coin text when an account exists and leaves the old value when it does not.
        public void onEventMainThread(CoinDataChangedEvent e) {
            if (SessionTracker.getInstance().getAccount() != null) {
                coinAmountText.setText(String.valueOf(SessionTracker.getInstance().getAccount().getCoin()));
            }
        }
    };

    /**
     * The login container shows only when the user is logged out and has no saved nickname; a
     * logged-out user with a saved nickname still sees the profile, plus the header login button.
     */
    void refreshUserInfo(){
        if (loginContainer != null && normalContainer!= null){
            if(!UserInfoService.getInstance().isLogin() && TextUtils.isEmpty(UserInfoService.getInstance().getNickname())) {
                loginContainer.setVisibility(View.VISIBLE);
                normalContainer.setVisibility(View.INVISIBLE);
            }else{
                loginContainer.setVisibility(View.INVISIBLE);
                normalContainer.setVisibility(View.VISIBLE);

                if (avatarView != null) {
                    Bitmap bitmap = UserInfoService.getInstance().getAvatarBitmap();
                    if (bitmap != null) {
                        avatarView.setImageBitmap(bitmap);
                    } else {
                        avatarView.setImageResource(R.drawable.cemara);
                    }
                }
                // Null arguments make each setter read its value from UserInfoService.
                setNickname(null);
                setGender(null);
                setAge(null);

                if (btnLoginUserHome != null) {
                    if (!UserInfoService.getInstance().isLogin()) {
                        btnLoginUserHome.setVisibility(View.VISIBLE);
                    } else {
                        btnLoginUserHome.setVisibility(View.GONE);
                    }
                }
            }
        }

    }
    /**
     * An argument that is non-blank after trimming wins; otherwise the saved nickname is used; if
     * that is also blank, the text is cleared and a hint is shown.
     */
    void setNickname(String nickname) {
        if(nicknameView != null) {
            if(nickname != null && nickname.trim().length() > 0) {
                nicknameView.setText(nickname.trim());
            } else {
                String nicknameSaved = UserInfoService.getInstance().getNickname();
                if(nicknameSaved != null && nicknameSaved.trim().length() > 0) {
                    nicknameView.setText(nicknameSaved.trim());
                    nicknameView.setHint("");
                } else {
                    nicknameView.setText("");
                    nicknameView.setHint("点我为您精确推荐");
                }

            }
            nicknameView.postInvalidate();
        }
    }
    /**
     * "f" and "m", in either case, pick the girl or boy icon; any other value, or a blank one,
     * hides the icon but keeps its space. A value with spaces such as "f " passes the blank check
     * but matches neither letter, so it is hidden too.
     */
    void setGender(String gender) {
        if(genderView != null) {
            if(gender == null || gender.length() <= 0) {
                gender = UserInfoService.getInstance().getGender();
            }
            if(gender != null && gender.trim().length() > 0) {
                genderView.setVisibility(View.VISIBLE);
                if(gender.equalsIgnoreCase("f")) {
                    genderView.setImageResource(R.drawable.girl);
                } else if(gender.equalsIgnoreCase("m")) {
                    genderView.setImageResource(R.drawable.boy);
                } else {
                    genderView.setVisibility(View.INVISIBLE);
                }
            } else {
                genderView.setVisibility(View.INVISIBLE);
            }
            genderView.postInvalidate();
        }
    }

    /**
     * Expects a birthday of three '-' separated numbers in year, month, day order; an argument not
     * in that shape is replaced by the service's birthday, and if that fails too the view is
     * hidden. A part that is not a number makes Integer.parseInt throw.
     */
    void setAge(String birthday) {
        if(ageView != null) {
            if (birthday == null || birthday.length() <= 0 || birthday.split("-").length != 3) {
                birthday = UserInfoService.getInstance().getBirthday();
            }
            if(birthday != null && birthday.length() > 0 && birthday.split("-").length == 3) {
                String[] array = birthday.split("-");
                Calendar calendar = Calendar.getInstance();
                int birthYear = Integer.parseInt(array[0]);
                int birthMonth = Integer.parseInt(array[1]);
                int birthDay = Integer.parseInt(array[2]);
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH) + 1;
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Age starts one below the year difference and gains one once the birthday has
                // passed this year. Example: birth month 6, day 10, six years ago, today month 6,
                // day 9 gives 6 - 1 = 5; on day 10 it gives 6.
                int age = currentYear - birthYear - 1;
                if(birthMonth < currentMonth) {
                    age = age + 1;
                } else if(birthMonth == currentMonth && birthDay <= currentDay ) {
                    age = age + 1;
                }
                // A birthday in the future would give a negative age, so it is clamped to 0.
                age = age < 0 ? 0 : age;
                ageView.setText(age+ "岁");
                ageView.setVisibility(View.VISIBLE);
            } else {
                ageView.setVisibility(View.GONE);
            }
            ageView.postInvalidate();
        }
    }

    /**
     * The string has 14 characters, and the range 12 to 14 covers its last two, so a new text
     * needs new span indices. Those two get a click, a 1.2x size and opaque yellow; the click
     * opens LoginOrRegisterActivity with empty strings and true.
     */
    private SpannableString createRegisterText() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginOrRegisterActivity.start(getHostActivity(), "", "", true);
            }
        };
        SpannableString text = new SpannableString("如果你还没有账号，点这里注册");
        LinkSpan span = new LinkSpan(listener);
        text.setSpan(span, 12, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2F);
        text.setSpan(sizeSpan, 12, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffffff00);
        text.setSpan(colorSpan, 12, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * A ClickableSpan that passes its clicks to a View.OnClickListener, so the register text can
     * reuse an ordinary listener.
     */
    class LinkSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public LinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }


    /**
     * Model behind the red-dot row, made from hasRedDot in refreshMedals; as an inner class, each
     * instance keeps a reference to this fragment.
     */
    public class RedDotModel extends BaseModel {
        boolean hasRedDot;

        public RedDotModel(boolean hasRedDot) {
            this.hasRedDot = hasRedDot;
        }

        public boolean isHasRedDot() {
            return hasRedDot;
        }

        public void setHasRedDot(boolean hasRedDot) {
            this.hasRedDot = hasRedDot;
        }

    }


    /**
     * Returns the Uri recorded when a camera photo was started, or null if none has been started.
     */
    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; when it is granted, the same camera or gallery
        // action that asked for the permission runs again.
        if( requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
            photoUri = FileUtils.takePhoto(getHostActivity(), AppStorage.getDataDir() + File.separator
                    + "headImage");
        }
        if(requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FileUtils.pickImage(getActivity());
        }
    }
}

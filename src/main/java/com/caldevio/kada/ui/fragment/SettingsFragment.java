/*
 * Settings screen that edits the usage-time limit and the no-wifi download preference, shows and
 * clears the cache, and opens share, feedback and about screens. Over it sits a check that hides
 * one part of the stored birthday and asks the user to type it. onCreateView sizes the main layout
 * to the screen height, wires the controls, reads isVisible from the arguments and only then
 * builds the overlay. That order matters because initDialogViews uses isVisible and setDialog
 * needs the arrays initDialogViews fills. Time-limit values are read from Settings when the view
 * is created and written back in onPause.
 */
package com.caldevio.kada.ui.fragment;

import com.caldevio.kada.main.ui.fragment.BaseFragment;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldevio.KaDaApplication;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.animator.ShakeAnimation;
import com.caldevio.kada.mediaserver.MediaServer2;
import com.caldevio.kada.settings.Settings;
import com.caldevio.kada.ui.activity.AboutActivity;
import com.caldevio.kada.ui.activity.FeedbackActivity;
import com.caldevio.kada.ui.activity.TabActivity;
import com.caldevio.kada.ui.dialog.ClearCacheDialog;
import com.caldevio.kada.ui.tabfragment.SettingActivityFragment;
import com.caldevio.kada.main.views.RangeBar;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.TimeUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Random;

public class SettingsFragment extends BaseFragment {

    private FrameLayout mLayout;
    private TextView mCachesize;
    /**
     * Static so setmCheckBox can reach it without an instance; onDestroyView releases it.
     */
    private static CheckBox mCheckBox;
    private RangeBar mSeekBar;
    private Button mShare;
    private Button mFeedbak;
    private Button mClearCache;
    private Button mAbout;
    private ClearCacheDialog mClearCacheDialog;

    private EditText et_year1;
    private EditText et_year2;
    private EditText et_year3;
    private EditText et_year4;
    private EditText et_month1;
    private TextView tv_year1;
    private TextView tv_year2;
    private TextView tv_year3;
    private TextView tv_year4;
    private TextView tv_month1;
    private TextView tv_forget;
    private ImageView confirm;
    private ImageView close;
    private EditText show_et;
    /**
     * Full stored birthday, read in setDialog; it must hold at least six characters, since
     * setDialog reads indexes 0 to 5.
     */
    private String birthday ;                //历史记录
    /**
     * The part the user must type: one character at the randomly chosen index, or the two month
     * characters when that index is 4.
     */
    private String birthday_hide ;  //保留值
    FrameLayout dialogLayout;
    /**
     * eds and tvs are parallel arrays: slot i holds the input and the label for the same birthday
     * position, and the last slot covers the two-digit month.
     */
    EditText[] eds;
    TextView[] tvs;

    /**
     * Decides whether the overlay starts visible; onCreateView overwrites it from the arguments
     * before the overlay is built.
     */
    boolean isVisible;

    SettingsFragmentListener listener;

    public static SettingsFragment newInstance(Bundle bundle){
        SettingsFragment fragment = new SettingsFragment();
        if(bundle != null)
            fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(SettingsFragmentListener listener){
        this.listener  = listener;
    }

    @Override
    public void setIsVisible(boolean isV){

        this.isVisible = isV;
    }

    /**
     * Does nothing while mCheckBox is null, as it is before any view is created and after
     * onDestroyView releases it.
     */
    public static void setmCheckBox(boolean  b){
        if(mCheckBox != null) {
            mCheckBox.setChecked(b);
            mCheckBox.invalidate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int height = windowManager.getDefaultDisplay().getHeight();
        mLayout = (FrameLayout) rootView.findViewById(R.id.main_layout);
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mLayout.getLayoutParams(); //取控件当前的布局参数
        linearParams.height = height;// 控件的高强制设成屏幕高度
        mLayout.setLayoutParams(linearParams);
        initViews(rootView);
        isVisible = getArguments().getBoolean("isVisible",false);
        initDialogViews(rootView);
        setDialog();
        return rootView;
    }

    void initViews(View rootView){
        View back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new KaDaApplication.OnClickWithSound() {
                                    @Override
                                    public void onClickWithSound(View v) {
                                        // The button shows a selected state during a 1.1 scale
                                        // pulse of 100 ms. When the animation ends, it clears that
                                        // state, records the click, and asks a TabActivity host to
                                        // switch content.
                                        back.setSelected(true);
                                        ScaleAnimator scaleAnimator = new ScaleAnimator(1.1F);
                                        scaleAnimator.setTarget(back).setDuration(100).animate();
                                        scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(android.animation.Animator animation) {
                                                super.onAnimationEnd(animation);
                                                back.setSelected(false);
                                                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickinputbirthdayhomebutton", com.caldevio.utils.TimeUtil.currentTime()));

                                                if (getActivity() != null && getActivity() instanceof TabActivity) {
                                                    ((TabActivity) getActivity()).switchContent();
                                                }
                                            }
                                        });
                                    }
                                }
        );
        // 预设时间
        mCheckBox = (CheckBox) rootView.findViewById(R.id.cb_settime);
        // Mirrors the checkbox state into the range bar. mSeekBar is assigned below, before
        // setChecked fires this listener; moving the restore above that lookup would make the
        // listener hit a null range bar.
        mCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSeekBar.setChecked(isChecked);
                mSeekBar.invalidate();
            }
        });
        mSeekBar = (RangeBar) rootView.findViewById(R.id.rangebar);

        // Restores the stored limit settings; onPause writes the current values back.
        mCheckBox.setChecked(Settings.getInstance().isNoLimitUsing());
        mSeekBar.setTime(Settings.getInstance().getUsingDuration());


        // 缓存大小
        mCachesize = (TextView) rootView.findViewById((R.id.cachesize));
        getCacheSize();
        // 分享
        SettingActivityFragment.mController.getConfig().removePlatform( SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
        // Two platforms have just been dropped from the shared controller's config, so the share
        // panel opened here leaves them out.
        mShare = (Button) rootView.findViewById(R.id.share);
        mShare.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View v) {
                SettingActivityFragment.mController.openShare(getActivity(), false);
            }
        });
        // 反馈
        mFeedbak = (Button) rootView.findViewById(R.id.feedback);
        mFeedbak.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View v) {
                // 反馈界面绑定activity
                FeedbackActivity.startActivity(getActivity());

            }
        });
        // 清理缓存
        mClearCache = (Button) rootView.findViewById(R.id.clear_cache);
        mClearCache.setOnClickListener(new KaDaApplication.OnClickWithSound() {   // 清理缓存监听
            @Override
            public void onClickWithSound(View v) {
                // The dialog is created once and reused. Deletion runs on a separate thread, and
                // the result is posted with a further three-second delay that dismisses the
                // dialog, recomputes the size label and shows a toast. The toast checks
                // getActivity because the fragment may be detached by then.
                if (mClearCacheDialog == null)
                    mClearCacheDialog = new ClearCacheDialog(getActivity());
                mClearCacheDialog
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                // Returning false passes every key, back included, on to the
                                // dialog's default handling.
                                return false;
                            }
                        });
                mClearCacheDialog.show();
                new Thread() {
                    public void run() {
                        super.run();
                        FileUtils.deleteFolderFile(KaDaApplication.getImageCachePath(), false);
                        FileUtils.deleteFolderFile(KaDaApplication.getBooksCachePath(), false);
                        FileUtils.deleteFolderFile(KaDaApplication.getTmpCachePath(), false);
                        FileUtils.deleteFolderFile(MediaServer2.getRootPath(), false);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mClearCacheDialog != null) {
                                    mClearCacheDialog.dismiss();
                                }
                                getCacheSize();
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "清理缓存成功",
                                            Toast.LENGTH_SHORT).show();
                            }
                        }, 3000);

                    }

                }.start();

            }
        });

        // 关于我们
        mAbout = (Button) rootView.findViewById(R.id.about);
        mAbout.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View v) {
                AboutActivity.startActivity(getActivity(), KaDaApplication.APP_VERSION);
            }
        });


        CheckBox downloadBtn = (CheckBox) rootView.findViewById(R.id.download_when_no_wifi);
        // The listener is set before the initial setChecked, so restoring the stored value also
        // writes that same value back and refreshes the cache.
        downloadBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.getInstance().setDownloadWhenNoWifi(isChecked);
                Settings.getInstance().refreshToCache();
            }
        });
        downloadBtn.setChecked(Settings.getInstance().isDownloadWhenNoWifi());

    }

    void initDialogViews(View rootView){
        dialogLayout = (FrameLayout) rootView.findViewById(R.id.dialog_layout);
        dialogLayout.setVisibility(isVisible? View.VISIBLE:View.GONE);
        // Tapping the overlay background clears focus from the active input and hides the
        // keyboard.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_et.clearFocus();
                hideKeyBoard();
            }
        });
        et_year1 = (EditText) rootView.findViewById(R.id.year1);
        et_year2 = (EditText) rootView.findViewById(R.id.year2);
        et_year3 = (EditText) rootView.findViewById(R.id.year3);
        et_year4 = (EditText) rootView.findViewById(R.id.year4);
        et_month1 = (EditText) rootView.findViewById(R.id.month1);
        tv_year1 = (TextView) rootView.findViewById(R.id.tv_year1);
        tv_year2 = (TextView) rootView.findViewById(R.id.tv_year2);
        tv_year3 = (TextView) rootView.findViewById(R.id.tv_year3);
        tv_year4 = (TextView) rootView.findViewById(R.id.tv_year4);
        tv_month1 = (TextView) rootView.findViewById(R.id.tv_month1);
        tv_forget = (TextView) rootView.findViewById(R.id.tv_forget);
        confirm = (ImageView) rootView.findViewById(R.id.iv_confirm);
        close = (ImageView) rootView.findViewById(R.id.iv_close);
        eds = new EditText[]{et_year1,et_year2,et_year3,et_year4,et_month1};
        tvs = new TextView[]{tv_year1,tv_year2,tv_year3,tv_year4,tv_month1};
        tv_forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_forget.getPaint().setAntiAlias(true);// 抗锯齿
        tv_forget.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View v) {
                // This path hides the keyboard and clears every input. It then replaces a
                // TabActivity host's content with a new SettingActivityFragment whose flag is set
                // to 0.
                hideSoftKeyboard(show_et);
                tv_forget.setInputType(InputType.TYPE_NULL);

                clearEditText();
                SettingActivityFragment mSettingsScreen = SettingActivityFragment.newInstance(null);
                mSettingsScreen.setMflag(0);
                if(getActivity() instanceof TabActivity)
                    ((TabActivity)getActivity()).replaceContent(mSettingsScreen);
            }
        });

        confirm.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "inputbirthday", com.caldevio.utils.TimeUtil.currentTime()));

                // The typed value is compared with birthday_hide, and a single digit is
                // zero-padded when the hidden part is the month, so "3" matches "03". A match
                // clears the inputs and hides the overlay; a miss shakes the field and empties it
                // for another try.
                String month = show_et.getText().toString();
                if (birthday_hide.length() == 2 && month.length() != 2) {
                    month = "0" + show_et.getText().toString();
                }
                if (birthday_hide != null && show_et.getText().toString() != null
                        && birthday_hide.equals(month)) {
                    hideSoftKeyboard(show_et);
                    show_et.setText("");
                    clearEditText();

                    dialogLayout.setVisibility(View.GONE);

                } else {
                    ShakeAnimation.play(getActivity(), show_et);
                    show_et.setText("");
                }
            }
        });
    }

    /**
     * Each branch checks dialogLayout, so calls made before initDialogViews has run change
     * nothing.
     */
    public void setDialogLayoutVisible(boolean visibility){
        if(visibility && dialogLayout != null){
            dialogLayout.setVisibility(View.VISIBLE);
        }
        if(!visibility && dialogLayout != null){
            dialogLayout.setVisibility(View.GONE);
        }
        if (dialogLayout != null)
            dialogLayout.invalidate();
    }

    /**
     * Picks a random index from 0 to 4: indexes 0 to 3 hide one year character, and 4 hides the
     * two month characters. For birthday "20150307", index 2 hides "1" and index 4 hides "03".
     * Only the chosen slot shows its input; every other slot shows its label instead.
     */
    void setDialog(){
        int mflag = new Random().nextInt(5);

        birthday = Settings.getInstance().getBirthday();

        birthday_hide = mflag != 4 ? birthday.substring(mflag, mflag + 1)
                : birthday.substring(mflag, mflag + 2);
        for (int i = 0; i < eds.length; i++) {
            if (i == mflag) {
                show_et = eds[i];
                tvs[i].setVisibility(View.INVISIBLE);

            } else {
                eds[i].setVisibility(View.INVISIBLE);
                tvs[i].setVisibility(View.VISIBLE);
            }
        }
        // Labels receive birthday characters 0 to 3, and characters 4 to 5 for the last slot; the
        // label behind the active input is filled too but stays invisible.
        for (int i = 0; i < tvs.length; i++) {
            int end = i + 1;
            if (i == tvs.length - 1)
                end = i + 2;
            tvs[i].setText(birthday.substring(i, end));
        }

        show_et.setVisibility(View.VISIBLE);
    }

    private void clearEditText() {
        for (int i = 0; i < eds.length; i++) {
            eds[i].setText("");
        }
    }

    /**
     * Persists the checkbox and range-bar values every time the fragment pauses, and marks
     * first-time setup as done.
     */
    @Override
    public void onPause() {
        super.onPause();
        Settings.getInstance().setNoLimitUsing(mCheckBox.isChecked());
        Settings.getInstance().setUsingDuration(mSeekBar.getTime());
        Settings.getInstance().setIsFirstSetting(false);
        Settings.getInstance().refreshToCache();
    }

    @Override
    public void onDestroyView() {
        // Clears the static reference only while it still points at this view's checkbox, so a
        // checkbox belonging to a newer instance is left in place.
        if (mCheckBox != null && getView() != null
                && mCheckBox == getView().findViewById(R.id.cb_settime)) {
            mCheckBox = null;
        }
        super.onDestroyView();
    }

    /**
     * Sums the four folders that the clear-cache action empties and shows the formatted total. Any
     * exception is printed, and the label keeps its previous text.
     */
    public void getCacheSize(){
        try
        {
            Long filesize = FileUtils.getFolderSize(KaDaApplication.getImageCachePath())
                    + FileUtils.getFolderSize(KaDaApplication.getBooksCachePath())
                    + FileUtils.getFolderSize(KaDaApplication.getTmpCachePath()) + FileUtils.getFolderSize(MediaServer2.getRootPath());
            mCachesize.setText(FileUtils.getFormatSize(filesize));
            mCachesize.invalidate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
  
}

/*
 * Shows the user's profile screen: avatar, nickname, a row of recent reading-history covers, a row
 * of granted medals, and a line of reading statistics. onCreate builds the views and wires their
 * listeners, loads each section from UserService, BookService and HonorService, and then registers
 * with EventBus so the onEvent handlers reload the matching section whenever those services post
 * updates. An avatar change runs through a camera or gallery pick, then a crop step, then a
 * compress-and-upload step. onActivityResult links these steps through the shared mPictureUri and
 * mImageDir fields. The two static adapters size each grid cell to a third of the usable screen
 * width.
 */
package com.caldevio.kada.ui.activity;

import com.caldevio.kada.main.ui.activity.BaseActivity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.caldevio.KaDaApplication;
import com.caldevio.core.db.generator.Medal;
import com.caldevio.core.db.generator.ReadingHistory;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.HonorService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.main.views.fontinator.FontTextView;
import com.caldevio.kada.playback.PlaybackActivity;
import com.caldevio.kada.settings.Settings;
import com.caldevio.kada.ui.adapter.MyBaseAdapter;
import com.caldevio.kada.ui.dialog.DeleteBookDialog;
import com.caldevio.kada.ui.dialog.LoginDialog;
import com.caldevio.kada.ui.dialog.MedalDialog;
import com.caldevio.kada.ui.dialog.TakePhotoSelectDialog;
import com.caldevio.kada.ui.viewholder.BaseViewHolder;
import com.caldevio.kada.main.views.HonorImageView;
import com.caldevio.kada.main.views.RoundedDrawable;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.kada.main.views.UrlImageView;
import com.caldevio.utils.BitmapUtils;
import com.caldevio.utils.CameraUtils;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.NetworkUtils;
import com.caldevio.utils.ScreenUtil;
import com.caldevio.utils.TimeUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 个人中心界面
 */


public class UserHomeActivity extends BaseActivity {

    /**
     * Path of the capture target: a jpg with a random UUID name inside mImageDir, rebuilt on every
     * camera choice.
     */
    protected String mImageFile;
    /**
     * Carries the image between steps. It is set before a camera capture, replaced by the crop
     * result for a gallery pick, and cleared in the upload step.
     */
    protected Uri mPictureUri;
    protected String mPicturePath;
    /**
     * Assigned at the end of onCreate. The capture branch and both fallbacks in onActivityResult
     * read it, so they rely on onCreate having run.
     */
    protected String mImageDir;

    RoundedImageView avatarView;
    FontTextView nickName;

    GridView mHistoryListView;
    GridView mMedalListView;

    ReadingHistoryAdapter mHistoryAdapter;
    MedalsAdapter mMedalsAdapter;

    private LoginDialog mLoginDialog;
    private TakePhotoSelectDialog mSelectorDialog;
    private MedalDialog mMedalDialog;

    /**
     * While either flag is set, taps on both grids are ignored. Each flag is set when its press
     * animation starts and cleared when that animation ends, so only one cover or medal action
     * runs at a time.
     */
    private boolean historyIsClick;
    private boolean medalIsClick;

    /**
     * Static launcher. The intent carries no extras, because onCreate loads everything it shows
     * from the services.
     */
    public static final  void startActivity(Context context)
    {
        Intent intent = new Intent(context, UserHomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_home);
        // initViews must run before the reload calls below, because they write into
        // mHistoryAdapter and mMedalsAdapter, which initViews creates.
        initViews();

        reloadUserData();
        reloadReadingHistoryData();
        reloadMedalData();

        // Registering after the first loads means any event posted from here on reaches the
        // onEvent methods below. onDestroy unregisters, so the two calls pair up across the
        // activity's lifetime.
        EventBus.getDefault().register(this);
        // Only the click listeners and onActivityResult use this folder, and both run after
        // onCreate returns.
        mImageDir= KaDaApplication.getTmpCachePath() + File.separator + "headImage";
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onDestroy()
    {
        // The inherited handler is released and nulled, so a second pass through onDestroy skips
        // this step.
        if ( mHandler != null )
        {
            mHandler.destroy();
            mHandler = null;
        }

        // Unregistering stops EventBus from delivering reload events to an activity that is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would leak its window, so the
        // photo selector is dismissed if it was ever created.
        if(mSelectorDialog != null){
            mSelectorDialog.dismiss();
        }
    }

    protected void initViews() {
        View backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View settingBtn = findViewById(R.id.settings);

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first visit to the settings and later visits are tracked under different
                // event names.
                if (Settings.getInstance().getIsFirstSetting()) {
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "firstintoparentcenter", TimeUtil.currentTime()));
                } else {
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickheadparentsetting", TimeUtil.currentTime()));
                }
                // On a first setup, or when no birthday is saved (null or empty), the user goes
                // straight to SettingsActivity with argument 0. Otherwise a LoginDialog is shown
                // first; it is created once and reused on later taps.
                if (Settings.getInstance().getIsFirstSetting() || Settings.getInstance().getBirthday() == null || Settings.getInstance().getBirthday().length() == 0) {
                    SettingsActivity.startActivity(UserHomeActivity.this, 0);
                } else {
                    if (mLoginDialog == null) {
                        mLoginDialog = new LoginDialog(UserHomeActivity.this);
                    }
                    mLoginDialog.show();
                }
            }
        });

        avatarView = (RoundedImageView) findViewById(R.id.avatar);
        View avatarContainer = findViewById(R.id.avatar_container);
        avatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickmainheadbutton", TimeUtil.currentTime()));
                // The avatar shrinks to 0.9 scale over 100 ms. The photo selector opens only in
                // onAnimationEnd, so the press feedback finishes before the dialog appears.
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.9f);
                scaleAnimator.setTarget(avatarView).setDuration(100).animate();
                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (mSelectorDialog == null) {
                            mSelectorDialog = new TakePhotoSelectDialog(UserHomeActivity.this);
                        }
                        mSelectorDialog.show(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choice 0 takes a new photo; any other choice opens the photo
                                // library.
                                if (which == 0) {
                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickheadcarmera", TimeUtil.currentTime()));
                                    File dir = new File(mImageDir);
                                    if (!dir.exists()) {
                                        dir.mkdir();
                                    }
                                    // The folder is emptied before each capture. This lets the
                                    // fallbacks in onActivityResult, which take the first file
                                    // they find here, pick up the new capture when mPictureUri is
                                    // null.
                                    FileUtils.deleteFolderFile(mImageDir, false);
                                    // A random UUID gives every capture a fresh name, for example
                                    // headImage/<uuid>.jpg under the temporary cache path.
                                    mImageFile = mImageDir + File.separator + UUID.randomUUID().toString() + ".jpg";
                                    File imageFile = new File(mImageFile);
                                    mPictureUri = Uri.fromFile(imageFile);
                                    CameraUtils.openCapture(UserHomeActivity.this, mPictureUri);
                                } else {
                                    CameraUtils.openPhotoLibrary(UserHomeActivity.this);
                                }
                            }
                        });

                    }
                });

            }
        });

        nickName = (FontTextView) findViewById(R.id.nickname);
        View nickNameContainer = findViewById(R.id.nickname_container);
        nickNameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickheadeditname", TimeUtil.currentTime()));

                // The editor starts with the current nickname. The 20000 branch of
                // onActivityResult reads a "nickName" extra from the returned data.
                EditProfileActivity.EditNickNameActivity.startActivityForResult(UserHomeActivity.this, UserService.getInstance().currentUserNickName());
            }
        });

        View favorMoreBtn = findViewById(R.id.favor_more);
        favorMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickheadallreadingbook", TimeUtil.currentTime()));
                ReadingHistoryActivity.startActivity(UserHomeActivity.this);
            }
        });
        View honorMoreBtn = findViewById(R.id.honor_more);
        honorMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickheadallachievement", TimeUtil.currentTime()));
                HonorListActivity.startActivity(UserHomeActivity.this);
            }
        });

        mHistoryListView = (GridView) findViewById(R.id.history_listview);
        // Three columns, matching the width/3 cell sizing and the three-column gravity rules in
        // both adapters.
        mHistoryListView.setNumColumns(3);
        mHistoryAdapter = new ReadingHistoryAdapter(UserHomeActivity.this);
        mHistoryListView.setAdapter(mHistoryAdapter);
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // A press animation is already running in one of the two grids, so this tap is
                // dropped.
                if (historyIsClick || medalIsClick ) {
                    return;
                }
                // Filled later with the cover's on-screen x and y, which PlaybackActivity receives
                // as the start point of its opening animation.
                final int[] location = new int[2]; // 封面view在屏幕中的位置

                historyIsClick = true;
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                // getChildAt counts from the first child currently on screen, so it matches
                // position while the grid shows its first item.
                scaleAnimator.setTarget(mHistoryListView.getChildAt(position)).setDuration(100).animate();
                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (mHistoryAdapter != null) {
                            // The item is looked up by position only after the animation ends, so
                            // it reflects the adapter contents at that moment.
                            final ReadingHistory readingHistory = mHistoryAdapter.getItemAt(position);
                            if (readingHistory != null) {
                                // Entries with status 3 or 4 open DeleteBookDialog instead of
                                // playback. Its delete callback removes the row from the adapter
                                // and redraws the grid.
                                if (readingHistory.getStatus() == 3 || readingHistory.getStatus() == 4) {
                                    new DeleteBookDialog(UserHomeActivity.this, new DeleteBookDialog.Callback() {
                                        @Override
                                        public void delete() {
                                            mHistoryAdapter.remove(position);
                                            mHistoryAdapter.notifyDataSetChanged();
                                        }
                                    }).show();
                                } else {
                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(readingHistory.getBookId() + "", "clickheadreadinglist", TimeUtil.currentTime()));
                                    // The shared bitmap list is cleared and then refilled, so
                                    // PlaybackActivity reads the cover of this tap rather than one
                                    // from an earlier tap.
                                    KaDaApplication.getInstance().setBitmapList(null);

                                    List<Bitmap> list = new ArrayList<>();
                                    RoundedImageView image = (RoundedImageView) view.findViewById(R.id.cover);
                                    image.getLocationOnScreen(location);
                                    // If the cover has not loaded yet, two bundled drawables go
                                    // into the list. Otherwise the source bitmap from the
                                    // RoundedDrawable that RoundedImageView holds is used.
                                    if ((image).getDrawable() == null) {
                                        list.add(((BitmapDrawable) UserHomeActivity.this.getResources().getDrawable(R.drawable.default_cover)).getBitmap());
                                        list.add(((BitmapDrawable) UserHomeActivity.this.getResources().getDrawable(R.drawable.books)).getBitmap());
                                    } else {
                                        list.add(((RoundedDrawable) ((image).getDrawable())).getSourceBitmap());
                                    }
                                    KaDaApplication.getInstance().setBitmapList(list);
                                    // 开始从封面进入动画
                                    PlaybackActivity.BookLocation bookLocation = new PlaybackActivity.BookLocation(location[0], location[1], image.getWidth(), "", "");
                                    // The long book id is cast to int, and reading resumes at the
                                    // stored current page.
                                    PlaybackActivity.startActivity(UserHomeActivity.this, (int) readingHistory.getBookId(), readingHistory.getReadCurrentPage(), bookLocation);

                                    // Passing 0 and 0 turns off the system transition, so the
                                    // cover animation is the only one the user sees.
                                    UserHomeActivity.this.overridePendingTransition(0, 0);
                                }
                            }
                        }
                        // This is cleared outside every null check, so a missing adapter or item
                        // does not leave both grids locked.
                        historyIsClick = false;
                    }
                });

            }
        });

        mMedalListView = (GridView) findViewById(R.id.honor_listview);
        mMedalListView.setNumColumns(3);
        mMedalsAdapter = new MedalsAdapter(UserHomeActivity.this);
        mMedalListView.setAdapter(mMedalsAdapter);
        mMedalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (historyIsClick ||  medalIsClick ) {
                    return;
                }

                medalIsClick = true;
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                scaleAnimator.setTarget(mMedalListView.getChildAt(position)).setDuration(100).animate();
                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (mMedalsAdapter != null) {
                            Medal medalInfo = mMedalsAdapter.getItemAt(position);
                            if (medalInfo != null) {
                                KaDaApplication.getInstance().setBitmapList(null);
                                List<Bitmap> list = new ArrayList<>();
                                // Each medal cell's root is cast to FrameLayout, and its first
                                // child is taken as the medal image. If the image or its drawable
                                // is missing, an empty list is stored.
                                HonorImageView image = (HonorImageView)((FrameLayout)view).getChildAt(0);
                                if(image != null && image.getDrawable() != null)list.add(((RoundedDrawable) (image).getDrawable()).getSourceBitmap());
                                KaDaApplication.getInstance().setBitmapList(list);
                                // A new MedalDialog is built on every tap from the medal's id
                                // (cast to int), image URL, name and received flag.
                                mMedalDialog = new MedalDialog(UserHomeActivity.this, (int)medalInfo.getMedalId(), medalInfo.getMedalUrl(), medalInfo.getName(), medalInfo.getReceive());
                                mMedalDialog.show();
                            }
                        }
                        // Cleared unconditionally, like historyIsClick, so a null medal does not
                        // block later taps.
                        medalIsClick = false;
                    }
                });
            }
        });

        // The first avatar comes from UserService's current user. The AvatarFetchedEvent and
        // AvatarChangedEvent handlers replace it later.
        avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
        updateNickName();
    }



    /**
     * A null or empty nickname shows the hint text instead, and the hint is blanked whenever a
     * real name is set. postInvalidate forces a redraw.
     */
    void updateNickName() {
        String nick = UserService.getInstance().currentUserNickName();
        if (nick != null && nick.length() > 0) {
            nickName.setText(nick);
            nickName.setHint("");
        } else {
            nickName.setText("");
            nickName.setHint("我还没有名字");
        }
        nickName.postInvalidate();

    }

    protected void reloadUserData() {
        // Passes null and ignores any direct result; the UserDetailFetchedEvent handler reloads
        // the reading history.
        UserService.getInstance().loadUserDetail(null);
    }

    protected void reloadReadingHistoryData() {
        List<ReadingHistory> list;
        // Asks for three recent entries, one grid row. The clear-then-addAll sequence replaces the
        // contents, and a null list leaves the grid empty.
        list = BookService.getInstance().loadRecentReadList(3);
        mHistoryAdapter.clear();
        if (list != null) {
            mHistoryAdapter.addAll(list);
        }
        mHistoryAdapter.notifyDataSetChanged();

        FontTextView readingStat = (FontTextView) findViewById(R.id.reading_stat);

        // Stored read time is divided by 3600, which treats it as seconds. For example, 9000 gives
        // 2.5 and prints "2.5", and 36000000 gives 10000.0 and prints "10,000.0" through the
        // "#,##0.0" pattern with HALF_UP rounding.
        float hour = UserService.getInstance().currentUserReadTimes() / 3600.0f;
        DecimalFormat df = new DecimalFormat("#,##0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        String reading = df.format(hour);
        // Any total below 0.1 hours (360 seconds), zero included, is shown as "0.1". For example,
        // 100 seconds would format as "0.0" but is shown as "0.1".
        if (hour < 0.1) {
            reading = "0.1";
        }
        readingStat.setText("阅读完成 " + UserService.getInstance().currentUserReadNumber() + " 本 " + "用时 " + reading + " 小时");
    }


    protected void reloadMedalData() {
        List<Medal> list;
        // Only three granted medals fill the row. The count below comes from grantedModalNum, a
        // separate call, so it can be larger than what the row shows.
        list = HonorService.getInstance().loadGrantedModalList(3);
        mMedalsAdapter.clear();
        if (list != null) {
            mMedalsAdapter.addAll(list);
        }
        mMedalsAdapter.notifyDataSetChanged();

        long gotNum  = HonorService.getInstance().grantedModalNum();
        FontTextView medalNum = (FontTextView)findViewById(R.id.medals_num);

        medalNum.setText("已获得 " + gotNum + " 个勋章");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancel, is ignored, and mPictureUri keeps its
        // value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera return. The capture branch normally sets mPictureUri. If it is null, the
                // first file in mImageDir is used instead; that folder was emptied before the
                // capture. If no file is found, a failure toast is shown and cropping is skipped.
                case 10000:
                    if ( mPictureUri != null ) {
                        CameraUtils.startCropImageActivityForCamera(this, mPictureUri);
                    }else {
                        File fileDir = new File(mImageDir);
                        File[] files = fileDir.listFiles();
                        if(files != null && files.length > 0)mPictureUri = Uri.fromFile(files[0]);
                        else Toast.makeText(this,"拍摄失败",Toast.LENGTH_LONG).show();
                        Log.d("pictureURI", mPictureUri + "!!!!!!!!!");
                        if ( mPictureUri != null ) {
                            CameraUtils.startCropImageActivityForCamera(this, mPictureUri);
                        }
                    }
                    break;
                case 10001:
                    // Gallery return. The picked Uri goes to the crop step, and the Uri returned
                    // by startCropImageActivityForPicture becomes mPictureUri for the upload
                    // branch.
                    Uri originalURI = data != null ? data.getData() : null;
                    if (originalURI != null) {
                        mPictureUri = CameraUtils.startCropImageActivityForPicture(this, originalURI);
                    }
                    break;
                // After the crop, the image is turned into a thumbnail file bounded by 400 by 400
                // and mPictureUri is cleared. If the file exists, the avatar change count is
                // incremented and the file path goes to UserService.updateAvatar.
                case 10003:
                    // 上传头像
                    if ( mPictureUri != null ) {
                        File imageFile = BitmapUtils.compressAndRotateToBitmapThumbFile(this, mPictureUri, 400, 400);
                        mPictureUri = null;
                        if (imageFile != null) {
                            mPicturePath = imageFile.getAbsolutePath();
                            if (FileUtils.fileExist(mPicturePath)) {
                                Settings.addChangeAvatarTimes();
                                UserService.getInstance().updateAvatar(mPicturePath);
                            }
                        }
                    }else {
                        // Same fallback as the camera case: when mPictureUri is null, the first
                        // file in mImageDir is used as the image to compress.
                        File fileDir = new File(mImageDir);
                        File[] files = fileDir.listFiles();
                        if(files != null && files.length > 0)mPictureUri = Uri.fromFile(files[0]);
                        else Toast.makeText(this,"拍摄失败",Toast.LENGTH_LONG).show();
                        File imageFile = BitmapUtils.compressAndRotateToBitmapThumbFile(this, mPictureUri, 400, 400);
                        mPictureUri = null;
                        if (imageFile != null) {
                            mPicturePath = imageFile.getAbsolutePath();
                            if (FileUtils.fileExist(mPicturePath)) {
                                Settings.addChangeAvatarTimes();
                                UserService.getInstance().updateAvatar(mPicturePath);
                            }
                        }
                    }
                    break;
                case 20000:
                    // Only a non-empty name that differs from the current one (compareTo not 0),
                    // or any name when none is set, is sent. When the network is down, a toast is
                    // shown and the name is left unchanged.
                    if (data != null) {
                        String newNickName = data.getStringExtra("nickName");
                        if (newNickName != null && newNickName.length() > 0 && (UserService.getInstance().currentUserNickName() == null || newNickName.compareTo(UserService.getInstance().currentUserNickName()) != 0)) {
                            if(NetworkUtils.isNetworkAvailable(this)){
                                UserService.getInstance().updateNickName(newNickName);
                            }else{
                                Toast.makeText(this,"网络无法连接，修改名字失败!",Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
            }
        }
    }


    /**
     * 订阅:消息获取头像成功
     */
    public void onEvent(UserService.AvatarFetchedEvent evenTracked) {
        // Both avatar events redraw from UserService's current avatar rather than from the event
        // object.
        if (avatarView != null) {
            avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
        }
    }

    /** 订阅:消息更新头像成功 */
    public void onEvent(UserService.AvatarChangedEvent evenTracked) {
        if (avatarView != null) {
            avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
        }
    }

    /** 订阅:消息用户阅读信息变化事件 */
    public void onEvent(UserService.ReadInfoChangedEvent evenTracked) {
        // Reloading the reading history also rewrites the statistics line, so both user events
        // refresh it.
        reloadReadingHistoryData();
    }
    /** 订阅:消息拉取用户信息 */
    public void onEvent(UserService.UserDetailFetchedEvent evenTracked) {
        // The user detail requested in reloadUserData lands here and refreshes the history row and
        // the statistics.
        reloadReadingHistoryData();
    }

    /** 订阅:消息昵称修改 */
    public void onEvent(UserService.NickNameChangedEvent evenTracked) {
        updateNickName();
    }

    /** 订阅:消息获取勋章列表  */
    public void onEvent(HonorService.MedalListFetchedEvent evenTracked) {
        // Both medal events reload the medal row and the granted count.
        reloadMedalData();
    }

    /** 订阅:消息获得新勋章 */
    public void onEvent(HonorService.MedalGrantedEvent evenTracked) {
        reloadMedalData();
    }

    /** 订阅消息:阅读列表更新事件  */
    public void onEvent(BookService.ReadingHistoryUpdatedEvent evenTracked) {
        // Both BookService events go through the same reload as the UserService events above.
        reloadReadingHistoryData();
    }


    /** 订阅消息:阅读列表更新事件  */
    public void onEvent(BookService.ReadingHistoryFetched evenTracked) {
        reloadReadingHistoryData();
    }


    /**
     * Binds reading-history covers into square cells, with the cell width fixed once in the
     * constructor.
     */
    public static class ReadingHistoryAdapter extends MyBaseAdapter<ReadingHistory> {

        private int mItemWidth;


        public ReadingHistoryAdapter(Context context) {
            super(context);
            int spacing = (int) mContext.getResources().getDimension(R.dimen.grid_view_spacing);
            // Usable width is the screen width minus the left and right grid margins. Two spacings
            // are taken out because three columns have two gaps between them.
            int w = ScreenUtil.getScreenSize(mContext).x - (int) mContext.getResources().getDimension(R.dimen.user_home_grid_view_margin_left) - (int) mContext.getResources().getDimension(R.dimen.user_home_grid_view_margin_right);
            // Integer division floors the result. For example, a 1080 px screen with 40 px margins
            // and 20 px spacing gives w = 1000 and (1000 - 40) / 3 = 320.
            mItemWidth = (w - spacing * 2) / 3;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
            // A recycled row view is reused; inflation happens only when convertView is null.
            if(convertView == null) {
                convertView = View.inflate(mContext, R.layout.book_gird_item_layout, null);
            }
            UrlImageView image = (UrlImageView) BaseViewHolder.getChildView(convertView, R.id.cover);
            if ( image != null ) {
                ReadingHistory readingHistory = mItems.get(position);
                image.setImageUrl(readingHistory.getCoverUrl());
                FrameLayout.LayoutParams imageLP = (FrameLayout.LayoutParams)image.getLayoutParams();
                imageLP.width= mItemWidth;
                imageLP.height= mItemWidth;
                // The column is position % 3: column 0 is pinned left, column 1 centred, and
                // column 2 pinned right. For example, position 4 gives 1, so CENTER.
                if ( position % 3 == 0 )
                {
                    imageLP.gravity = Gravity.LEFT;
                }
                else if ( position % 3 == 1 )
                {
                    imageLP.gravity = Gravity.CENTER;
                }
                else
                {
                    imageLP.gravity = Gravity.RIGHT;
                }
                image.setLayoutParams(imageLP);
            }
            return convertView;
        }

    }

    /**
     * Binds medal images into square cells, using the same width calculation as
     * ReadingHistoryAdapter.
     */
    public static class MedalsAdapter extends MyBaseAdapter<Medal> {
        private int mItemWidth;

        public MedalsAdapter(Context context) {
            super(context);

            int spacing = (int) mContext.getResources().getDimension(R.dimen.grid_view_spacing);
            int w = ScreenUtil.getScreenSize(mContext).x - (int) mContext.getResources().getDimension(R.dimen.user_home_grid_view_margin_left) - (int) mContext.getResources().getDimension(R.dimen.user_home_grid_view_margin_right);
            mItemWidth = (w - spacing * 2) / 3;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
            if(convertView == null) {
                 convertView = View.inflate(mContext, R.layout.honor_grid_item_layout, null);
            }

            UrlImageView image = (UrlImageView) BaseViewHolder.getChildView(convertView, R.id.cover);
            if ( image != null ) {
                Medal medalInfo = mItems.get(position);
                image.setImageUrl(medalInfo.getMedalUrl());
                // The selected state follows the medal's received flag, so received and
                // not-yet-received medals can be drawn differently.
                image.setSelected(medalInfo.getReceive());
                FrameLayout.LayoutParams imageLP = (FrameLayout.LayoutParams)image.getLayoutParams();
                imageLP.width= mItemWidth;
                imageLP.height= mItemWidth;
                // The gravity mapping is mirrored from ReadingHistoryAdapter: column 0 is pinned
                // right and column 2 left. For example, position 5 gives 2, so LEFT.
                if ( position % 3 == 0 )
                {
                    imageLP.gravity = Gravity.RIGHT;
                }
                else if ( position % 3 == 1 )
                {
                    imageLP.gravity = Gravity.CENTER;
                }
                else
                {
                    imageLP.gravity = Gravity.LEFT;
                }
                image.setLayoutParams(imageLP);
            }
            return convertView;
        }

    }

}

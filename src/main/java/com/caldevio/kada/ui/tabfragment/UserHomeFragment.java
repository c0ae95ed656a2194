/*
 * Builds the user's home screen: an avatar, a nickname and a three-column medal grid. onCreateView
 * inflates the layout, wires clicks in initViews, calls getHandler() and then requests user detail
 * and medals, and registers on EventBus. Events from UserService and HonorService then refresh the
 * avatar, the nickname or the medal list. Medals load on a worker thread and reach the adapter
 * only through a Runnable posted to getHandler(). Both click-guard listener classes share
 * lastClickTime, so a tap on any guarded control blocks taps on the others for about a second.
 */
package com.caldevio.kada.ui.tabfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ScrollView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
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
import com.caldevio.kada.ui.activity.EditProfileActivity;
import com.caldevio.kada.ui.activity.TabActivity;
import com.caldevio.kada.ui.adapter.MyBaseAdapter;
import com.caldevio.kada.ui.dialog.LoginDialog;
import com.caldevio.kada.ui.dialog.MedalDialog;
import com.caldevio.kada.ui.dialog.TakePhotoSelectDialog;
import com.caldevio.kada.main.ui.fragment.BaseFragment;
import com.caldevio.kada.ui.viewholder.BaseViewHolder;
import com.caldevio.kada.main.views.HonorImageView;
import com.caldevio.kada.main.views.MyGridView;
import com.caldevio.kada.main.views.RoundedDrawable;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.kada.main.views.UrlImageView;
import com.caldevio.utils.CameraUtils;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.ScreenUtil;
import com.caldevio.utils.TimeUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class UserHomeFragment extends BaseFragment{
    /**
     * Milliseconds, compared against Calendar time. A tap passes only when more than this has
     * elapsed, so a gap of exactly 1000 ms is still dropped.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Shared by NoDoubleClickListener and NoDoubleItemClickListener. It starts at 0, so the first
     * guarded tap always passes because the current epoch time is far above 1000.
     */
    private long lastClickTime = 0;
    /**
     * The medal item handler ignores taps while this flag or medalIsClick is true.
     */
    private boolean historyIsClick;
    /**
     * Set true when a medal tap starts its press animation and cleared when that animation ends,
     * so a second medal cannot open mid-animation.
     */
    private boolean medalIsClick;

    /**
     * Fills a three-column grid with square cover images built from ReadingHistory entries.
     */
    public static class ReadingHistoryAdapter extends MyBaseAdapter<ReadingHistory> {

        public ReadingHistoryAdapter(Context context) {
            super(context);
            // Dimensions are cast to int before subtracting. For example, a 1080 px screen with 40
            // px margins on each side and 20 px spacing gives gridWidth 1000 and an item width of
            // (1000-40)/3 = 320, truncated by integer division.
            int spacing = (int)mContext.getResources().getDimension(R.dimen.grid_view_spacing);
            int gridWidth = ScreenUtil.getScreenSize(mContext).x
                    - (int)mContext.getResources().getDimension(R.dimen.user_home_grid_view_margin_left)
                    - (int)mContext.getResources().getDimension(R.dimen.user_home_grid_view_margin_right);

            mItemWidth = (gridWidth-spacing*2)/3;
        }

        private int mItemWidth;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the grid hands one back, and otherwise inflates a new
            // row without a parent.
            if(convertView == null) {
                convertView = View.inflate(mContext, R.layout.book_gird_item_layout, null);
            }
            UrlImageView ivCover = (UrlImageView)BaseViewHolder.getChildView(convertView, R.id.cover);
            if(ivCover != null) {
                ReadingHistory history = mItems.get(position);
                ivCover.setImageUrl(history.getCoverUrl());
                // This cast requires the cover's parent in book_gird_item_layout to be a
                // FrameLayout. Otherwise getView throws a ClassCastException.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (FrameLayout.LayoutParams)ivCover.getLayoutParams();
                params.width = mItemWidth;
                params.height = mItemWidth;
                // Column is position%3: column 0 aligns left, column 1 centres and column 2 aligns
                // right, pushing covers to the grid edges. For example, position 4 gives 1 and is
                // centred.
                if(position%3 ==0){
                    params.gravity =(Gravity.LEFT);
                }else if(position%3 ==1){
                    params.gravity =(Gravity.CENTER);
                }else{
                    params.gravity =(Gravity.RIGHT);
                }
                ivCover.setLayoutParams(params);
            }

            return convertView;
        }
    }

    /**
     * Fills the medal grid with square HonorImageView icons, using the same three-column width
     * formula as the history adapter.
     */
    public static class MedalsAdapter extends MyBaseAdapter<Medal> {
        public MedalsAdapter(Context context) {
            super(context);
            int spacing = (int)mContext.getResources().getDimension(R.dimen.grid_view_spacing);
            int gridWidth = ScreenUtil.getScreenSize(mContext).x
                    - (int)mContext.getResources().getDimension(R.dimen.user_home_grid_view_margin_left)
                    - (int)mContext.getResources().getDimension(R.dimen.user_home_grid_view_margin_right);

            mItemWidth = (gridWidth-spacing*2)/3;
        }

        private int mItemWidth;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = View.inflate(mContext, R.layout.honor_grid_item_layout, null);
            }
            HonorImageView ivCover = (HonorImageView)BaseViewHolder.getChildView(convertView, R.id.cover);
            if(ivCover != null) {
                Medal medalInfo = mItems.get(position);
                ivCover.setImageUrl(medalInfo.getMedalUrl());
                // Marks the icon selected when the medal has been received, so the view can tell
                // received medals from the rest.
                ivCover.setSelected(medalInfo.getReceive());
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (FrameLayout.LayoutParams)ivCover.getLayoutParams();
                params.width = mItemWidth;
                params.height = mItemWidth;
                // Gravity is mirrored against the history grid: column 0 aligns right and column 2
                // aligns left, pulling the icons toward the middle column.
                if(position%3 ==0){
                    params.gravity =(Gravity.RIGHT);
                }else if(position%3 ==1){
                    params.gravity =(Gravity.CENTER);
                }else{
                    params.gravity =(Gravity.LEFT);
                }
                ivCover.setLayoutParams(params);
            }
            return convertView;
        }
    }

    RoundedImageView avatarView;
    GridView mHistoryListView;
    MyGridView mMedalListView;
    ScrollView scroll;

    com.caldevio.kada.fontinator.FontTextView nickName;
    FontTextView textView;

    View top_container;

    ReadingHistoryAdapter mHistoryAdapter;
    MedalsAdapter mMedalsAdapter;

    private LoginDialog mLoginDialog;

    public UserHomeFragment() {}

    /**
     * Arguments are attached only when params is non-null, so a null bundle leaves getArguments()
     * unset.
     */
    public static UserHomeFragment newInstance(Bundle params) {
        UserHomeFragment fragment = new UserHomeFragment();
        if (params != null) {
            fragment.setArguments(params);
        }
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_home, container, false);
        initViews(view);
        // Called before reloadMedalData, whose worker thread posts its result through
        // getHandler().
        getHandler();
        reloadUserData();
        reloadMedalData();

        // The isRegistered check avoids EventBus rejecting a second registration if the view is
        // created again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Assigned after initViews. This works because the camera branch reads it only later,
        // inside a click callback.
        mImageDir = KaDaApplication.getTmpCachePath() + File.separator + "headImage";
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Destroys the handler and sets it to null, balancing the getHandler() call made in
        // onCreateView.
        if(mHandler != null) {
            mHandler.destroy();
            mHandler = null;
        }
        // Balances the registration in onCreateView so events stop reaching this fragment after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        if(mSelectorDialog != null){
            mSelectorDialog.dismiss();
        }
    }

    protected String mImageDir;
    protected String mImageFile;
    private TakePhotoSelectDialog mSelectorDialog;
    /**
     * Static, so the camera target URI is reachable without a fragment instance. Each camera
     * choice overwrites it with a new file.
     */
    public static Uri mPictureUri;
    protected String mPicturePath;


    protected void initViews(View view) {
        scroll = (ScrollView)view.findViewById(R.id.scroll);
        top_container = view.findViewById(R.id.top_container);

        // Asks the scroll view to bring top_container into view, so the screen opens at the
        // header.
        scroll.requestChildFocus(top_container, null);

        final View back = view.findViewById(R.id.back);
        // The button is shown selected during a 1.1x scale pulse. Only when the pulse ends is the
        // tap tracked and the selected state cleared. The content switch happens only if the host
        // is a TabActivity.
        back.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View v){
                back.setSelected(true);
                ScaleAnimator animator = new ScaleAnimator(1.1f);
                animator.setTarget(back).setDuration(100).animate();
                animator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        back.setSelected(false);
                        UserHabitService.getInstance().track(
                                UserHabitService.newUserHabit("", "clickheadviewhomebutton", TimeUtil.currentTime()));
                        if (getActivity() !=null && getActivity() instanceof TabActivity) {
                            ((TabActivity)getActivity()).switchContent();
                        }
                    }
                });
            }
        });
        avatarView = (RoundedImageView)view.findViewById(R.id.avatar);
        final View avatarContainer = view.findViewById(R.id.avatar_container);
        avatarContainer.setOnClickListener(new NoDoubleClickListener(){
            @Override
            public void onNoDoubleClick(View v) {
                UserHabitService.getInstance().track(
                        UserHabitService.newUserHabit("", "clickmainheadbutton", TimeUtil.currentTime()));
                ScaleAnimator animator = new ScaleAnimator(0.9f);
                animator.setTarget(avatarView).setDuration(100).animate();
                animator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The photo dialog is created on first use and reused afterwards.
                        // onDestroy dismisses it.
                        if(mSelectorDialog == null){
                            mSelectorDialog = new TakePhotoSelectDialog(getActivity());
                        }
                        mSelectorDialog.withEffect(Effectstype.RotateBottom);
                        mSelectorDialog.show(new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 0: take a photo with the camera, otherwise pick from the library
                                if(which == 0){
                                    UserHabitService.getInstance().track(
                                            UserHabitService.newUserHabit("", "clickheadcarmera", TimeUtil.currentTime()));
                                    // mkdir creates only the last folder level, so the temp cache
                                    // path above it must already exist.
                                    File f = new File(mImageDir);
                                    if(!f.exists()){
                                        f.mkdir();
                                    }
                                    // FileUtils.deleteFolderFile runs on the headImage folder
                                    // before a new file is named. Each capture then gets a new
                                    // random UUID name.
                                    FileUtils.deleteFolderFile(mImageDir,false);
                                    mImageFile = mImageDir + File.separator + UUID.randomUUID().toString() + ".jpg";
                                    File file = new File(mImageFile);
                                    mPictureUri = Uri.fromFile(file);
                                    CameraUtils.openCapture(getActivity(),mPictureUri);
                                }else{
                                    CameraUtils.openPhotoLibrary(getActivity());
                                }
                            }
                        });
                    }
                });
            }
        });

        nickName = (com.caldevio.kada.fontinator.FontTextView)view.findViewById(R.id.nickname);
        view.findViewById(R.id.nickname_container).setOnClickListener(new NoDoubleClickListener(){
            @Override
            public void onNoDoubleClick(View v) {
                UserHabitService.getInstance().track(
                        UserHabitService.newUserHabit("", "clickheadeditname", TimeUtil.currentTime()));
                // Opens the nickname editor with the current name. The displayed name changes here
                // only when a NickNameChangedEvent arrives.
                EditProfileActivity.EditNickNameActivity.startActivityForResult(getActivity(), UserService.getInstance().currentUserNickName());
            }
        });

        FrameLayout honorTitleLayout = (FrameLayout)view.findViewById(R.id.honor_title_layout);

        mMedalListView = (MyGridView) view.findViewById(R.id.honor_listview);
        // Three columns match the adapters, which divide the grid width by three.
        mMedalListView.setNumColumns(3);
        mMedalsAdapter = new MedalsAdapter(getActivity());
        mMedalListView.setAdapter(mMedalsAdapter);
        mMedalListView.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleClick(AdapterView<?> parent, final View view, final int position, long id) {
                if(historyIsClick || medalIsClick){
                    return;
                }

                medalIsClick = true;
                ScaleAnimator animator = new ScaleAnimator(.8f);
                // getChildAt indexes the grid's visible children, so this targets the tapped cell
                // only while the grid's first child is item 0.
                animator.setTarget(mMedalListView.getChildAt(position)).setDuration(100).animate();
                animator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if(mMedalsAdapter != null){
                            Medal medalInfo = mMedalsAdapter.getItemAt(position);
                            if(medalInfo != null){

                                // The shared bitmap list is reset first, then replaced with a list
                                // holding the tapped icon's source bitmap. The list stays empty
                                // when the icon has no drawable or no source bitmap.
                                KaDaApplication.getInstance().setBitmapList(null);
                                List<Bitmap> mediaRects = new ArrayList<>();
                                FrameLayout fl = (FrameLayout)view;
                                HonorImageView imageView = (HonorImageView)fl.getChildAt(0);
                                if(imageView != null && imageView.getDrawable() != null){
                                    // The cast requires the HonorImageView's drawable to be a
                                    // RoundedDrawable.
                                    if(((RoundedDrawable) imageView.getDrawable()).getSourceBitmap() != null) {
                                        mediaRects.add(((RoundedDrawable) imageView.getDrawable()).getSourceBitmap());
                                    }
                                }
                                KaDaApplication.getInstance().setBitmapList(mediaRects);
                                MedalDialog dialog = new MedalDialog(getActivity(),(int)medalInfo.getMedalId(), medalInfo.getMedalUrl(),medalInfo.getName(),medalInfo.getReceive(),medalInfo.getDescription());
                                dialog.show();
                            }
                        }
                        // Cleared even when the adapter or medal is null, so the grid never stays
                        // locked once an animation ends.
                        medalIsClick = false;
                    }
                });

            }
        });

        avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
        updateNickName();
    }

    /**
     * A null or empty nickname shows empty text with a placeholder hint. Otherwise the hint is
     * cleared so it cannot show alongside the name.
     */
    void updateNickName() {
        String nick = UserService.getInstance().currentUserNickName();
        if(nick != null && nick.length() > 0) {
            nickName.setText(nick);
            nickName.setHint("");
        } else {
            nickName.setText("");
            nickName.setHint("我还没有名字");
        }
        nickName.postInvalidate();
    }

    protected void reloadUserData() {
        // The result is not read here. The avatar refreshes only through the AvatarFetchedEvent
        // handler.
        UserService.getInstance().loadUserDetail(null);
    }

    protected void reloadReadingHistoryData() {
        // Requests 3 recent entries. A null result leaves the adapter cleared and empty.
        List<ReadingHistory> data = BookService.getInstance().loadRecentReadList(3);
        mHistoryAdapter.clear();
        if(data != null) {
            mHistoryAdapter.addAll(data);
        }
        mHistoryAdapter.notifyDataSetChanged();
    }

    protected void reloadMedalData() {

        // The service call runs on a new thread, and the adapter is touched only inside the posted
        // Runnable. Each event starts its own load, and every result clears the list before
        // adding. Overlapping loads therefore never duplicate medals, and the last one to arrive
        // wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Medal> medalList = HonorService.getInstance().loadMedalList();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mMedalsAdapter.clear();
                        if (medalList != null) {
                            mMedalsAdapter.addAll(medalList);
                        }
                        mMedalsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    public void onEvent(UserService.UserDetailFetchedEvent event) {
    }

    /**
     * Both avatar events ignore the event payload and re-read the current avatar from UserService.
     */
    public void onEvent(UserService.AvatarFetchedEvent event) {
        if(avatarView != null){
            avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
        }
    }

    public void onEvent(UserService.AvatarChangedEvent event) {
        if(avatarView != null){
            avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
        }
    }

    public void onEvent(UserService.NickNameChangedEvent event) {
        updateNickName();
    }

    public void onEvent(UserService.ReadInfoChangedEvent event) {
    }

    /**
     * A fetched list and a newly granted medal both trigger a full reload rather than an in-place
     * update.
     */
    public void onEvent(HonorService.MedalListFetchedEvent event) {
        reloadMedalData();
    }

    public void onEvent(HonorService.MedalGrantedEvent event) {
        reloadMedalData();
    }

    public void onEvent(BookService.ReadingHistoryFetched event) {
    }

    public void onEvent(BookService.ReadingHistoryUpdatedEvent evenTracked) {
    }

    // Ignores clicks arriving within MIN_CLICK_DELAY_TIME of the previous one
    public abstract class NoDoubleClickListener extends KaDaApplication.OnClickWithSound {
        @Override
        public void onClickWithSound(View v){
            // Example: with the last accepted tap at 10,000 ms, a tap at 10,800 is dropped and
            // leaves lastClickTime unchanged, so a tap at 11,001 passes.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }
        public abstract void onNoDoubleClick(View v);
    }

    /**
     * Applies the same one-second guard to grid item taps using the shared lastClickTime. A medal
     * tap within a second of an avatar or nickname tap is therefore dropped.
     */
    public abstract class NoDoubleItemClickListener extends KaDaApplication.OnItemClickWithSound {

        @Override
        public void OnItemClickWithSound(AdapterView<?> parent, View view, int position, long id) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(parent, view, position, id);
            }
        }

        public abstract void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id);

    }
}

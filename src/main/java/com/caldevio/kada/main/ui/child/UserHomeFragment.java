/*
 * Drives a profile screen made of a ListView whose header shows the avatar, nickname, gender, age
 * and a login button, and whose rows are medal records grouped three per row. onCreateView
 * inflates the layout, binds the header and adapters in initViews, builds the rows through
 * loadChildren and buildDataList, then registers with EventBus until onDestroyView. Account events
 * refresh single header fields, while config, login and logout events rebuild the rows and set
 * needsReload, which checkLoginState later turns into one more delayed rebuild. Tapping the avatar
 * offers camera or gallery; the camera path checks the permission and writes the capture target
 * into photoUri.
 */
package com.caldevio.kada.main.ui.child;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldevio.core.service.AccountService;
import com.caldevio.core.service.ConfigService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.StoragePaths;
import com.caldevio.kada.android.library.views.list.ListPageInfo;
import com.caldevio.kada.android.library.views.list.ListViewDataAdapter;
import com.caldevio.kada.android.library.views.list.PagedListDataModel;
import com.caldevio.kada.db.main.entity.MedalRecord;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.items.SeparatorItem;
import com.caldevio.kada.main.session.SessionManager;
import com.caldevio.kada.main.ui.activity.BabyInfoSettingActivity;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.adapter.BaseListAdapter;
import com.caldevio.kada.main.ui.common.ViewHolder;
import com.caldevio.kada.main.ui.dialog.LoginDialog;
import com.caldevio.kada.main.ui.dialog.TakePhotoSelectDialog;
import com.caldevio.kada.main.ui.fragment.BaseFragment;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.PhotoUtils;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.TimeUtils;
import com.caldevio.kada.main.views.MedalDraweeView;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.main.views.fontinator.FontTextView;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import de.greenrobot.event.EventBus;

public class UserHomeFragment extends BaseFragment {

	/**
	 * Static, so the capture target outlives this instance; openCamera overwrites it with a fresh
	 * file URI on every camera launch.
	 */
	public static Uri photoUri;
	final static int REQUEST_CAMERA_PERMISSION = 201;
	/**
	 * All four keys go into one HashMap in initViews, so the ViewTypes id must differ from 2, 3
	 * and 4, or a later put replaces an earlier row class.
	 */
	final static int TYPE_BADGE = 2, TYPE_SECTION = 3,TYPE_GRID=4,TYPE_SEPARATOR = ViewTypes.View_Type_Separator.getId();
	View topContainer;
	View nicknameContainer,avatarContainer;
	FontTextView nicknameView,ageView;
	ScaleDraweeView avatar;
	ImageView genderView;
	ListViewDataAdapter<BaseVO> adapter;
	PagedListDataModel<BaseVO> dataAdapter;
	ListView listView;
	/**
	 * Set by the children, login and logout events; checkLoginState clears it and schedules one
	 * extra loadChildren 100 ms later.
	 */
	boolean needsReload = false;
	List<MedalRecord> children = null;
	
	public static UserHomeFragment newInstance(Bundle arguments)
	{
		UserHomeFragment fragment = new UserHomeFragment();
		if(arguments != null)
			fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_home, container,false);
		getHandler();
		initViews(view);
		// load data
		loadChildren();
		// Set after initViews, yet in time for openCamera, which is reachable only from click and
		// permission callbacks that come after the view exists.
		headImageDir = StoragePaths.getDataDir()+ File.separator + "headImage";
		// Registered only after the views are bound, since the event handlers write to them;
		// onDestroyView drops the registration again.
		EventBus.getDefault().register(this);

		return view;
	}
	private View loginButton;
	@Override
	public void onResume()
	{
		super.onResume();
		if(!AccountService.getInstance().isLoggedIn())
			loginButton.setVisibility(View.VISIBLE);
		else
			loginButton.setVisibility(View.GONE);
	}

	private boolean pendingLoginState;

	public void checkLoginState() {
		if(!AccountService.getInstance().isLoggedIn())// 当前未登陆
		{
			// With a dialog count of zero this branch runs on every call while logged out; with a
			// non-zero count it runs only when the stored version differs from the running one,
			// and saving the current version below stops it until the next version.
			if(SessionManager.getInstance().getLoginDialogCount()==0||!SessionManager.getInstance().getLoginDialogVersion().equals(KaDaApplication.getInstance().getVersionName()))
			{
				if (mActivity!=null) {
					new LoginDialog(mActivity).show();
				}
				SessionManager.getInstance().setLoginDialogVersion(KaDaApplication.getInstance().getVersionName());
				SessionManager.getInstance().save();
			}
		}
		// Checked whether or not the user is logged in; the flag is cleared before posting, so
		// each setting of it yields one delayed reload.
		if(needsReload)
		{
			needsReload = false;
			getHandler().postDelayed(new Runnable(){
				@Override
				public void run()
				{
					loadChildren();
				}
			}, 100L);
		}
	}

	@Override 
	public void onDestroy() {
		if(mHandler !=null)
		{
			mHandler.release();
			mHandler = null;
		}
		super.onDestroy();
		// Dismisses a photo dialog still open when the fragment goes away; the field is already
		// null once a choice was made.
		if (takePhotoDialog != null) {
			takePhotoDialog.dismiss();
		}
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Pairs with the register call in onCreateView; each new view registers again, and
		// EventBus throws for a subscriber that is already registered.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDetach(){
		super.onDetach();
	}

	protected void initViews(View view) {
		listView = (ListView)view.findViewById(R.id.list_view);
		// Inflated with a null parent and added as a header before listView.setAdapter, the order
		// older ListView versions require for headers.
		View headerview = LayoutInflater.from(getContext()).inflate(R.layout.view_holder_child_header,null);
		listView.addHeaderView(headerview);
		// The model is filled only by setRequestResult in buildDataList, never by paging, so doQueryData
		// has nothing to do.
		dataAdapter = new PagedListDataModel<BaseVO>(new ListPageInfo<BaseVO>()) {
			@Override
			protected void doQueryData() {

			}
		};
		adapter = new ListViewDataAdapter<>();
		// Adapter and model share one page info instance, which buildDataList resets through the
		// model before each rebuild.
		adapter.setPageInfo(dataAdapter.getListPageInfo());
		// By this map TYPE_SECTION rows render with BadgeItem, TYPE_GRID rows with ChildRow and
		// TYPE_BADGE rows with GridItem.
		Map typeMap = new HashMap<>();
		typeMap.put(TYPE_BADGE, GridItem.class);
		typeMap.put(TYPE_SECTION, BadgeItem.class);
		typeMap.put(TYPE_GRID, ChildRow.class);
		typeMap.put(TYPE_SEPARATOR,SeparatorItem.class);
		MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter(null, typeMap);
		adapter.setMultiTypeAdapter(multiTypeAdapter);
		listView.setAdapter(adapter);
		
		topContainer = headerview.findViewById(R.id.top_container);
		loginButton = headerview.findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new KaDaApplication.ClickListener() {
			@Override
			public void onViewClick(View view){
				UserHabitService.getInstance().track(UserHabitService.newUserHabit("","clickloginfromchild", TimeUtils.getCurrentTime()));
				ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
				scaleAnimator.setDuration(100L).setTarget(loginButton).play();
				scaleAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						LoginOrRegisterActivity.start(mActivity);
					}
				});
			}

		});
		
		avatar = (ScaleDraweeView) headerview.findViewById(R.id.avatar);
		avatarContainer = headerview.findViewById(R.id.avatar_container);
		avatarContainer.setOnClickListener(new KaDaApplication.ClickListener() {
			@Override
			public void onViewClick(View view){
				UserHabitService.getInstance().track(UserHabitService.newUserHabit("","clickmainheadbutton", TimeUtils.getCurrentTime()));
				ScaleAnimator scaleAnimator = new ScaleAnimator(0.9f);
				scaleAnimator.setTarget(avatarContainer).setDuration(100L).start();
				scaleAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// Created lazily and reused; the click handler below nulls it after any
						// choice, so the next avatar tap builds a fresh dialog.
						if(takePhotoDialog == null) {
							takePhotoDialog = new TakePhotoSelectDialog(getActivity());
						}
						takePhotoDialog.show(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == 0){

									UserHabitService.getInstance().track(UserHabitService.newUserHabit("","clickheadcarmera", TimeUtils.getCurrentTime()));
									//同样，在检查相机权限
									if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
											!= PackageManager.PERMISSION_GRANTED ){
										// Without camera permission a request is made with
										// REQUEST_CAMERA_PERMISSION, the code
										// onRequestPermissionsResult checks before it calls
										// openCamera.
										ActivityCompat.requestPermissions(mActivity,
												new String[]{Manifest.permission.CAMERA},
												REQUEST_CAMERA_PERMISSION);
									} else {
										openCamera();
									}
								}else {
									PhotoUtils.pickFromGallery(getActivity());
								}
								takePhotoDialog.dismiss();
								takePhotoDialog = null;
							}
						});
					}
				});
			}
		});
		ageView = (FontTextView) headerview.findViewById(R.id.age);
		genderView = (ImageView) headerview.findViewById(R.id.gender);
		nicknameView = (FontTextView) headerview.findViewById(R.id.nickname);
		nicknameContainer = headerview.findViewById(R.id.nickname_container);
		nicknameContainer.setOnClickListener(new KaDaApplication.ClickListener() {
			@Override
			public void onViewClick(View view){
				UserHabitService.getInstance().track(UserHabitService.newUserHabit("","clickeditchildprofile", TimeUtils.getCurrentTime()));
				BabyInfoSettingActivity.start(getActivity());
			}
		});

		// Avatar source order is the account avatar file, then the cached avatar file, then an
		// android.resource URI of this package; both avatar event handlers repeat this chain.
		if (FileUtils.exists(AccountService.getInstance().getAvatarPath()))
		{
			avatar.setImageURI(Uri.parse("file:///"+AccountService.getInstance().getAvatarPath()));
		} else if (FileUtils.exists(AccountService.getInstance().getCachedAvatarPath()))
		{
			avatar.setImageURI(Uri.parse("file:///"+AccountService.getInstance().getCachedAvatarPath()));
		} else{
			avatar.setImageURI("android.resource://"+ KaDaApplication.getInstance().getPackageName()+"/2130837692");
		}
		// Null arguments make each setter fall back to the values stored in AccountService.
		setNickname(null);
		setGender(null);
		setAge(null);
	}
	
	protected String headImageDir, headImagePath;
	void openCamera()
	{
		File dir = new File(this.headImageDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		FileUtils.prepareDirectory(this.headImageDir, false);
		// A random UUID name gives each capture its own file, such as headImage/<uuid>.jpg under
		// the data directory, so a new photo never overwrites an earlier one.
		headImagePath = this.headImageDir + File.separator + UUID.randomUUID().toString() + ".jpg";
		photoUri = Uri.fromFile(new File(headImagePath));
		PhotoUtils.takePhoto(getActivity(), photoUri);
	}
	
	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults){
		if(requestCode == REQUEST_CAMERA_PERMISSION){
			// Only one permission was requested, so only the first result is checked; an empty
			// result array leaves the camera closed.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			}
		}
	}
	
	/**
	 * A non-empty argument is shown as given, even spaces only; otherwise a non-blank account
	 * nickname is shown, else the text is cleared and a placeholder hint appears.
	 */
	void setNickname(String nickname)
	{
		if (nickname != null && nickname.length() > 0) {
			nicknameView.setText(nickname);
		} else {
			String name = AccountService.getInstance().getNickname();
			if (name != null && name.trim().length() > 0) {
				nicknameView.setText(name);
				nicknameView.setHint("");
			} else {
				nicknameView.setText("");
				nicknameView.setHint("我还没有名字");
			}
		}
		nicknameView.postInvalidate();
	}
	
	/**
	 * Null or empty input falls back to the account gender; f or m in either case picks the girl
	 * or boy icon, and any other value hides the icon while keeping its space.
	 */
	void setGender(String gender)
	{
		if (gender == null || gender.length() <= 0) {
			gender = AccountService.getInstance().getGender();
		}
		if (gender != null && gender.trim().length() > 0) {
			genderView.setVisibility(View.VISIBLE);
			if (gender.equalsIgnoreCase("f")) {
				genderView.setImageResource(R.drawable.girl);
			} else if (gender.equalsIgnoreCase("m")) {
				genderView.setImageResource(R.drawable.boy);
			} else {
				genderView.setVisibility(View.INVISIBLE);
			}
		} else {
			genderView.setVisibility(View.INVISIBLE);
		}
		genderView.postInvalidate();
	}
	

	void setAge(String birthday) {
		// Input that is not three dash-separated parts is replaced by the account birthday, so
		// 2015-6-10 is kept but 2015/06/10 falls back.
		if (birthday == null || birthday.length() <= 0 || birthday.split("-").length != 3) {
			birthday = AccountService.getInstance().getBirthday();
		}
		if (birthday != null && birthday.length() > 0 && birthday.split("-").length == 3) {
			String[] data = birthday.split("-");
			Calendar cal = Calendar.getInstance();
			// Each part must parse as an integer; a non-numeric part makes Integer.parseInt throw
			// NumberFormatException.
			int with = Integer.parseInt(data[0]);
			int month = Integer.parseInt(data[1]);
			int day = Integer.parseInt(data[2]);
			int caltWith = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added to compare with the 1 to 12 month of the
			// birthday.
			int calMonth = cal.get(Calendar.MONTH) + 1;
			int calDay = cal.get(Calendar.DAY_OF_MONTH);
			// Starts one below the year difference and adds one once this year's birthday is
			// reached: born 2015-06-10, on 2020-06-10 gives 4 + 1 = 5, on 2020-03-01 it stays 4.
			int ageNum = caltWith - with - 1;
			if (month < calMonth) {
				ageNum += 1;
			} else if (month == calMonth && day <= calDay) {
				ageNum += 1;
			}
			if (ageNum < 0) {
				ageNum = 0;
			}
			ageView.setText(ageNum + "岁");
			ageView.setVisibility(View.VISIBLE);
		} else {
			ageView.setVisibility(View.INVISIBLE);
		}
		ageView.postInvalidate();
	}
	
	protected void loadChildren()
	{
		List<MedalRecord>  _children = ConfigService.getInstance().getMedals();
		if(_children != null)
			children = _children;
		buildDataList();
	}
	
	/**
	 * Rebuilds every row from children: one TYPE_SECTION model, then groups of three records as
	 * TYPE_GRID, then three separators in one color, so 7 records give 1 + 3 + 3 = 7 items.
	 * getResources needs the fragment attached, and this also runs from event handlers and a
	 * delayed runnable.
	 */
	void buildDataList()
	{
		List  list = new ArrayList<>();
		list.add(new BaseModelVO(null, TYPE_SECTION));

		List  spList = new ArrayList<>();
		if(children != null)
		{
			// group the records into rows of three
			List<MedalRecord> rowRecords = new ArrayList<>();
			for(int i = 0; i < children.size(); i++)
			{
				rowRecords.add(children.get(i));
				if(rowRecords.size() >= 3)
				{
					ChildRow.ChildRowGroup group = new ChildRow.ChildRowGroup(TYPE_GRID);
					group.setItems(rowRecords);
					spList.add(group);
					rowRecords.clear();
				}
			}
			if(rowRecords.size() > 0)
			{
				ChildRow.ChildRowGroup group = new ChildRow.ChildRowGroup(TYPE_GRID);
				group.setItems(rowRecords);
				spList.add(group);
				rowRecords.clear();
			}
			list.addAll(spList);
		}
		Resources resources = getResources();
		int dividerColor = resources.getColor(R.color.alphablack2);
		list.add(new SeparatorItem.Separator(dividerColor));
		list.add(new SeparatorItem.Separator(dividerColor));
		list.add(new SeparatorItem.Separator(dividerColor));
		// The page info is reset to its head before each result is set, then notifyDataSetChanged
		// makes the ListView redraw from it.
		dataAdapter.getListPageInfo().goToHead();
		dataAdapter.setRequestResult(list,false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rereads the avatar paths, so a removed avatar file falls back to the cached file or the
	 * packaged image.
	 */
	public void onEvent(AccountService.AvatarUpdatedEvent event)
	{
		if (this.avatar != null)
		{
			if (FileUtils.exists(AccountService.getInstance().getAvatarPath()))
			{
				avatar.setImageURI(Uri.parse("file:///"+AccountService.getInstance().getAvatarPath()));
			} else if (FileUtils.exists(AccountService.getInstance().getCachedAvatarPath()))
			{
				avatar.setImageURI(Uri.parse("file:///"+AccountService.getInstance().getCachedAvatarPath()));
			} else{
				avatar.setImageURI("android.resource://"+ KaDaApplication.getInstance().getPackageName()+"/2130837692");
			}
		}
	}
	
	public void onEvent(AccountService.AvatarChangedEvent event)
	{
		if (this.avatar != null)
		{
			if (FileUtils.exists(AccountService.getInstance().getAvatarPath()))
			{
				avatar.setImageURI(Uri.parse("file:///"+AccountService.getInstance().getAvatarPath()));
			} else if (FileUtils.exists(AccountService.getInstance().getCachedAvatarPath()))
			{
				avatar.setImageURI(Uri.parse("file:///"+AccountService.getInstance().getCachedAvatarPath()));
			} else{
				avatar.setImageURI("android.resource://"+ KaDaApplication.getInstance().getPackageName()+"/2130837692");
			}
		}
	}
	
	public void onEvent(AccountService.NicknameChangedEvent event)
	{
		this.setNickname(event.getNickname());
	}
	
	public void onEvent(AccountService.GenderChangedEvent event)
	{
		this.setGender(event.getGender());
	}
	
	public void onEvent(AccountService.BirthdayChangedEvent event)
	{
		this.setAge(event.getBirthday());
	}
	
	/**
	 * Rebuilds at once and also sets needsReload, so the next checkLoginState call rebuilds again
	 * after 100 ms.
	 */
	public void onEvent(com.caldevio.core.service.ConfigService.ChildrenChangedEvent event)
	{
		this.needsReload = true;
		this.loadChildren();
	}
	
	public void onEvent(com.caldevio.core.service.ConfigService.ChildAddedEvent event)
	{
		this.needsReload = true;
		this.loadChildren();
	}
	public void onEvent(AccountService.LoginEvent loginEvent) {
		needsReload = true;
		this.loadChildren();
		if (loginButton!=null) {
			loginButton.setVisibility(View.GONE);
		}
	}

	public void onEvent(AccountService.LogoutEvent logoutEvent) {
		needsReload = true;
		this.loadChildren();
		if (loginButton!=null) {
			loginButton.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Grid adapter for medal records that sizes each cover as a square: screen 1080 px, margins 30
	 * each and spacing 20 give (1080 - 60 - 40) / 3 = 326 px, integer division dropping the
	 * remainder.
	 */
	public static class MedalGridAdapter extends BaseListAdapter<MedalRecord> {

		private int itemSize;

		public MedalGridAdapter(Context context) {
			super(context);
			int spacing = (int) mContext.getResources().getDimension(R.dimen.grid_view_spacing);
			// three square cells per row
			itemSize = (ScreenUtils.getScreenSize(mContext).x - (int) mContext.getResources().getDimension(R.dimen.user_home_grid_view_margin_left) - (int) mContext.getResources().getDimension(R.dimen.user_home_grid_view_margin_right) - spacing * 2) / 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.honor_grid_item_layout, null);
			}
			MedalDraweeView MedalDraweeView = (MedalDraweeView) ViewHolder.get(convertView, R.id.cover);
			if (MedalDraweeView != null) {
                MedalDraweeView.setSelected(mItems.get(position).isObtained());
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) MedalDraweeView.getLayoutParams();
				layoutParams.width = itemSize;
				layoutParams.height = itemSize;
				// Column comes from position % 3: left cells hug the right edge, middle ones
				// center and right ones hug the left edge, so position 4 is column 1 and gets
				// CENTER.
				if (position % 3 == 0) {
					layoutParams.gravity = Gravity.RIGHT;
				} else if (position % 3 == 1) {
					layoutParams.gravity = Gravity.CENTER;
				} else {
					layoutParams.gravity = Gravity.LEFT;
				}
				MedalDraweeView.setLayoutParams(layoutParams);
			}
			return convertView;
		}
	}

	/**
	 * Created on the first avatar tap, set back to null after a choice, and dismissed in onDestroy
	 * if still set.
	 */
	private TakePhotoSelectDialog takePhotoDialog;
}

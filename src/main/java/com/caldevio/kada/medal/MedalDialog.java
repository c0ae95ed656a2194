/*
 * Full-screen popup that shows a medal, plays its sound and then closes itself. onCreate picks one
 * of three layouts from the gained and animated flags, then plays the sound 300 ms later. The
 * optional show animation and the sound each set a finished flag, and whichever ends second closes
 * the dialog: it runs the fade-and-fly-away hide animation if autoDismiss is set, or dismisses
 * directly otherwise. A 10 s timer started with the sound also closes the dialog. dismiss gives up
 * audio focus, the layout listener, the rotating light animators and the player, and removes the
 * dialog from the shared dialog queue.
 */
package com.caldevio.kada.medal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.controller.DialogQueue;
import com.caldevio.kada.main.playback.PlaybackActivity;
import com.caldevio.kada.main.playback.SoundPlayer;
import com.caldevio.kada.main.ui.dialog.BaseDialog;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;

public class MedalDialog extends BaseDialog {

	public final static int DEFAULT_DELAY = 50000;

	public final static String PLAYBACK_CLASS_NAME = PlaybackActivity.class.getName();

	private String text;//已经获得勋章的默认文案
	private String ungainText;//没有获得勋章的时候的文案
	private String imageUrl;//勋章url
	private final int index;
	private boolean gained = false;
	private boolean animated = false;

	private ImageView light1;
	private ImageView light2;
	private ImageView background;
	private ImageView leftImage;
	private ImageView rightImage;
	private ImageView stars;
	private SimpleDraweeView logo;
	private TextView textView;
	private FrameLayout animatorLayout;
	ValueAnimator light1Animator;
	ValueAnimator light2Animator;
	AnimatorSet showAnimator;
	AnimatorSet hideAnimator;
	private MediaPlayer mediaPlayer;
	Medal medal;	
	boolean autoDismiss;
	SoundPlayer player;
	/**
	 * Set when the sound completes. It is checked together with animationFinished so that the
	 * dialog closes only after both the sound and the show animation are done.
	 */
	boolean playbackFinished;
	/**
	 * Starts true, so without the show animation the end of the sound alone closes the dialog.
	 * playShowAnimation clears it until its animator ends.
	 */
	boolean animationFinished=true;

	/**
	 * Pauses the medal sound only on a permanent loss of audio focus. Transient losses are
	 * ignored, and nothing resumes playback afterwards.
	 */
	AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if(focusChange==AudioManager.AUDIOFOCUS_LOSS){
				if(player!=null&&player.isPlaying()){
					player.pause();
				}
			}
		}
	};

	/**
	 * animated stays false here, so a gained medal gets the static layout in onCreate.
	 */
	public MedalDialog(Context context,Medal medal, int index, String imageUrl,String text, boolean gained, String ungainText,boolean autoDismiss) {
		super(context, R.style.popup_dialog);
		this.text = text;
		this.gained = gained;
		this.imageUrl = imageUrl;
		this.index = index;
		this.ungainText = ungainText;
		this.medal = medal;
		this.autoDismiss=autoDismiss;
	}

	/**
	 * autoDismiss stays false and ungainText stays null here, so this dialog closes by dismissing
	 * directly rather than through the hide animation.
	 */
	public MedalDialog(Context context,Medal medal, int index,String imageUrl, String text, boolean gained,boolean animated) {
		super(context, R.style.popup_dialog);
		this.text = text;
		this.gained = gained;
		this.imageUrl = imageUrl;
		this.index = index;
		this.animated = animated;
		this.medal = medal;
	}

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medal_new_dlg);
		// Forces the window to full height. The listener removes itself before setAttributes
		// starts a new layout pass, so it cannot re-enter at once. It is re-attached 50 ms later
		// so that later layouts apply the height again; dismiss removes it for good.
		layoutListener =new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				MedalDialog.this.getWindow().getDecorView().getViewTreeObserver()
						.removeGlobalOnLayoutListener(layoutListener);
					WindowManager.LayoutParams attributes = getWindow().getAttributes();
					attributes.height = WindowManager.LayoutParams.FILL_PARENT;
					getWindow().setAttributes(attributes);
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MedalDialog.this.getWindow().getDecorView().getViewTreeObserver()
								.addOnGlobalLayoutListener(layoutListener);
					}
				}, 50);
			}
		};
		getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalLayoutListener(layoutListener);
		initViews();

		// A gained medal with animated set runs the timed show animation. A gained medal without
		// it, and any medal not gained, shows a static logo (170 dp or 180 dp) over a 200 dp
		// background and closes on the first touch-down.
		if (gained) {
			logo.setSelected(gained);
			ImageLoader.load(imageUrl, logo);
			if (animated) {
				playShowAnimation(text);
			} else {
				logo.getLayoutParams().height = ScreenUtils.dip2px(getContext(), 170);
				logo.getLayoutParams().width = ScreenUtils.dip2px(getContext(), 170);
				background.getLayoutParams().height = ScreenUtils.dip2px(getContext(), 200);
				background.getLayoutParams().width = ScreenUtils.dip2px(getContext(), 200);

				logo.setVisibility(View.VISIBLE);
				textView.setText(text);
				textView.setBackgroundColor(0);
				((FrameLayout.LayoutParams)textView.getLayoutParams()).setMargins(0,ScreenUtils.dip2px(getContext(),120), 0,0);

				background.setImageResource(R.drawable.medal_not_bg);
				// Returning false lets the touch event go on being handled after dismiss is called
				// on ACTION_DOWN.
				findViewById(R.id.animator_layout).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (MotionEvent.ACTION_DOWN == event.getAction()) {
							dismiss();
						}
						return false;
					}
				});
			}


			// The sound starts 300 ms after creation, and only if the dialog has not been closed
			// in the meantime.
			getHandler().postDelayed(new Runnable() {
				public void run() {
					if (isShowing()) {
						playSound();
					}
				}
				},300);
		} else {
			logo.getLayoutParams().height = ScreenUtils.dip2px(getContext(),180);
			logo.getLayoutParams().width = ScreenUtils.dip2px(getContext(),180);
			background.getLayoutParams().height = ScreenUtils.dip2px(getContext(),200);
			background.getLayoutParams().width = ScreenUtils.dip2px(getContext(),200);

			textView.setText(ungainText);
			textView.setBackgroundColor(0);
			((FrameLayout.LayoutParams)textView.getLayoutParams()).setMargins(0,ScreenUtils.dip2px(getContext(),120), 0,0);


			background.setImageResource(R.drawable.medal_not_bg);

			ImageLoader.load(imageUrl, logo);
			logo.setSelected(false);
			logo.setVisibility(View.VISIBLE);
			findViewById(R.id.animator_layout).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_DOWN == event.getAction()) {
						dismiss();
					}
					return false;
				}
			});
			getHandler().postDelayed(new Runnable() {
				public void run() {
					if (isShowing()) {
						playSound();
					}
				}
			},300);
		}
	}
	
	protected void initViews() {
		animatorLayout = (FrameLayout)findViewById(R.id.animator_layout);
		light1 = (ImageView) findViewById(R.id.iv_light1);
		light2 = (ImageView) findViewById(R.id.iv_light2);
		background = (ImageView) findViewById(R.id.iv_background);
		logo = (SimpleDraweeView) findViewById(R.id.iv_logo);
		textView = (TextView) findViewById(R.id.tv_text);
		leftImage = (ImageView) findViewById(R.id.iv_left);
		rightImage = (ImageView) findViewById(R.id.iv_right);
		stars = (ImageView) findViewById(R.id.iv_stars);

		// The two light layers turn in opposite directions, one full turn every 40 s, with no end;
		// dismiss cancels them.
		light1Animator = ObjectAnimator.ofFloat(light1, "rotation", 0.0f, 360f);
		light1Animator.setRepeatCount(ValueAnimator.INFINITE);
		light1Animator.setDuration(40000);
		light1Animator.setInterpolator(new LinearInterpolator());
		light1Animator.start();

		light2Animator = ObjectAnimator.ofFloat(light2, "rotation", 360f, 0.0f);
		light2Animator.setRepeatCount(ValueAnimator.INFINITE);
		light2Animator.setDuration(40000);
		light2Animator.setInterpolator(new LinearInterpolator());
		light2Animator.start();
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void playShowAnimation(String text) {
		// Cleared here so that the end of the sound waits for this animation's end listener before
		// closing the dialog.
		animationFinished=false;
		animatorLayout.setVisibility(View.VISIBLE);
		showAnimator = new AnimatorSet();
		showAnimator.setInterpolator(new LinearInterpolator());
		// A duration set on the set applies to each child. Each of the three stages below (logo
		// shrink; stars, text and wings; wing settle) therefore lasts 500 ms, for 1500 ms in all
		// after the 1500 ms start delay.
		showAnimator.setDuration(500);
		// The logo starts at five times its size and shrinks to normal.
		ValueAnimator mValueAnimatory = ObjectAnimator.ofFloat(logo, "scaleY", 5.0f, 1.0f);
		mValueAnimatory.setRepeatCount(0);	
		ValueAnimator mValueAnimatorx = ObjectAnimator.ofFloat(logo, "scaleX", 5.0f, 1.0f);
		mValueAnimatorx.setRepeatCount(0);	
		showAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				logo.setVisibility(View.VISIBLE);
			}
		});
		showAnimator.play(mValueAnimatory).with(mValueAnimatorx);
		ObjectAnimator starsy = ObjectAnimator.ofFloat(stars, "scaleY", 0.0f, 1.0f);	
		ObjectAnimator starsx = ObjectAnimator.ofFloat(stars, "scaleX", 0.0f, 1.0f);
		this.textView.setText(text);
		this.textView.setBackgroundResource(R.drawable.textview_bg);

		ObjectAnimator textViewy = ObjectAnimator.ofFloat(textView, "scaleY", 0.0f, 1.0f);
		ObjectAnimator textViewx = ObjectAnimator.ofFloat(textView, "scaleX", 0.0f, 1.0f);
		// The wings grow from 1x to 2.5x while turning outward by 70 degrees, then turn back 10
		// degrees in the last stage.
		ObjectAnimator leftiy = ObjectAnimator.ofFloat(leftImage, "scaleY", 1.0f, 2.5f);	
		ObjectAnimator leftix = ObjectAnimator.ofFloat(leftImage, "scaleX", 1.0f, 2.5f);
		ObjectAnimator leftir = ObjectAnimator.ofFloat(leftImage, "rotation", 90.0f, 160.0f);		
		ObjectAnimator rightiy = ObjectAnimator.ofFloat(rightImage, "scaleY", 1.0f, 2.5f);	
		ObjectAnimator rightix = ObjectAnimator.ofFloat(rightImage, "scaleX", 1.0f, 2.5f);
		ObjectAnimator rightir = ObjectAnimator.ofFloat(rightImage, "rotation", -90.0f, -160.0f);	
		// The left wing pivots on its top-left corner. The right wing pivots 40 dp in from its
		// left edge, converted to pixels, e.g. 40 * 2 + 0.5 = 80.5 px at density 2.
		leftImage.setPivotX(0);
		leftImage.setPivotY(0);

		Context context = this.getContext();
		
		float scale = context.getResources().getDisplayMetrics().density;
		rightImage.setPivotX(40 * scale + 0.5f);
		rightImage.setPivotY(0);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(starsy, starsx, textViewy, textViewx, leftiy, leftix,leftir,rightiy, rightix, rightir);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				stars.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.VISIBLE);
				leftImage.setVisibility(View.VISIBLE);
			}
		});	
		showAnimator.play(set).after(mValueAnimatory);	
		
		ObjectAnimator leftir2 = ObjectAnimator.ofFloat(leftImage, "rotation", 160.0f, 150.0f);
		ObjectAnimator rightir2 = ObjectAnimator.ofFloat(rightImage, "rotation", -160.0f, -150.0f);
		showAnimator.play(leftir2).after(set);
		showAnimator.play(leftir2).with(rightir2);
		// If the sound completed before the animation ended, this listener is what closes the
		// dialog.
		showAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				animationFinished=true;
				if (playbackFinished) {
					if (autoDismiss) {
						playHideAnimation();
					} else {
						dismiss();
					}
				}

			}
		});

		getHandler().postDelayed(new Runnable() {
			public void run() {
				showAnimator.start();   	
			}
		},1500);
        
	}

	/**
	 * Timeline: a 1000 ms start delay, then every part except the logo fades out over 1000 ms.
	 * After a further 1000 ms delay, the logo spins once, shrinks to zero and moves up and left
	 * over 500 ms. The dialog is dismissed at the end, about 3.5 s after the call.
	 */
	public void playHideAnimation() {
		hideAnimator=new AnimatorSet();

		ObjectAnimator rightImageAlpha = ObjectAnimator.ofFloat(rightImage, "alpha", 1f, 0f);
		ObjectAnimator leftImageAlpha = ObjectAnimator.ofFloat(leftImage, "alpha", 1f, 0f);
		ObjectAnimator light1Alpha = ObjectAnimator.ofFloat(light1, "alpha", 1f, 0f);
		ObjectAnimator light2Alpha = ObjectAnimator.ofFloat(light2, "alpha", 1f, 0f);
		ObjectAnimator textViewAlpha = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0f);
		ObjectAnimator backgroundAlpha = ObjectAnimator.ofFloat(background, "alpha", 1f, 0f);
		ObjectAnimator starsAlpha = ObjectAnimator.ofFloat(stars, "alpha", 1f, 0f);

		AnimatorSet set=new AnimatorSet();
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Clears the layout's background colour once the fade is done, so only the moving
				// logo stays visible.
				animatorLayout.setBackgroundColor(0);
			}
		});
		set.setDuration(1000);
		set.playTogether(rightImageAlpha,leftImageAlpha,light1Alpha,light2Alpha,textViewAlpha,backgroundAlpha,starsAlpha);

		WindowManager wManager=getWindow().getWindowManager();
		int width = wManager.getDefaultDisplay().getWidth();
		int height = wManager.getDefaultDisplay().getHeight();

		Context context = this.getContext();
		float scale = context.getResources().getDisplayMetrics().density;

		ObjectAnimator logoRotation = ObjectAnimator.ofFloat(logo, "rotation", 0f, 360f);
		ObjectAnimator logoScaleImageAlphay = ObjectAnimator.ofFloat(logo, "scaleY", 1.0f, 0f);
		ObjectAnimator logoScaleImageAlphax = ObjectAnimator.ofFloat(logo, "scaleX", 1.0f, 0f);
		// Moves the logo up by half the screen height less 15 dp, and left by a quarter of the
		// width. For example, 1080x1920 at density 3 gives -(960 - 45 + 0.5) = -915.5 px on Y and
		// -270.5 px on X.
		ObjectAnimator logoTranslationY = ObjectAnimator.ofFloat(logo, "translationY", 0.0f, -(height/2f-15*scale+0.5f));
		ObjectAnimator logoTranslationX = ObjectAnimator.ofFloat(logo, "translationX", 0.0f, -(width/4f+0.5f));

		AnimatorSet set1=new AnimatorSet();
		set1.setDuration(500);
		set1.setStartDelay(1000);
		set1.playTogether(logoRotation, logoScaleImageAlphay,logoScaleImageAlphax,logoTranslationY,logoTranslationX);

		hideAnimator.play(set).before(set1);
		hideAnimator.setStartDelay(1000);
		hideAnimator.start();
		hideAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				dismiss();
			}
		});

	}

	@Override
	public void dismiss() {
		super.dismiss();
		 AudioManager audioManager = (AudioManager) KaDaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
	        audioManager.abandonAudioFocus( audioFocusListener );
		 ((DialogQueue)ProxyRegistry.getDefault().getProxy("dialog_manager")).remove(this);
		getWindow().getDecorView().getViewTreeObserver()
				.removeGlobalOnLayoutListener(layoutListener);

		if (light1Animator != null) {
			light1Animator.cancel();
			light1Animator = null;
		}

		if (light2Animator != null) {
			light2Animator.cancel();
			light2Animator = null;
		}

		if (player!=null) {
			player.releasePlayer();
			player=null;
		}
	}



	/**
	 * Requests audio focus on the music stream, then plays the earned or not-earned sound. The
	 * choice follows medal.isReceive(), not the gained flag. Both the remote link and the cached
	 * file path go to the player. If the chosen link is null or empty, no player is made and only
	 * the 10 s timer runs.
	 */
	void playSound(){
		AudioManager audioManager = (AudioManager) KaDaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        String soundPath=null;
		if (medal.isReceive()) {
            soundPath=medal.getSoundUrl();
		} else {
            soundPath=medal.getUngainSoundUrl();
		}

		if(soundPath!=null&&soundPath.length()>0){
			String localPath=medal.isReceive()?MedalManager.getMedalSoundFilePath(medal.getMedalId()):
					MedalManager.getMedalUngainSoundFilePath(medal.getMedalId());

			if(player==null){
				player=new SoundPlayer();
			}

			// onPrepared starts playback. onCompleted marks the sound as done and closes the
			// dialog if the show animation has also finished.
			player.setStateListener(new SoundPlayer.PlayerStateListener() {
				@Override
				public void onPrepared(SoundPlayer player) {
					player.restart();
					
				}
				@Override
				public void onCompleted(SoundPlayer player) {
					playbackFinished=true;
					if(animationFinished){
						if(autoDismiss){
							playHideAnimation();
						}else {
							dismiss();
						}
					}
				}
			});
			player.playFromPath(getContext(), soundPath,localPath);
		}
		// Runs 10 s after the sound request. If the dialog is showing and autoDismiss is set, it
		// starts the hide animation unless one already exists. In any other case it dismisses at
		// once, even while the sound is still playing.
		getHandler().postDelayed(new Runnable() {
			public void run() {
				if(isShowing() && autoDismiss){
					if(hideAnimator==null){
						playHideAnimation();
					}
				}else{
					dismiss();
				}
			}
		},10000);
	
	}
}

/*
 * Shows one caption over a bitmap on a preview screen. Horizontal swipes move to a random next
 * caption or back through earlier ones, and taps slide the top and bottom bars in or out. onCreate
 * runs initData, which picks the first caption, reads the saved font and color and builds the
 * animations; onCreateView then finds, wires and fills the views. Because of this order, the
 * caption, bitmap and flip-mode setters must be called before onCreate to take effect. Touches on
 * the drawing layout go through a GestureDetector, whose fling and tap callbacks drive a caption
 * history stack and the bar visibility.
 */
package com.elnevio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.elnevio.R;
import com.elnevio.XMApplication;
import com.elnevio.data.Caption;
import com.elnevio.data.HttpDataManager;
import com.elnevio.data.LocalDataManager;
import com.elnevio.utils.AnimationTools;
import com.elnevio.utils.ButtonClickTools;
import com.elnevio.utils.NetworkTools;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;

public class PreviewPageFragment extends Fragment implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener {
	private RelativeLayout rlTop;
	private Button btnColor, btnFonts, btnCleanAds;
	private ImageView ivSlideTip;
	private AdView adView;
	/**
	 * Resolved from LocalDataManager.colors at the index saved under "posColor" in the "useFont"
	 * preferences.
	 */
	private int defaultColor;
	private Typeface defaultTypeface;

	private RelativeLayout drawPicLayout;
	private RelativeLayout horLayout;
	private ImageView drawImage;
	/**
	 * Three stacked text views: 0 receives the previous caption and slides in from the left, 1
	 * holds the current caption, and 2 receives the next one and slides in from the right.
	 */
	private TextView tvHorText0;
	private TextView tvHorText1;
	private TextView tvHorText2;
	private LinearLayout llBottom;
	private Button btnSave;
	private Button btnShare;

	// animations
	Animation fadeInFromLeftAnimation, fadeInFromRightAnimation;
	Animation fadeOutToLeftAnimation, fadeOutToRightAnimation;
	Animation topBarInAnimation, bottomBarInAnimation;

	private Bitmap bitMap;

	/**
	 * History of captions shown before the current one. A right flip pushes a clone of the current
	 * caption and a left flip pops it back.
	 */
	private Stack<Caption> captionStack;

	private Caption showCaption;

	private GestureDetector detector;

	private SharedPreferences preferences;

	/**
	 * Read only in setViews, so pressing the clean-ads button affects ad loading only when this
	 * same instance builds its view again.
	 */
	private boolean hasCleanAds;

	/**
	 * When true, initData always replaces showCaption with a random caption and swipes change
	 * captions. When false, the supplied caption stays and a fling toggles the bars instead.
	 */
	private boolean isFlipAble = true;

	// 如果是false,表示这里的showCaption是自己设定好的，不需要再进行Random产生了
	public void setFlipAble(boolean isFlipAble) {
		this.isFlipAble = isFlipAble;
	}

	/**
	 * Kept only if flipping is off or no caption was set; otherwise initData overwrites it.
	 */
	public void setShowCaption(Caption showCaption) {
		this.showCaption = showCaption;
	}

	public void setBitMap(Bitmap bitMap) {
		this.bitMap = bitMap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化相关数据
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater
				.inflate(R.layout.preview_page, container, false);
		//查找出所有需要的View
		findViews(mainView);
		//View设置好监听器和各种View上的变量
		setViews();
		//View设置数据
		setViewData();

		return mainView;
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	private void findViews(View mainView) {
		rlTop = mainView.findViewById(R.id.rlTop);

		btnColor = mainView.findViewById(R.id.btnColor);
		btnFonts = mainView.findViewById(R.id.btnFonts);
		btnCleanAds = mainView.findViewById(R.id.btnCleanAds);
		adView = mainView.findViewById(R.id.adView);

		drawPicLayout = mainView
				.findViewById(R.id.drawPicLayout);
		drawImage = mainView.findViewById(R.id.drawImage);
		horLayout = mainView.findViewById(R.id.horText);
		tvHorText0 = mainView
				.findViewById(R.id.tvHortizonalText0);
		tvHorText1 = mainView
				.findViewById(R.id.tvHortizonalText1);
		tvHorText2 = mainView
				.findViewById(R.id.tvHortizonalText2);
		llBottom = mainView.findViewById(R.id.llBottom);
		btnSave = mainView.findViewById(R.id.btnSave);
		btnShare = mainView.findViewById(R.id.btnShare);
		ivSlideTip = mainView.findViewById(R.id.ivSlide);
	}

	private void setViews() {

		btnColor.setOnClickListener(this);
		if (Locale.getDefault().getLanguage().equals("en"))
			btnFonts.setOnClickListener(this);
		else
			btnFonts.setVisibility(View.GONE);
		btnSave.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		drawPicLayout.setOnTouchListener(this);
		ivSlideTip.setOnClickListener(this);
		// An ad is requested only when ads were not cleared and a network is connected; otherwise
		// the clean-ads button is hidden and gets no listener.
		if (!hasCleanAds && NetworkTools.isNetworkConnected(getActivity())) {
			adView.loadAd(new AdRequest());
			btnCleanAds.setOnClickListener(this);
		} else {
			btnCleanAds.setVisibility(View.GONE);
		}

		// 创建字体
		Typeface tf;
		// If the "12.ttf" asset fails to load, the buttons fall back to Typeface.DEFAULT.
		try {
			tf = Typeface
					.createFromAsset(getActivity().getAssets(), "12.ttf");
		} catch (Exception e) {
			tf = Typeface.DEFAULT;
		}
		btnColor.setTypeface(tf);
		btnSave.setTypeface(tf);
		btnShare.setTypeface(tf);
		btnFonts.setTypeface(tf);
		// 创建手势检测器
		detector = new GestureDetector(getActivity(), this);

		// 看滑动提示
		if (preferences.getInt("count", 0) == 1
				&& !preferences.getBoolean("hasShowTip", false)) {
			ivSlideTip.setVisibility(View.VISIBLE);
		}

	}

	private void initData() {
		
		// 随机取一句话
		if(showCaption == null || isFlipAble){
			showCaption = getOneRandomCaption();
		}
		
		
		
		SharedPreferences sp = getActivity().getSharedPreferences("useFont",
				Context.MODE_PRIVATE);
		// Both indexes default to 0 when nothing has been saved.
		int pos = sp.getInt("pos", 0);
		int colorPos = sp.getInt("posColor", 0);
		try {
			defaultTypeface = Typeface.createFromAsset(getActivity()
					.getAssets(), LocalDataManager.fonts[pos]);
		} catch (Exception e) {
			defaultTypeface = Typeface.DEFAULT;
		}

		defaultColor = getActivity().getResources().getColor(
				LocalDataManager.colors[colorPos]);

		// A reused stack is emptied, so history never carries over from a previous creation.
		if (captionStack == null) {
			captionStack = new Stack<Caption>();
		} else {
			captionStack.clear();
		}

		fadeOutToLeftAnimation = AnimationTools.getFadeOutToLeftAnimation();
		fadeInFromRightAnimation = AnimationTools.getFadeInFromRightAnimation();
		fadeOutToRightAnimation = AnimationTools.getFadeOutToRightAnimation();
		fadeInFromLeftAnimation = AnimationTools.getFadeInFromLeftAnimation();

		topBarInAnimation = AnimationTools.getBarTranslateAnimation(
				AnimationTools.TOP_BAR, AnimationTools.TYPE_IN);
		bottomBarInAnimation = AnimationTools.getBarTranslateAnimation(
				AnimationTools.BOTTOM_BAR, AnimationTools.TYPE_IN);

		preferences = getActivity().getSharedPreferences("startCount",
				Context.MODE_PRIVATE);
	}

	private void setViewData() {

		horLayout.setVisibility(View.VISIBLE);
		// Only the middle view gets text here; views 0 and 2 are filled just before their slide-in
		// animations.
		tvHorText1.setText(showCaption.getText());

		tvHorText0.setTypeface(defaultTypeface);
		tvHorText1.setTypeface(defaultTypeface);
		tvHorText2.setTypeface(defaultTypeface);
		tvHorText0.setTextColor(defaultColor);
		tvHorText1.setTextColor(defaultColor);
		tvHorText2.setTextColor(defaultColor);

		drawImage.setImageBitmap(bitMap);
		// The bars start hidden, and onFling flips captions only while rlTop is INVISIBLE.
		rlTop.setVisibility(View.INVISIBLE);
		llBottom.setVisibility(View.INVISIBLE);
	}

	private void doShowOrHideBar() {

		// Visible bars slide out and become INVISIBLE only when the bottom animation ends, so they
		// stay drawn while moving. Hidden bars are made VISIBLE before their in-animations start.
		if (rlTop.getVisibility() == View.VISIBLE) {
			
			Animation topBarOutAnimation = AnimationTools
					.getBarTranslateAnimation(AnimationTools.TOP_BAR, AnimationTools.TYPE_OUT);

			Animation bottomBarOutAnimation = AnimationTools
					.getBarTranslateAnimation(AnimationTools.BOTTOM_BAR, AnimationTools.TYPE_OUT);
			bottomBarOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {

				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					rlTop.setVisibility(View.INVISIBLE);
					llBottom.setVisibility(View.INVISIBLE);
				}
			
			
		

		});
			rlTop.startAnimation(topBarOutAnimation);
			llBottom.startAnimation(bottomBarOutAnimation);


		} else {
			rlTop.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.VISIBLE);			
			rlTop.startAnimation(topBarInAnimation);
			llBottom.startAnimation(bottomBarInAnimation);
			// Showing the bars also hides a visible ad and its clean button; hiding the bars does
			// not bring them back.
			if(adView.getVisibility() == View.VISIBLE)
			{
				adView.setVisibility(View.INVISIBLE);
				btnCleanAds.setVisibility(View.INVISIBLE);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnColor:
			ButtonClickTools.doChooseColor(getActivity(), tvHorText0,
					tvHorText1, tvHorText2);
			break;
		case R.id.btnFonts:
			ButtonClickTools.doChooseFont(getActivity(), tvHorText0, tvHorText1,
					tvHorText2);
			break;
		case R.id.btnSave:
			ButtonClickTools.doSaveImage(getActivity(), drawPicLayout);
			// A capId of 0, as on a default-constructed Caption, skips the upload. Otherwise the
			// upload runs on a new thread, off the UI thread.
			if (showCaption.getCapId() != 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpDataManager.getInstance().uploadSharedCaption(
								getActivity(), showCaption.getCapId());
					}
				}).start();
			}
			break;
		case R.id.btnShare:
			ButtonClickTools.doShareImage(getActivity(), drawPicLayout);
			if (showCaption.getCapId() != 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpDataManager.getInstance().uploadSharedCaption(
								getActivity(), showCaption.getCapId());
					}
				}).start();
			}

			break;
		case R.id.btnCleanAds:
			// Both views are set to GONE so the layout reclaims their space.
			btnCleanAds.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
			hasCleanAds = true;
			break;
		case R.id.ivSlide:
			ivSlideTip.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private boolean isAnimationActive(Animation ani) {
		return ani.isInitialized() && ani.hasStarted() && !ani.hasEnded();
	}

	/**
	 * True only when none of the four caption slide animations is running; onFling uses this to
	 * ignore swipes made mid-slide.
	 */
	private boolean isAnimationEnd() {
		return !isAnimationActive(fadeInFromLeftAnimation)
				&& !isAnimationActive(fadeInFromRightAnimation)
				&& !isAnimationActive(fadeOutToRightAnimation)
				&& !isAnimationActive(fadeOutToLeftAnimation);
	}

	private void cancelAnimation() {
		// Animation.cancel is called only on FROYO or later; on older versions nothing is
		// cancelled. Any exception is printed and swallowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			try {
				fadeInFromLeftAnimation.cancel();
				fadeInFromRightAnimation.cancel();
				fadeOutToRightAnimation.cancel();
				fadeOutToLeftAnimation.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 随机返回一句话，20%使用本地的，80%使用在线的
	 * @return
	 */
	private Caption getOneRandomCaption() {
		// About 20% of picks come from the local list once an online list exists: nextInt(100)
		// returning 17 picks a local caption, while 20 picks an online one. With no online
		// captions, the local list is used alone and must be non-empty, since nextInt(0) throws. A
		// null entry is replaced by an empty Caption.
		Caption tempCaption = null;
		XMApplication xmApplication = (XMApplication) getActivity().getApplication();
		List<Caption> captions = xmApplication.getCaptionList();
		List<Caption> onlineCaptions = xmApplication.getOnlineCaptionList();
		if (onlineCaptions == null || onlineCaptions.size() == 0) { // 如果还没有拿到网上的语录，继续使用本地的
			tempCaption = captions.get(new Random().nextInt(captions.size()));
		} else {
			if (new Random().nextInt(100) < 20) {
				tempCaption = captions.get(new Random().nextInt(captions.size()));
			} else {
				tempCaption = onlineCaptions.get(new Random().nextInt(onlineCaptions.size()));
			}
		}
		
		if(tempCaption == null){
			tempCaption = new Caption();
		}
		return tempCaption;
	}

	/** 向右滑到下一个文字 **/
	private void flipRightToNextCaption() {

		Caption preCaption = null;
		try {
			// A copy of the current caption is what goes onto the history stack.
			preCaption = showCaption.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		showCaption = getOneRandomCaption();

		// The new text goes into view 2, which slides in from the right while view 1 slides out to
		// the left. When the slide-out ends, view 1 takes the new text, so the middle view holds
		// it afterwards. The listener is reset on every call because the animation objects are
		// shared.
		tvHorText2.setText(showCaption.getText());
		captionStack.push(preCaption);

		fadeOutToLeftAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tvHorText1.setText(showCaption.getText());
			}

		});

		tvHorText1.startAnimation(fadeOutToLeftAnimation);
		tvHorText2.startAnimation(fadeInFromRightAnimation);

	}

	/** 向左滑到上一个文字 **/
	private void flipLeftToPreCaption() {
		Caption tmpPreCaption = null;
		// With an empty stack, showCaption is left unchanged and a toast is shown instead.
		if (!captionStack.empty()) {
			tmpPreCaption = captionStack.pop();
			showCaption = tmpPreCaption;
		}

		if (tmpPreCaption != null) {

			fadeOutToRightAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tvHorText1.setText(showCaption.getText());
				}

			});
			// The previous text slides in from the left in view 0 while view 1 slides out to the
			// right; view 1 receives that text when its animation ends.
			tvHorText0.setText(tmpPreCaption.getText());
			tvHorText1.startAnimation(fadeOutToRightAnimation);
			tvHorText0.startAnimation(fadeInFromLeftAnimation);
		} else {
			Toast.makeText(getActivity(), R.string.str_toast_first,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 点击事件，将隐藏或者显示操作面板
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		cancelAnimation();
		doShowOrHideBar();
		// Committing "hasShowTip" keeps the slide tip from appearing on later starts.
		preferences.edit().putBoolean("hasShowTip", true).commit();
		ivSlideTip.setVisibility(View.GONE);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the down event, so onTouch keeps receiving the rest of the gesture
		// and flings and taps get reported.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (isFlipAble) {
			if (isAnimationEnd() && rlTop.getVisibility() == View.INVISIBLE) {
				// A horizontal travel over 80 pixels counts as a swipe. For example, 400→300 gives
				// 100, which shows the next caption, and 300→400 gives −100, which goes back.
				// Travel of 80 pixels or less does nothing, and vertical movement is ignored.
				if (e1.getX() - e2.getX() > 80.0F) {
					flipRightToNextCaption();
				} else if (e1.getX() - e2.getX() < -80.0F) {
					flipLeftToPreCaption();
				}
			}
		} else {
			// With a fixed caption, any fling toggles the bars, whatever its direction.
			doShowOrHideBar();
		}
		preferences.edit().putBoolean("hasShowTip", true).commit();
		ivSlideTip.setVisibility(View.GONE);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Every touch on the drawing layout is passed to the gesture detector, whose result
		// decides whether the view consumes it.
		return detector.onTouchEvent(event);
	}
}

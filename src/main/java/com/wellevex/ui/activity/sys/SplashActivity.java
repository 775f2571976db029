/*
 * Shows a three-page introductory pager, one image per IMG entry, with a row of dot indicators
 * under it that tracks the selected page. onPageSelected shows the enter button only on the last
 * page and moves the highlighted dot from lastPosition to the new index. Both the enter button and
 * the back key open the main screen and close this one. Two translate animations are also prepared
 * in onCreate with the same duration and interpolator.
 */
package com.wellevex.ui.activity.sys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.adapter.SplashAdapter;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.ScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * The array length fixes both the number of dots and the last-page index, which is 2 here.
	 */
	public static int[] IMG = new int[] { R.drawable.start_item1,
			R.drawable.start_item2, R.drawable.start_item3 };


	private Button btnEnter;

	private ScrollViewPager scrollViewPager;

	private SplashAdapter adapter;

	private List<TextView> flags;

	/** 底部加载图片标识 */
	private LinearLayout imgFlagContainer;

	/**
	 * Index of the currently highlighted dot; starts at 0 to match the first page.
	 */
	private int lastPosition = 0;

	/** 动画 */
	private TranslateAnimation hideAnimation, showAnimation;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        //1.加载适配器（注入数据）
		adapter = new SplashAdapter(this);
        // Must run before updateFlagsOnPageSelected(0), which reads the flags list built here.
        initBottomFlags();//2.初始化底部的状态标记
        initViews();//3.初始化其他控件
        initAnimation();//4.初始化动画
        scrollViewPager.setAdapter(adapter);//5.设置适配器
        // With lastPosition still 0, this call only highlights the first dot.
        updateFlagsOnPageSelected(0);
    }
    
    /**
	 * 初始化底部图标
	 */
	private void initBottomFlags() {
		imgFlagContainer = (LinearLayout) findViewById(R.id.imgFlagContainer);
		flags = new ArrayList<TextView>();
		LinearLayout.LayoutParams layoutParams;
		TextView imgView;
		// Only the number of IMG entries matters here; the drawable ids are not read, and each
		// pass adds one blurred dot.
		for (int i :IMG) {
			imgView = new TextView(this);

			layoutParams = new LinearLayout.LayoutParams(
					ToolsUtils.px2dip(this, 9), ToolsUtils.px2dip(this, 9));
			layoutParams.setMargins(10, 30, 10, 10);
			imgView.setLayoutParams(layoutParams);
			imgView.setBackgroundResource(R.drawable.dot_splah_blur);
			flags.add(imgView);
			imgFlagContainer.addView(imgView);
			imgFlagContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

    
    private void initViews(){
		scrollViewPager = (ScrollViewPager)findViewById(R.id.imagebrowser);
		scrollViewPager.addOnPageChangeListener(this);

		btnEnter = (Button)findViewById(R.id.btnEnter);

		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RedirectUtil.redirectToMainActivity(SplashActivity.this);
				finish();
			}
		});
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
    	//判断滑到那一页
        this.btnEnter.setVisibility(index == IMG.length - 1 ? View.VISIBLE : View.GONE);
		updateFlagsOnPageSelected(index);
		lastPosition = index;
	}
   
    /**
	 * 更新标记点
	 */
	public void updateFlagsOnPageSelected(int index) {
		// Skipping the reset when the index is unchanged avoids blurring the dot about to be
		// highlighted. Example: moving from 0 to 1 blurs dot 0 and focuses dot 1.
		if (lastPosition != index) {
			flags.get(lastPosition).setBackgroundResource(R.drawable.dot_splah_blur);
		}
		flags.get(index).setBackgroundResource(R.drawable.dot_splash_focus);
	} 
	
	/**
	 * 初始化显示/隐藏动画
	 */
	private void initAnimation() {
		// Slides a view from its place down by three times its own height; showAnimation below
		// runs the reverse path.
		hideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 3.0f);
		showAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 3.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showAnimation.setDuration(400);
		// Fill-after keeps the view at the end position once the 400 ms run finishes.
		showAnimation.setFillAfter(true);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		hideAnimation.setDuration(400);
		hideAnimation.setFillAfter(true);
		showAnimation.setInterpolator(new AccelerateInterpolator());
		hideAnimation.setInterpolator(new AccelerateInterpolator());
	}
    
    
    @Override
	public void onBackPressed() {
		// After the default back handling the main screen is opened as well, so leaving the intro
		// always lands there.
		super.onBackPressed();
		RedirectUtil.redirectToMainActivity(this);
		finish();
	}
}

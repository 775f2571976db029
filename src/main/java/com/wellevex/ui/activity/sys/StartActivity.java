/*
 * Fades in the launch icon over two seconds and, when the fade ends, picks the next screen by
 * comparing the version code saved in LocalStorage with the installed package's version code. A
 * higher installed code opens SplashActivity, otherwise MainActivity opens; the saved code is
 * overwritten first, so the intro appears once per upgrade. Pressing back skips the wait and goes
 * straight to the main screen.
 */
package com.wellevex.ui.activity.sys;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.wellevex.R;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.RedirectUtil;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends BaseActivity { 
	
    private AlphaAnimation animation;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 全屏设置
		 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        RelativeLayout launchIcon = (RelativeLayout)findViewById(R.id.launchIcon);
        initAnimation();
        launchIcon.startAnimation(animation);
        //在线参数
        MobclickAgent.updateOnlineConfig(this);
    }
    
    private void initAnimation(){
    	// Goes from 30% to full opacity; fill-after keeps the icon opaque after the fade.
    	animation = new AlphaAnimation(0.3f, 1.0f);
        this.animation.setFillAfter(true);
        this.animation.setDuration(2000);
        this.animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				int oldVersionCode = LocalStorage.versionCode(StartActivity.this);
				try {
					PackageInfo info = StartActivity.this.getPackageManager().getPackageInfo(StartActivity.this.getPackageName(), 0);
					int newVersionCode = info.versionCode;
					LocalStorage.setVersionCode(StartActivity.this, newVersionCode);
					// Example: saved 3 and installed 4 shows the intro; saved 4 and installed 4
					// opens the main screen.
					if(oldVersionCode < newVersionCode){
						RedirectUtil.redirectToSplashActivity(StartActivity.this);
					}else{
						RedirectUtil.redirectToMainActivity(StartActivity.this);
					}
					StartActivity.this.finish();
				} catch (PackageManager.NameNotFoundException e) {
					// If the package info cannot be read, no version is saved and the main screen
					// opens.
					RedirectUtil.redirectToMainActivity(StartActivity.this);
					StartActivity.this.finish();
					AppLog.e(e);
				}
			}
		}); 
    }
    
    @Override
	public void onBackPressed() {
    	RedirectUtil.redirectToMainActivity(StartActivity.this);
		StartActivity.this.finish();
	}
}

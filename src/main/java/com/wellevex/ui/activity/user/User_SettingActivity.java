/*
 * Settings screen linking to mobile rebinding, message settings, map management, about and
 * feedback, plus a version label and an exit button. Each row's click listener only opens the next
 * screen. The exit button shows a two-choice dialog. Log out ends the session and brings up the
 * login screen. Close starts MainActivity with a logout extra and finishes this screen.
 */
package com.wellevex.ui.activity.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.common.App;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.activity.MainActivity;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;

/**
 * 设置页
 */
public class User_SettingActivity extends BaseActivity {
	
	private LinearLayout aboutAppLt,mapManageC;
	private LinearLayout questionLt;
	private Button exitBtn;//退出登录
	private BaseHeader baseHeader;
	private LinearLayout messageSettingLt;
	/** 换绑手机 */
	private LinearLayout rebindMobileLt;
	/** 版本名称 */
	private TextView versionNameTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_setting);
		initTopBar();
		
		rebindMobileLt = (LinearLayout)findViewById(R.id.rebindMobileLt);
		messageSettingLt = (LinearLayout) findViewById(R.id.messageSettingLt);
		aboutAppLt=(LinearLayout)findViewById(R.id.LinearLayoutaboutapp);
		questionLt=(LinearLayout)findViewById(R.id.LinearLayoutquestion);
		exitBtn=(Button)findViewById(R.id.LinearLayoutExit);
		mapManageC = (LinearLayout)findViewById(R.id.mapManageC);
		versionNameTv = (TextView)findViewById(R.id.versionNameTv);
		// Version name is read once, when the screen is created.
		versionNameTv.setText(ToolsUtils.getVersionName(this));
		
		aboutAppLt.setOnClickListener(new ViewAppInfoClickListener());
		questionLt.setOnClickListener(new QuestionClickListener());
		rebindMobileLt.setOnClickListener( new RebindMobileClickListener());
		messageSettingLt.setOnClickListener(new MessageSettingClickListener());
		exitBtn.setOnClickListener(new ExitClickListener());
		mapManageC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				RedirectUtil.redirectToUser_MapManagementActivity(User_SettingActivity.this);
			}
		});
	}
	private void initTopBar(){
		baseHeader = (BaseHeader)findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("我的设置");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			
			@Override
			public void onRightBtnClick() {
			}
			@Override
			public void onLeftBtnClick() {
				User_SettingActivity.this.finish();
				
			}
		});
	}
	  //重写返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen, then the key is still passed on to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	User_SettingActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
  //换绑手机点击事件
	
	class RebindMobileClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The rebind row opens the change-mobile screen through RedirectUtil.
			RedirectUtil.redirectToUser_ChangeMobileActivity(User_SettingActivity.this);
		}
	}
	//消息设置点击事件
	 class MessageSettingClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				RedirectUtil.redirectToMessage_SettingActivity(User_SettingActivity.this);
			}
		}
	//关于我们点击事件
	class ViewAppInfoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(User_SettingActivity.this, User_Setting_AboutApp.class);
			startActivity(intent);
		}
	}
	//问题反馈点击事件
		class QuestionClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {				
				startActivity(new Intent(User_SettingActivity.this,User_Setting_FeedBack.class));
			}
		}
	
    class ExitClickListener implements View.OnClickListener {

        final CharSequence[] items = {"退出登录", "关闭泊"};

			@Override
			public void onClick(View view) {
				
				//弹出选择退出方式的对话框
				final android.app.AlertDialog alertDialog = new AlertDialog.Builder(User_SettingActivity.this).create();
				LayoutInflater inflater = getLayoutInflater();
				View v = inflater.inflate(R.layout.customer_alertdialog_exit, null);
				TextView tvLogout = (TextView) v.findViewById(R.id.tvLogout);
				TextView tvClose = (TextView) v.findViewById(R.id.tvClose);
				
				tvLogout.setOnClickListener(new View.OnClickListener() {  //退出登录
					@Override
					public void onClick(View v) {
						((App)User_SettingActivity.this.getApplication()).logout();
						ToastUtils.showWithShortTime("已退出登录！", User_SettingActivity.this);
						//跳转到首页
						RedirectUtil.redirectToMainActivity(User_SettingActivity.this);
						//跳转到登录页
						RedirectUtil.redirectToLoginActivity(User_SettingActivity.this);
						// Dismissed before finishing so the dialog window is not left on a
						// finishing activity.
						alertDialog.dismiss();
						User_SettingActivity.this.finish();
					}
				});
				tvClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(User_SettingActivity.this,MainActivity.class);
						// Close does not call logout here; it only passes logout=true and leaves
						// its handling to MainActivity.
						intent.putExtra("logout", true);
						startActivity(intent);
						alertDialog.dismiss();
						User_SettingActivity.this.finish();
					}
				});
				
				// The inflated layout replaces the default dialog content and must be set before
				// show.
				alertDialog.setView(v);
				alertDialog.show();
				
			}
		}

}

/*
 * Logs the user in with a phone number and an SMS code. Getting a code starts a 60-second
 * countdown on the get button, registers for automatic code fill-in and sends the SMS request.
 * Pressing login checks both fields and calls the login API. Replies to the send, login and
 * vehicle-list calls all arrive through one Handler, keyed by the request constants, and it first
 * dismisses the shared progress dialog. A successful login stores the Account in App and then asks
 * for the vehicle list, whose reply decides whether the add-vehicle screen opens before this one
 * finishes. cancelTimer and onDestroy tear down the timer, the SMS listener and any queued
 * messages together.
 */
package com.wellevex.ui.activity.sys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellevex.R;
import com.wellevex.api.NA_GetSysItemCodeApi;
import com.wellevex.api.NA_GetVehicleListApi;
import com.wellevex.api.V3_SmsSendApi;
import com.wellevex.api.V3_UserLoginApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.ISmsCompleted;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.SMSCompletedEventArgs;
import com.wellevex.utils.SmsCompleteManager;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;

import java.util.List;

/**
 * 登录：手机号 + 短信验证码（首次登录即注册）。登录成功后账号存入 App 并返回调用的界面；
 * 还没有车牌的用户先去添加车牌。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ISmsCompleted {

	/**
	 * These are the message codes handed to the APIs, so the Handler can tell their replies apart.
	 * They share one switch with Constants.GET_ERROR, so each value must differ from it.
	 */
	private static final int GET_VALIDATECODE = 1;
	private static final int LOGIN = 2;
	private static final int GET_CARNOS = 3;

	private EditText edvmobile, edvVerify;
	private Button btnGetVerityNo, btnLogin;
	private TimeCount timeCount;
	/** 已登录成功，之后的错误（取车牌失败）只提示并返回 */
	private boolean logined = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_act_login);
		initTopBar();
		findViews();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("登录");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				LoginActivity.this.finish();
			}
		});
	}

	private void findViews() {
		edvmobile = (EditText) findViewById(R.id.edvmobile);
		edvVerify = (EditText) findViewById(R.id.edvVerify);
		btnGetVerityNo = (Button) findViewById(R.id.btnGetVerityNo);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnGetVerityNo.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGetVerityNo:
			getValidateCode();
			break;
		case R.id.btnLogin:
			login();
			break;
		default:
			break;
		}
	}

	private void getValidateCode() {
		String mobile = edvmobile.getText().toString().trim();
		// The whole string must be 11 digits: a 1, then a digit from 1 to 9, then nine more
		// digits. "13812345678" passes; "10812345678" and a 10-digit number fail.
		if (!mobile.matches("1[1-9]{1}[0-9]{9}")) {
			ToastUtils.showWithShortTime("请先检查手机号码填写是否正确", this);
		} else if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			// The countdown starts before the request is sent. If the send fails,
			// onGetValidateCode calls cancelTimer to undo the countdown and the listener.
			startToTimer();
			// 注册短信监听器，收到验证码短信后自动填写
			SmsCompleteManager.Instance.addCompletedListener(this);
			onSmsEvent(mobile, 1);
			new V3_SmsSendApi(handler, getApplication(), mobile, GET_VALIDATECODE).getData();
		}
	}

	private void onGetValidateCode(Message msg) {
		// msg.obj holds the send state as an Integer, and 0 means sent. Any other value resets the
		// button so the user can ask again straight away.
		int state = (Integer) msg.obj;
		if (state != 0) {
			onSmsEvent(edvmobile.getText().toString(), -1);
			ToastUtils.showWithShortTime("验证码发送失败，请检查手机号填写是否正确", this);
			cancelTimer();
		} else {
			ToastUtils.showWithShortTime("验证码已发送至您的手机，请注意查收", this);
		}
	}

	private void login() {
		String mobile = edvmobile.getText().toString().trim();
		String code = edvVerify.getText().toString().trim();
		if (!mobile.matches("1[1-9]{1}[0-9]{9}")) {
			ToastUtils.showWithShortTime("手机号格式不正确", this);
		} else if (!code.matches("[0-9]{4}")) {
			ToastUtils.showWithShortTime("验证码只能是4位数字", this);
		} else if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			dialog = DialogUtils.getCustomDialog("登录中……", this);
			new V3_UserLoginApi(handler, getApplication()).login(mobile, code, LOGIN);
		}
	}

	private void onLoginSuccess(Message msg) {
		// The flag is set before the vehicle-list request goes out, so an error in that later call
		// closes the screen instead of leaving a logged-in user on the login form.
		logined = true;
		cancelTimer();
		App.getInstance().setAccount((Account) msg.obj);
		ToastUtils.showWithShortTime("登录成功", this);
		// 自动支付单笔上限，存入本地
		new NA_GetSysItemCodeApi(handler, getApplication()).get(0);
		// 没有车牌的用户先添加车牌
		dialog = DialogUtils.getCustomDialog("加载中……", this);
		new NA_GetVehicleListApi(handler, getApplication()).get(GET_CARNOS);
	}

	private void onGetCarnos(Message msg) {
		// A null list and an empty list are treated alike. Either way the activity finishes
		// afterwards, which returns to the caller.
		List<String> carnos = (List<String>) msg.obj;
		if (carnos == null || carnos.isEmpty()) {
			startActivity(new Intent(this, Login_AddVehicleActivity.class));
		}
		finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, error or not, closes whatever progress dialog is showing at that
			// moment.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case GET_VALIDATECODE:
				onGetValidateCode(msg);
				break;
			case LOGIN:
				onLoginSuccess(msg);
				break;
			case GET_CARNOS:
				onGetCarnos(msg);
				break;
			case Constants.GET_ERROR:
				ToastUtils.showWithShortTime(String.valueOf(msg.obj), LoginActivity.this);
				// Before login succeeds, an error only shows a toast, so the user can correct the
				// input and try again.
				if (logined) {
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	private void startToTimer() {
		if (timeCount == null) {
			// The timer is created once and reused; start() restarts it from the full 60 seconds.
			// Clicks are blocked by onTick, not here.
			timeCount = new TimeCount(60 * 1000, 1000);
		}
		timeCount.start();
		btnGetVerityNo.setBackgroundResource(R.drawable.bg_btn_disable);
		btnGetVerityNo.setPadding(0, 0, 0, 0);
	}

	private void cancelTimer() {
		SmsCompleteManager.Instance.removeListener(this);
		if (timeCount != null) {
			timeCount.cancel();
		}
		resetGetButton();
	}

	private void resetGetButton() {
		btnGetVerityNo.setText("获取");
		btnGetVerityNo.setClickable(true);
		// This re-enables the phone field, which onTick locks so the number cannot change while a
		// code is pending for it.
		edvmobile.setFocusableInTouchMode(true);
		btnGetVerityNo.setBackgroundResource(R.drawable.bg_button);
		btnGetVerityNo.setPadding(0, 0, 0, 0);
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			SmsCompleteManager.Instance.removeListener(LoginActivity.this);
			resetGetButton();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetVerityNo.setClickable(false);
			edvmobile.setFocusableInTouchMode(false);
			// Integer division truncates the remaining time, so 45,500 ms left shows "45秒".
			btnGetVerityNo.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 读取到短信验证码后自动填写
	 */
	@Override
	public void DoEvent(SMSCompletedEventArgs event) {
		edvVerify.setText(event.GetVerityNo());
		// The listener is removed after the first fill, so later messages do not overwrite the
		// code.
		SmsCompleteManager.Instance.removeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the countdown from ticking against a destroyed screen. Clearing
		// the handler drops any queued API replies.
		cancelTimer();
		handler.removeCallbacksAndMessages(null);
	}
}

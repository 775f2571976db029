/*
 * Checks the logged-in user's current phone number by SMS before they can bind a new one. The
 * number comes from the Account held by App, read once in onCreate, so this screen needs a
 * logged-in account. Getting a code starts a 60-second countdown and automatic code fill-in, then
 * sends the SMS request. Confirming sends the four-digit code to the validate API. Replies arrive
 * through one Handler: a validate state of 0 moves on to the rebind screen and finishes this one,
 * and any other state shows its description.
 */
package com.wellevex.ui.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.BaseApi;
import com.wellevex.api.V3_SmsSendApi;
import com.wellevex.api.V3_SmsValidateApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.ISmsCompleted;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.SMSCompletedEventArgs;
import com.wellevex.utils.SmsCompleteManager;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;

/**
 * 换绑手机第一步：验证原手机号，通过后进入绑定新手机（User_RebindMobileActivity）
 */
public class User_ChangeMobileActivity extends BaseActivity implements View.OnClickListener, ISmsCompleted {

	/**
	 * These message codes identify the send and validate replies in the Handler's switch, next to
	 * Constants.GET_ERROR.
	 */
	private static final int GET_VALIDATECODE = 1;
	private static final int VALIDATE = 2;

	private TextView tvMobile;
	private EditText edvVerify;
	private Button btnGetVerityNo, btnOk;
	private Account account;
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The account must be read before findViews, which calls account.getMobile() to fill the
		// number label.
		account = ((App) getApplication()).getAccount();
		setContentView(R.layout.user_act_changemobile);
		initTopBar();
		findViews();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("验证原手机");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				User_ChangeMobileActivity.this.finish();
			}
		});
	}

	private void findViews() {
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		edvVerify = (EditText) findViewById(R.id.edvVerify);
		btnGetVerityNo = (Button) findViewById(R.id.btnGetVerityNo);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvMobile.setText(account.getMobile());
		btnGetVerityNo.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGetVerityNo:
			getValidateCode();
			break;
		case R.id.btnOk:
			validate();
			break;
		default:
			break;
		}
	}

	private void getValidateCode() {
		// No format check is made, because the number comes from the stored account and not from
		// user input.
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			startToTimer();
			SmsCompleteManager.Instance.addCompletedListener(this);
			onSmsEvent(account.getMobile(), 1);
			new V3_SmsSendApi(handler, getApplication(), account.getMobile(), GET_VALIDATECODE).getData();
		}
	}

	private void onGetValidateCode(Message msg) {
		// msg.obj is the send state; 0 means sent. Any other value resets the countdown and the
		// listener so the user can ask again.
		int state = (Integer) msg.obj;
		if (state != 0) {
			onSmsEvent(account.getMobile(), -1);
			ToastUtils.showWithShortTime("验证码发送失败，请稍后再试", this);
			cancelTimer();
		} else {
			ToastUtils.showWithShortTime("验证码已发送至您的手机，请注意查收", this);
		}
	}

	private void validate() {
		String code = edvVerify.getText().toString().trim();
		// Exactly four digits are required, the same rule the login screen uses.
		if (!code.matches("[0-9]{4}")) {
			ToastUtils.showWithShortTime("验证码只能是4位数字", this);
		} else if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			dialog = DialogUtils.getCustomDialog("验证中……", this);
			new V3_SmsValidateApi(handler, getApplication()).validate(account.getMobile(), code, VALIDATE);
		}
	}

	private void onValidated(Message msg) {
		int state = (Integer) msg.obj;
		// A state of 0 means the code matched. This screen then closes, so going back from the
		// rebind screen skips it.
		if (state == 0) {
			RedirectUtil.redirectToUser_RebindMobileActivity(this);
			finish();
		} else {
			// Other states are turned into readable text by BaseApi.getStateDesc. The countdown
			// keeps running, so the user can retype the code.
			ToastUtils.showWithShortTime(BaseApi.getStateDesc(state), this);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case GET_VALIDATECODE:
				onGetValidateCode(msg);
				break;
			case VALIDATE:
				onValidated(msg);
				break;
			case Constants.GET_ERROR:
				// Network or server errors only show a toast, and the screen stays open.
				ToastUtils.showWithShortTime(String.valueOf(msg.obj), User_ChangeMobileActivity.this);
				break;
			default:
				break;
			}
		}
	};

	private void startToTimer() {
		if (timeCount == null) {
			// The timer is created once and reused; start() restarts it from 60 seconds, and
			// onTick then blocks the button.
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

	/**
	 * Unlike the login screen, there is no number field to unlock here, because the number is a
	 * read-only label.
	 */
	private void resetGetButton() {
		btnGetVerityNo.setText("获取");
		btnGetVerityNo.setClickable(true);
		btnGetVerityNo.setBackgroundResource(R.drawable.bg_button);
		btnGetVerityNo.setPadding(0, 0, 0, 0);
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			SmsCompleteManager.Instance.removeListener(User_ChangeMobileActivity.this);
			resetGetButton();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetVerityNo.setClickable(false);
			// The remaining milliseconds are truncated to whole seconds, so 30,900 ms shows "30秒".
			btnGetVerityNo.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 读取到短信验证码后自动填写
	 */
	@Override
	public void DoEvent(SMSCompletedEventArgs event) {
		edvVerify.setText(event.GetVerityNo());
		// The listener is removed after the first fill, so a later SMS cannot replace the code.
		SmsCompleteManager.Instance.removeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This stops the countdown and the SMS listener and drops queued replies, so nothing
		// touches the views after destroy.
		cancelTimer();
		handler.removeCallbacksAndMessages(null);
	}
}

/*
 * Lets a signed-in user move their account to a new mobile number in two steps: request an SMS
 * code for the typed number, then submit the number and code. Both requests reply to one Handler.
 * It tells the replies apart by the what code given to each API and reads an Integer state from
 * msg.obj, where 0 means success. While a code is pending, a 60-second TimeCount locks the request
 * button. An SMS listener registered with SmsCompleteManager fills the code field; the timer end,
 * a failed send, an autofill and onDestroy each unregister it.
 */
package com.wellevex.ui.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellevex.R;
import com.wellevex.api.BaseApi;
import com.wellevex.api.V3_SmsSendApi;
import com.wellevex.api.V3_UserBindmobileApi;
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
import com.wellevex.view.CustomProgressDialog;

public class User_RebindMobileActivity extends BaseActivity implements View.OnClickListener, ISmsCompleted{

	private EditText edvmobile, edvVerify;
	private Button btnOk, btnGetVerityNo;
	private Account account;
	private BaseHeader baseHeader; 
	private int count = 120;
	private TimeCount timeCount;
	private EditText  validateCodeET;
	
	/**
	 * Message what codes; each API is given one of these so handleMessage can route its reply.
	 */
	private final int GET_VALIDATECODE = 4;
	private final static int TYPE_REBIND_MOBILE = 9;

	private String verity = ""; //全局验证码字符串
	/**
	 * Set only while the rebind request runs; handleMessage dismisses it on whatever message
	 * arrives next.
	 */
	private CustomProgressDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Used to reject a number equal to the one already bound, and updated with the new number
		// after a successful rebind.
		account = ((App)getApplication()).getAccount();
		setContentView(R.layout.user_act_rebindmobile);
        findViews();
	}
	
	private void findViews(){
		validateCodeET=(EditText)findViewById(R.id.validateCodeET);
		baseHeader = (BaseHeader)findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("绑定新手机");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			
			@Override
			public void onRightBtnClick() {
				
			}
			
			@Override
			public void onLeftBtnClick() {
				User_RebindMobileActivity.this.finish();
			}
		});
		edvmobile = (EditText) findViewById(R.id.edvmobile);
		edvVerify = (EditText) findViewById(R.id.edvVerify);
		btnOk = (Button)findViewById(R.id.btnOk);
		btnGetVerityNo = (Button)findViewById(R.id.btnGetVerityNo);
		btnGetVerityNo.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}
	
	private void getValidateCode(){
		if(NetWorkUtils.isNetWorkConnectedWithTips(this)){
			String mobile = edvmobile.getText().toString().trim();
			// matches() needs the whole string to fit: 11 digits, first digit 1, second 1-9. For
			// example 13812345678 passes, while 10812345678 or any 10-digit number fails.
			if(!mobile.matches("1[1-9]{1}[0-9]{9}")){
	        	ToastUtils.showWithShortTime("请先检查手机号码填写是否正确", this);
	        }else if(edvmobile.getText().toString().equals(account.getMobile())){
				ToastUtils.showWithShortTime("新手机号和原手机号相同，无需重新绑定。", this);
			}else {
				// Timer and SMS listener start before the send request so the button locks at
				// once; if the send fails, onGetValidateCode undoes both through cancelTimer.
				startToTimer();
				//注册短信监听器
				SmsCompleteManager.Instance.addCompletedListener(this);
				onSmsEvent(mobile, 1);
				new V3_SmsSendApi(handler, getApplication(), mobile, GET_VALIDATECODE).getData();
			}
		}
		
	}
	
	private void startToTimer(){
		if(timeCount == null){
			// Created once and reused: 60 000 ms in total, ticking every 1 000 ms.
			timeCount = new TimeCount(60*1000,1*1000);
		}
		timeCount.start();
		btnGetVerityNo.setBackgroundResource(R.drawable.bg_btn_disable);
		// Padding is reset because setting a drawable background can apply that drawable's own
		// padding.
		btnGetVerityNo.setPadding(0,0,0,0);
	}
	
	private void onGetValidateCode( Message msg ){
		int state = (Integer) msg.obj;
		String mobile = edvmobile.getText().toString();
		// Any non-zero state counts as a failed send: the SMS event is reported with -1, then the
		// listener is dropped and the button unlocked so the user can retry.
		if( state != 0 ){
			onSmsEvent(mobile, -1);
			ToastUtils.showWithShortTime("验证码发送失败，请检查手机号填写是否正确", this);
			cancelTimer();
		}else {
			ToastUtils.showWithShortTime("验证码已发送至您的手机，请注意查收", this);
		}
	}
	
	/**
	 * Mirrors TimeCount.onFinish, but also cancels the countdown so no later tick locks the button
	 * again.
	 */
	private void cancelTimer(){
		SmsCompleteManager.Instance.removeListener(this);
		if(timeCount != null){
			timeCount.cancel();
		}
		btnGetVerityNo.setText("获取");
		btnGetVerityNo.setClickable(true);
		edvmobile.setFocusableInTouchMode(true);
		
	
		btnGetVerityNo.setBackgroundResource(R.drawable.bg_button);
		btnGetVerityNo.setPadding(0,0,0,0);
		
	}
	
	
	class TimeCount extends CountDownTimer{
		
		public TimeCount(long millisInFuture,long countDownInterval){
			super(millisInFuture,countDownInterval);
		}
		@Override
		public void onFinish() {
			SmsCompleteManager.Instance.removeListener(User_RebindMobileActivity.this);
			btnGetVerityNo.setText("获取");
			btnGetVerityNo.setClickable(true);
			edvmobile.setFocusableInTouchMode(true);
			
		
			btnGetVerityNo.setBackgroundResource(R.drawable.bg_button);
			btnGetVerityNo.setPadding(0,0,0,0);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetVerityNo.setClickable(false);
			// Locking the number field during the countdown keeps the number being verified from
			// changing, and focus moves to the code field.
			edvmobile.setFocusableInTouchMode(false);
			validateCodeET.requestFocus();
			// Integer division drops the fraction, so 45 300 ms remaining shows as 45秒.
			btnGetVerityNo.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	private void onRebindResult(Message msg){
		int state = (Integer) msg.obj;
		
		// On success the new number is stored on the account and the session ended. The main
		// screen opens, then the login screen, and this activity finishes.
		if (state == 0) {
			ToastUtils.showWithShortTime("手机绑定成功，请重新登录", this);
			account.setMobile(edvmobile.getText().toString().trim());
			((App)this.getApplication()).logout();
			//跳转到首页
			RedirectUtil.redirectToMainActivity(this);
			//跳转到登录页
			RedirectUtil.redirectToLoginActivity(this);
			finish();
		} else {
			String message = "";
			// Only this state gets a fixed message; every other failure text comes from
			// BaseApi.getStateDesc.
			if(state == -1102004){
				message = "账号已注册，不能绑定";
			}
			else{
				message = BaseApi.getStateDesc(state);
			}
			ToastUtils.showWithLongTime(message, this);
		}
	}
	
	private void reBindMobile(){
		if( NetWorkUtils.isNetWorkConnectedWithTips(this)){
			if(formValidate()){
				// Reference is kept so handleMessage can dismiss the dialog when the reply
				// arrives.
				dialog = DialogUtils.getCustomDialog("重新绑定中…", this);
				String validateCode=validateCodeET.getText().toString();
				new V3_UserBindmobileApi(handler, getApplication()).rebind(TYPE_REBIND_MOBILE, edvmobile.getText().toString().trim()
						,validateCode
						);
			}
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, so at most one toast appears: number
	 * format, then same-as-current number, then an empty code.
	 */
	private boolean formValidate(){
        boolean isValid = true;
        String mobile = edvmobile.getText().toString().trim();
        if (!mobile.matches("1[1-9]{1}[0-9]{9}")) {
            ToastUtils.showWithShortTime("手机号格式不正确" , this);
            isValid = false;
        }
        else if(edvmobile.getText().toString().equals(account.getMobile())){
			ToastUtils.showWithShortTime("新手机号和原手机号相同，无需重新绑定。", this);
			isValid = false;
		}
        else {
        	String validateCode=validateCodeET.getText().toString();
    		if(TextUtils.isEmpty(validateCode)){
    			ToastUtils.showWithShortTime("验证码不能为空", this);
    			isValid = false;
    		}
        }
        
        
        return isValid;
    }
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before dispatch, so the dialog also closes on GET_ERROR and on unknown
			// codes.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			switch (msg.what) {
			case GET_VALIDATECODE:
				onGetValidateCode(msg);
				break;
			case TYPE_REBIND_MOBILE:
				onRebindResult(msg);
				break;
				
			case Constants.GET_ERROR:
				// For GET_ERROR, msg.obj holds error text rather than an Integer state.
				ToastUtils.showWithShortTime(msg.obj.toString(), User_RebindMobileActivity.this);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTimer();
		// Dropping queued messages keeps a late API reply from touching views or starting
		// activities after teardown.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			reBindMobile();
			break;
		case R.id.btnGetVerityNo:
			getValidateCode();
		default:
			break;
		}
	}

	/**
     * 读取到短信验证码后自动填写
     */
    @Override
    public void DoEvent( SMSCompletedEventArgs event ) {
    	// The listener is removed after the first code, so a later SMS cannot overwrite the filled
    	// value.
    	validateCodeET.setText(event.GetVerityNo());
    	
    	SmsCompleteManager.Instance.removeListener(this);
    }
	
}

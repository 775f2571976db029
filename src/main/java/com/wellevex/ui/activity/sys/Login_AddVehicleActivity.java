/*
 * Collects a licence plate as a province label plus up to five typed characters, checks it against
 * a plate pattern, and registers it through NA_RegeditCarApi, whose results come back to the
 * shared handler. The handler dismisses the progress dialog and routes by message code: success
 * opens a confirmation dialog that may start a gift lookup, a failed registration forwards the
 * plate to VehicleNo_GetbackActivity, and errors are toasted. The province label is filled from
 * VehicleNo_SetActivity through onActivityResult, and pending handler messages are dropped in
 * onDestroy.
 */
package com.wellevex.ui.activity.sys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_GetGiftInfoApi;
import com.wellevex.api.NA_RegeditCarApi;
import com.wellevex.common.Constants;
import com.wellevex.model.GiftInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;

public class Login_AddVehicleActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener {

	private Button btnNext;
	private EditText edtVehicleNo;
	private BaseHeader baseHeader;
	private TextView tvProvince;

	/**
	 * Progress dialog created before each network request; the handler closes it on whatever
	 * message arrives.
	 */
	private CustomProgressDialog dialog = null;
	private NA_RegeditCarApi regeditCarApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_addvechicle);
		initTopBar();
		findViews();
		// The handler field is already set here because field initialisers run before onCreate.
		regeditCarApi = new NA_RegeditCarApi(handler,getApplication());
	}

	private void findViews() {
		edtVehicleNo = (EditText) findViewById(R.id.edtvechicleno);
		edtVehicleNo.addTextChangedListener(this);
		btnNext = (Button) findViewById(R.id.btnnext);
		btnNext.setOnClickListener(this);
		tvProvince = (TextView) findViewById(R.id.tvProvince);
		tvProvince.setOnClickListener(this);
		// The pattern needs seven characters, so with this five-character cap the province label
		// must supply at least two, e.g. "粤B" plus "12345" gives "粤B12345".
		edtVehicleNo.setFilters(new InputFilter[]{filter,new InputFilter.LengthFilter(5)});//二级车牌最多六位，设置5位再加上省份就六位了
	}
	
	/**
	 * 提交按钮事件
	 */
	private void submit(){
		// The province label text and the typed text are joined directly, with no separator.
		String carNo = tvProvince.getText()+edtVehicleNo.getText().toString();
		if(validateCarNo(carNo)){
			// The pattern is one CJK ideograph, then five digits or uppercase letters, then one
			// more digit, uppercase letter or listed character such as 学 or 领.
			if(!carNo.matches("^[\\u4E00-\\u9FA5][\\dA-Z]{5}[\\dA-Z|学|领]{1}$")){//正则判断一下车牌
				ToastUtils.showWithShortTime("车牌格式不正确", this);
			}else{
				dialog = DialogUtils.getCustomDialog("操作中……", this);
				// Only the plate is sent; the other three arguments are empty strings. The outcome
				// arrives later as handler message 3, message 4 or an error.
				regeditCarApi.regeditCar(carNo, "", "", "");
			}
		}
	}
	
	/**
	 * 提交到服务器前 车牌号码验证
	 */
	private boolean validateCarNo(String carNo) {
		boolean validate = false;
		
		// On a mismatch the toast is shown here, so the caller only acts on the boolean.
		if(carNo.matches("^[\\u4E00-\\u9FA5][\\dA-Z]{5}[\\dA-Z|学|领]{1}$")){//正则判断一下车牌
			validate=true;
		}else{
			ToastUtils.showWithShortTime("车牌格式不正确", this);
		}
		return validate;
	}

	// 顶部条事件监听
	private void initTopBar() {
		baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("车辆信息");
		baseHeader
				.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

					@Override
					public void onRightBtnClick() {
					}

					@Override
					public void onLeftBtnClick() {
						Login_AddVehicleActivity.this.finish();
					}
				});
	}

	private void onRegisterSuccess(Message msg) {
		String message = "你的手机已与车牌关联认证，e泊将为你实时推送车辆出入场消息";
		DialogUtils.showConfirmDialog(this, message, "知道了",
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {						
						// A coupon type of 0 requests gift info, whose reply is handled as message
						// 2; any other value goes straight to the main screen.
						if (LocalStorage.couponType(Login_AddVehicleActivity.this,
								LocalStorage.COUPON_NEW) == 0) {//若有优惠卷, 跳转到"优惠卷界面".否则直接跳转到主界面
						// The gift API is created on the first confirmation and reused afterwards.
						if(giftInfoApi == null)
							giftInfoApi = new NA_GetGiftInfoApi(handler,getApplication());
						giftInfoApi.get(2,Constants.TYPE_NEW);
							dialog = DialogUtils.getCustomDialog("操作中……", Login_AddVehicleActivity.this);
						} else {
							RedirectUtil
									.redirectToMainActivity(Login_AddVehicleActivity.this);
							finish();
						}
					}
				}, false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing all callbacks and messages keeps late API replies from reaching views of a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The listener is detached while the text is rewritten, otherwise setText would re-enter
		// onTextChanged endlessly; the cursor is then moved to the end because setText resets it.
		edtVehicleNo.removeTextChangedListener(this);
		edtVehicleNo.setText(s.toString().toUpperCase());
		edtVehicleNo.setSelection(s.toString().length());
		edtVehicleNo.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvProvince:
			Intent intent = new Intent(this, VehicleNo_SetActivity.class);
			// Request code 0 is matched in onActivityResult to receive the chosen province.
			startActivityForResult(intent, 0);
			break;
		case R.id.btnnext:
			submit();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Reads the "plate" extra; only a RESULT_OK reply updates the label.
				tvProvince.setText(data.getStringExtra("plate"));
				break;
			default:
				break;
			}
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismissing first means every outcome, including unlisted codes, ends the progress
			// state.
			if(dialog != null && dialog.isShowing())
				dialog.dismiss();
			switch(msg.what){
			case Constants.GET_ERROR://提示
				ToastUtils.showWithShortTime(msg.obj.toString(), Login_AddVehicleActivity.this);
				break;
			case 2://优惠卷
				RedirectUtil.redirectToGiftActivity(mContext, (GiftInfo)msg.obj);
				finish();
				break;
				
			case 3://注册成功
					onRegisterSuccess(msg);
				break;
			case 4://注册失败
				// Passes the same concatenated plate so the next screen can show which plate is
				// taken.
				RedirectUtil.redirectToVehicleNo_GetbackActivity(Login_AddVehicleActivity.this, tvProvince.getText()+edtVehicleNo.getText().toString());
				break;
			case NA_GetGiftInfoApi.GIFT_ERROR:
				// A gift lookup error falls back to normal back navigation.
				onBackPressed();
				break;
			}
		}
	};
	private NA_GetGiftInfoApi giftInfoApi;
	
}

/*
 * Registers a parking lock. onClick reads the trimmed code and name, stops on an empty field or no
 * network, opens a progress dialog and calls the register API. The API replies through the
 * handler. On REGISTER_LOCK the returned LockerInfo is saved locally and the screen closes. On
 * Constants.GET_ERROR the message is shown as a toast and the screen stays open so the user can
 * try again. The inherited dialog field is shared: the click path sets it and the handler
 * dismisses it.
 */
package com.wellevex.ui.activity.ble;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellevex.R;
import com.wellevex.api.NA_ParkLockRegisterParkLockApi;
import com.wellevex.common.Constants;
import com.wellevex.model.LockerInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;

/**
 * 添加车位锁：输入车位锁编号和新名称后登记
 */
public class Ble_AddActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Reply code passed to bind and matched in the handler; the switch there needs it distinct
	 * from Constants.GET_ERROR.
	 */
	private static final int REGISTER_LOCK = 1001;

	private EditText edtLockCode;
	private EditText edtLockName;
	private NA_ParkLockRegisterParkLockApi registerApi;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before any branch so the progress dialog closes on both success and error.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case REGISTER_LOCK:
				LockerInfo lockerInfo = (LockerInfo) msg.obj;
				// A failed local save is only logged; the REGISTER_LOCK reply has already arrived,
				// so the success toast and finish still run.
				try {
					// 先存到本地，离线时列表也能看到
					lockerInfo.saveThrows();
				} catch (Exception e) {
					AppLog.e(e);
				}
				ToastUtils.showWithShortTime("添加成功", mContext);
				finish();
				break;
			case Constants.GET_ERROR:
				// The screen stays open on error so the user can edit the fields and submit again.
				ToastUtils.showWithShortTime(msg.obj.toString(), mContext);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_act_add);
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("添加车位锁");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onLeftBtnClick() {
				finish();
			}

			@Override
			public void onRightBtnClick() {
			}
		});
		edtLockCode = (EditText) findViewById(R.id.edtLockCode);
		edtLockName = (EditText) findViewById(R.id.edtLockName);
		((Button) findViewById(R.id.btnOk)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btnOk) {
			return;
		}
		// Both fields are trimmed, so input of only spaces counts as empty and is rejected below.
		String code = edtLockCode.getText().toString().trim();
		String name = edtLockName.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			ToastUtils.showWithShortTime("请输入车位锁编号", this);
			return;
		}
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showWithShortTime("请输入车位锁名称", this);
			return;
		}
		if (!NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			return;
		}
		// Created on the first submit and reused for later ones, always bound to this handler.
		if (registerApi == null) {
			registerApi = new NA_ParkLockRegisterParkLockApi(handler, getApplication());
		}
		// Assigned before the call so the handler can dismiss it when the reply arrives.
		dialog = DialogUtils.getCustomDialog("提交中……", this);
		// 新名称作为 lockname，车位锁编号作为 lockrandomcode
		registerApi.bind(name, code, REGISTER_LOCK);
	}
}

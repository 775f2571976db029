/*
 * Scanner screen that records where the car is parked. A scanned code is checked by
 * QRcodeUtils.isSearchCarQrcode, and a valid one is saved as the car location with type 1 after
 * the photo record is cleared. Whether a location already existed decides the exit: either return
 * the description to the caller, or open the location main screen. The header's right button
 * switches to the photo record screen instead.
 */
package com.wellevex.ui.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.search.LocationInfo;
import com.wellevex.ui.activity.qrcode.CaptureActivity;
import com.wellevex.utils.QRcodeUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;

/**
 * 类说明: 标记停车位置页面
 */
public class LS_LocationActivity extends CaptureActivity implements View.OnClickListener {
	private TextView scan_tips;
	private CheckBox switchBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_act_location);
		initTopBar();
		initQRcode();
		findViews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
    	// Analytics events are sent on every start, not only when the activity is first created.
    	onSC_MarkerAndSearchEvent("扫码记录");
    	onSC_SweepRecordPageView();
	};
	
	private void findViews() {
		scan_tips = (TextView) findViewById(R.id.scan_tips);
		scan_tips.setText("请扫描附近的e泊二维码，标记当前位置");
		switchBtn = (CheckBox) findViewById(R.id.switchBtn);
		switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	light();
            	if (isChecked) {
            		onSC_SysLight();
                	switchBtn.setText("关灯");
				} else {
					switchBtn.setText("开灯");
				}
            }
        });
	}
	
	private void initTopBar(){
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("扫码记录");
		baseHeader.setRightText("拍照记录");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
				RedirectUtil.toPhotoActivity(LS_LocationActivity.this);
				finish();
			}

			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void handleDecode(String result) {
		LocationInfo locationInfo = QRcodeUtils.isSearchCarQrcode(result);
		if (locationInfo == null) {//非e泊二维码
			ToastUtils.showWithShortTime("无效二维码，请扫描附近的e泊二维码。", LS_LocationActivity.this);
			// Posts restart_preview to the capture handler after 3000 ms, so scanning resumes once
			// the toast has shown.
			getHandler().sendEmptyMessageDelayed(R.id.restart_preview, 3000);
		} else {//是e泊二维码
			locationInfo.setType(1);
			// Clears the photo record so that only the scanned location remains.
			ToolsUtils.clearPhotoInfo(LS_LocationActivity.this);
			//只需要保存车位置信息即可
			if (QRcodeUtils.existCarLocationInfo()) {//存在位置信息，覆盖保存并返回结果
				QRcodeUtils.saveCarLocationInfo(locationInfo);
				Intent intent = new Intent();
        		intent.putExtra("des", locationInfo.getDes());
        		LS_LocationActivity.this.setResult(Activity.RESULT_OK,intent);
        		LS_LocationActivity.this.finish();
			} else {//不存在位置信息，直接保存
				QRcodeUtils.saveCarLocationInfo(locationInfo);
				RedirectUtil.toLocationMainActivity(LS_LocationActivity.this);
				finish();
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// If the light was on, unchecking fires the listener and calls light() again.
		switchBtn.setChecked(false);
	}
}

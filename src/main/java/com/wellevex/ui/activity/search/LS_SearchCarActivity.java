/*
 * Scanner screen for finding the parked car. A valid code becomes the owner's position with type 2
 * and is compared with the stored car location. A different parking code offers to delete all
 * saved LocationInfo rows and go home. A different floor (fn) asks the user to reach the car's
 * floor first. Only a match on both is saved. Each dialog button that keeps the user here posts
 * restart_preview, so scanning resumes.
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
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.QRcodeUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;

import org.litepal.crud.DataSupport;

/**
 * 类说明: 扫码找车页面
 */
public class LS_SearchCarActivity extends CaptureActivity implements View.OnClickListener {
	private TextView scan_tips;
	private CheckBox switchBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_act_searchcar);
		initTopBar();
		initQRcode();
		findViews();
	}
	
	private void findViews() {
		scan_tips = (TextView) findViewById(R.id.scan_tips);
		scan_tips.setText("请扫描附近的e泊二维码，生成找车路径");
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
	
	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("扫码找车");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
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
			ToastUtils.showWithShortTime("无效二维码，请扫描附近的e泊二维码。", LS_SearchCarActivity.this);
			getHandler().sendEmptyMessageDelayed(R.id.restart_preview, 3000);
		} else {//是e泊二维码
			// Type 2 marks an owner position, unlike the type 1 that the marking screen sets on
			// the car position.
			locationInfo.setType(2);
			// The car position saved earlier. Its parkcode is compared first, then its floor.
			LocationInfo carInfo = QRcodeUtils.getCarLocation(this);
			if (!carInfo.getParkcode().equals(locationInfo.getParkcode())) {//不是同一个停车场
				DialogUtils.showMsgDialog(LS_SearchCarActivity.this,
						"您的爱车不在这个停车场，是否清除爱车位置信息。", "清除", new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						onSC_SweepRecordModify();
						// Deletes every LocationInfo row through LitePal before returning to the
						// main screen.
						DataSupport.deleteAll(LocationInfo.class);
						RedirectUtil.redirectToMainActivity(LS_SearchCarActivity.this);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getHandler().sendEmptyMessage(R.id.restart_preview);
					}
				},false);
			} else if (!carInfo.getFn().equals(locationInfo.getFn())) {//不是同一层
				// For example, with the car on B1 and the user on B2, the message names B1 twice
				// and B2 once.
				String content = "您的爱车在" + carInfo.getFn() + "，您在" + locationInfo.getFn() +
						"，请先到达" + carInfo.getFn() + "，再执行扫码。";
				DialogUtils.showConfirmDialog(LS_SearchCarActivity.this, content,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getHandler().sendEmptyMessage(R.id.restart_preview);
					}
				},false);
			} else {
				//只需要保存车主位置信息即可
				if (QRcodeUtils.existOwnerLocationInfo()) {//存在车主位置信息，覆盖保存并返回结果
					QRcodeUtils.saveOwnerLocationInfo(locationInfo);
					Intent intent = new Intent();
	        		LS_SearchCarActivity.this.setResult(Activity.RESULT_OK,intent);
	        		LS_SearchCarActivity.this.finish();
				} else {//不存在车主位置信息，直接保存
					QRcodeUtils.saveOwnerLocationInfo(locationInfo);
					RedirectUtil.redirectToSearchCarMainActivity(LS_SearchCarActivity.this);
					finish();
				}
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Unchecking here fires the listener only if the light was on, calling light() once more.
		switchBtn.setChecked(false);
	}
}

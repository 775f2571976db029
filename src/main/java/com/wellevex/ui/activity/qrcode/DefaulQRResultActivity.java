/*
 * Shows the raw text of the "result" intent extra for scans that need no further parsing, under a
 * fixed header whose back button finishes the activity.
 */
package com.wellevex.ui.activity.qrcode;

import android.os.Bundle;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.view.BaseHeader;

/** 
 * 类说明: 二维码扫描后，不需要再解析的情况，跳转到此Activity
 */
public class DefaulQRResultActivity extends BaseActivity {
	private TextView qrResultTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_activity_result);
		initTopBar();
		qrResultTv = (TextView) findViewById(R.id.qr_result);
		// Displays whatever string the caller put in the extra; nothing is parsed here.
		qrResultTv.setText(getIntent().getStringExtra("result"));
	}
	
	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("扫描结果");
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
}

/*
 * Static screen that shows the monthly-rental rules layout under a titled header; the left header
 * button closes it and the right one does nothing.
 */
package com.wellevex.ui.activity.monthly;

import android.os.Bundle;

import com.wellevex.R;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.view.BaseHeader;

/**
 * 关于月租
 * 
 */
public class Monthly_DetailRuleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTopBar, which looks up the header inside it.
		setContentView(R.layout.monthly_act_rule);
		initTopBar();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("关于月租");
		baseHeader
				.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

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

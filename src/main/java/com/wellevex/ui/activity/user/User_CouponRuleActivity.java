/*
 * Static screen that shows the coupon usage rules from its layout, with a header whose back button
 * closes it.
 */
package com.wellevex.ui.activity.user;

import android.os.Bundle;

import com.wellevex.R;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.view.BaseHeader;

/**
 * 优惠券使用规则
 */
public class User_CouponRuleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_coupon_rule);
		initTopBar();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("优惠券使用规则");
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

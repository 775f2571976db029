/*
 * Shows the auto-pay rule text with the per-payment limit filled in. The limit is read from
 * LocalStorage.
 */
package com.wellevex.ui.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.LocalStorage;
import com.wellevex.view.BaseHeader;

/**
 * 自动支付规则
 */
public class User_AutoPayRuleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_autopay_rule);
		initTopBar();
		// 单笔上限取登录时保存的系统配置（maxautopayment）
		TextView tvRule = (TextView) findViewById(R.id.tvRule);
		// The limit returned by LocalStorage.systemCode is passed as the format argument of the
		// rule string resource.
		tvRule.setText(getString(R.string.screens_a_autopay_rule, LocalStorage.systemCode(this)));
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("自动支付规则");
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

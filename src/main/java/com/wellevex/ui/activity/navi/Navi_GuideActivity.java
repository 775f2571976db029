/*
 * Reads the BNRoutePlanNode passed under Navi_MainActivity.ROUTE_PLAN_NODE and shows its name,
 * latitude and longitude through the screens_a_navi_start format string.
 */
package com.wellevex.ui.activity.navi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.wellevex.R;

/**
 * 导航界面：显示 Navi_MainActivity 规划好的路线起点（extra "routePlanNode"）
 */
public class Navi_GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_act_guide);
		// The extra is required; if it is absent, node is null and the getName call below throws.
		BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra(Navi_MainActivity.ROUTE_PLAN_NODE);
		TextView tvRoute = (TextView) findViewById(R.id.tvRoute);
		tvRoute.setText(getString(R.string.screens_a_navi_start, node.getName(), node.getLatitude(), node.getLongitude()));
	}
}

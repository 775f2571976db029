/*
 * Lets the user pick one coupon from a JSON list in the couponList extra and passes the current
 * choice from couponInfo to the adapter. Picking a row, or tapping the no-use text, returns
 * RESULT_OK with a couponInfo extra and closes the screen. The header's right text opens the
 * coupon rules page.
 */
package com.wellevex.ui.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.model.CouponInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.activity.user.User_CouponRuleActivity;
import com.wellevex.ui.adapter.CouponSelectAdapter;
import com.wellevex.view.BaseHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 选择优惠券
 * */

public class Pay_SelectCouponActivity extends BaseActivity implements
		View.OnClickListener, CouponSelectAdapter.OnCouponSelectListener {

	private ListView listView;
	private TextView tvNoUse;
	private ScrollView scrollView;
	// 列表为空时显示该View
	private View emptyView;
	private CouponSelectAdapter adapter;
	private ArrayList<CouponInfo> couponList = new ArrayList<CouponInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_act_selectcoupon);
		initTopBar();
		findViews();
	}

	private void findViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		tvNoUse = (TextView) findViewById(R.id.tvNoUse);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		// Gson turns the JSON array into CouponInfo objects; the TypeToken keeps the element type
		// that generics would otherwise erase.
		couponList = new Gson().fromJson(getIntent().getStringExtra("couponList"),
				new TypeToken<ArrayList<CouponInfo>>() {}.getType());
		DisplayMetrics metric = new DisplayMetrics();
		// The screen width in pixels is handed to the adapter for sizing rows.
		getWindowManager().getDefaultDisplay().getMetrics(metric);// 获取屏幕宽度
		int width = metric.widthPixels;
		CouponInfo couponInfo = getIntent().getParcelableExtra("couponInfo");
		adapter = new CouponSelectAdapter(this, couponList, width, couponInfo);
		adapter.setSelectListener(this);
		listView.setAdapter(adapter);
		tvNoUse.setOnClickListener(this);
		// Posting defers the scroll until after the pending layout, so the page starts at the top
		// once the list has been laid out.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("选择优惠券");
		baseHeader.setRightText("使用规则");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {
				startActivity(new Intent(Pay_SelectCouponActivity.this,
						User_CouponRuleActivity.class));
			}

			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNoUse:
			Intent intent = new Intent();
			// A CouponInfo made from an empty string and 0 is returned under the same key as a
			// real selection, so the caller always finds a couponInfo extra.
			intent.putExtra("couponInfo", new CouponInfo("", 0));
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onSelect(CouponInfo couponInfo) {
		Intent intent = new Intent();
		intent.putExtra("couponInfo", couponInfo);
		setResult(RESULT_OK, intent);
		finish();
	}

}

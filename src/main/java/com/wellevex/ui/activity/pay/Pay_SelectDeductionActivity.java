/*
 * Lets the user pick one deduction voucher from the parcelable list in the deductionList extra. It
 * reuses the coupon-selection layout with the no-use text relabelled. The adapter gets the screen
 * width and the current choice from the deduction extra. Selecting a row returns it under
 * deduction; the no-use text returns RESULT_OK with no extras.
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
import com.wellevex.model.DeductionInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.adapter.DeductionSelectAdapter;
import com.wellevex.view.BaseHeader;

import java.util.ArrayList;

/**
 * 选择抵扣券
 * */

public class Pay_SelectDeductionActivity extends BaseActivity implements View.OnClickListener,
		DeductionSelectAdapter.OnDeductionSelectListener {

	private ListView listView;
	private TextView tvNoUse;
	private ScrollView scrollView;
	// 列表为空时显示该View
	private View emptyView;
	private DeductionSelectAdapter adapter;
	private ArrayList<DeductionInfo> deductionList = new ArrayList<DeductionInfo>();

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
		tvNoUse.setText("不使用抵扣券");
		listView = (ListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		// Replaces the field's initial empty list with the extra; if the extra is absent, the
		// adapter receives null.
		deductionList = getIntent().getParcelableArrayListExtra("deductionList");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);// 获取屏幕宽度
		int width = metric.widthPixels;
		DeductionInfo deduction = getIntent().getParcelableExtra("deduction");
		adapter = new DeductionSelectAdapter(this, deductionList, width, deduction);
		adapter.setSelectListener(this);
		listView.setAdapter(adapter);
		tvNoUse.setOnClickListener(this);
		// Deferred so it runs after layout and the screen opens at the top.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("选择抵扣券");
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
		switch (v.getId()) {
		case R.id.tvNoUse:
			Intent intent = new Intent();
			// The caller sees RESULT_OK without a deduction extra, unlike the intent sent after a
			// selection.
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onSelect(DeductionInfo deduction) {
		// Called by the adapter when a row is chosen; the chosen voucher goes back under deduction
		// and the screen closes.
		Intent intent = new Intent();
		intent.putExtra("deduction", deduction);
		setResult(RESULT_OK, intent);
		finish();
	}

}

/*
 * Shows the stored car and owner locations and a route text built from both, and passes the
 * elapsed planning time in milliseconds to onSearchCar. Rescan opens LS_SearchCarActivity for a
 * result and plans again on OK; the map button opens Search_ShowMapActivity with the car's park
 * code. Finishing deletes every stored LocationInfo. It then either fetches a search coupon, whose
 * reply the handler turns into the gift screen, or returns to the main screen.
 */
package com.wellevex.ui.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_GetGiftInfoApi;
import com.wellevex.model.GiftInfo;
import com.wellevex.search.LocationInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.QRcodeUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.view.BaseHeader;

import org.litepal.crud.DataSupport;

/**
 * 车辆寻车主页：爱车位置（扫码标记）与车主位置（扫码找车）在同一停车场同一层，给出寻车路线
 */
public class Search_CarMainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed twice to the gift API and matched in the handler; the switch there needs it distinct
	 * from NA_GetGiftInfoApi.GIFT_ERROR.
	 */
	private static final int GET_COUPON_INFO = 2;

	private TextView tvCarLocation, tvOwnerLocation, tvRoute;
	/**
	 * Park code of the car location. It is refreshed by every planRoute and sent to the map screen
	 * as the "parkcode" extra.
	 */
	private String parkcode;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before either branch so the "正在获取..." dialog closes whatever the outcome.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case GET_COUPON_INFO:
				// onCP_Search runs just before leaving for the gift screen; both coupon outcomes
				// finish this screen.
				onCP_Search();
				RedirectUtil.redirectToGiftActivity(Search_CarMainActivity.this, (GiftInfo) msg.obj);
				finish();
				break;
			// A failed coupon fetch also returns to the main screen, the same as having no coupon.
			case NA_GetGiftInfoApi.GIFT_ERROR:
				RedirectUtil.redirectToMainActivity(Search_CarMainActivity.this);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_act_car_main);
		initTopBar();
		tvCarLocation = (TextView) findViewById(R.id.tvCarLocation);
		tvOwnerLocation = (TextView) findViewById(R.id.tvOwnerLocation);
		tvRoute = (TextView) findViewById(R.id.tvRoute);
		findViewById(R.id.btnRescan).setOnClickListener(this);
		findViewById(R.id.btnFinish).setOnClickListener(this);
		findViewById(R.id.btnMap).setOnClickListener(this);
		// Both locations are read and shown as soon as the screen opens.
		planRoute();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("寻车路线");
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

	/**
	 * 读取两处位置并生成路线，记录所花时间
	 */
	private void planRoute() {
		// The elapsed time covers both location reads and setting the three texts.
		long start = System.currentTimeMillis();
		LocationInfo carInfo = QRcodeUtils.getCarLocation(this);
		LocationInfo ownerInfo = QRcodeUtils.getOwnerLocation(this);
		parkcode = carInfo.getParkcode();
		tvCarLocation.setText(carInfo.getFn() + " " + carInfo.getDes());
		tvOwnerLocation.setText(ownerInfo.getFn() + " " + ownerInfo.getDes());
		// carInfo.getFn(), ownerInfo.getDes() and carInfo.getDes() fill the screens_a_route
		// placeholders in that order.
		tvRoute.setText(getString(R.string.screens_a_route, carInfo.getFn(), ownerInfo.getDes(), carInfo.getDes()));
		onSearchCar(System.currentTimeMillis() - start);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRescan:
			// The request code is Search_ShowMapActivity.LOCATION_REPLAN_LOCATION;
			// onActivityResult checks the same constant.
			startActivityForResult(new Intent(this, LS_SearchCarActivity.class), Search_ShowMapActivity.LOCATION_REPLAN_LOCATION);
			break;
		case R.id.btnMap:
			startActivity(new Intent(this, Search_ShowMapActivity.class).putExtra("parkcode", parkcode));
			break;
		case R.id.btnFinish:
			finishSearch();
			break;
		default:
			break;
		}
	}

	/**
	 * 完成找车：清除位置记录；有找车优惠券时领取，否则回首页
	 */
	private void finishSearch() {
		// Locations are deleted before the coupon check, so they are gone whichever branch runs.
		DataSupport.deleteAll(LocationInfo.class);
		// A coupon is fetched only when couponType for COUPON_SEARCH is 0 and the network is
		// connected. Any other value, or no network, goes straight to the main screen.
		if (LocalStorage.couponType(this, LocalStorage.COUPON_SEARCH) == 0 && NetWorkUtils.isNetworkConnected(this)) {
			dialog = DialogUtils.getCustomDialog("正在获取...", this);
			new NA_GetGiftInfoApi(handler, getApplication()).get(GET_COUPON_INFO, GET_COUPON_INFO);
		} else {
			RedirectUtil.redirectToMainActivity(this);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 重新扫码后（LS_SearchCarActivity 覆盖保存车主位置）重新规划
		if (requestCode == Search_ShowMapActivity.LOCATION_REPLAN_LOCATION && resultCode == RESULT_OK) {
			// Only an OK result replans; a cancelled rescan keeps the current texts and park code.
			planRoute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops replies that are already queued, so they do not navigate away from a destroyed
		// screen.
		handler.removeCallbacksAndMessages(null);
	}
}

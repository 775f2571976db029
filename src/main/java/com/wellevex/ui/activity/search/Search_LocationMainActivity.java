/*
 * Shows the saved car location as floor and description. Each of four buttons reports an onSC_
 * event before acting: mark the spot again via LS_LocationActivity for a result, find the car via
 * LS_SearchCarActivity, finish the search, or open the map for the park code. An OK result from
 * re-marking reads the location again. Finishing deletes all stored LocationInfo rows, then either
 * fetches a search coupon through the handler or returns to the main screen. The header's right
 * button leaves for the photo record screen instead.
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
 * 车辆定位：扫码标记的爱车位置，可重新标记、扫码找车、完成找车、查看微地图
 */
public class Search_LocationMainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for re-marking; only onActivityResult reads it.
	 */
	private static final int REMARK_LOCATION = 1;
	/**
	 * Reply code passed twice to the gift API; the handler's switch needs it distinct from
	 * NA_GetGiftInfoApi.GIFT_ERROR.
	 */
	private static final int GET_COUPON_INFO = 2;

	private TextView tvFloor, tvDes;
	private String parkcode;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the coupon dialog before either branch.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			// Both coupon outcomes leave and finish this screen.
			case GET_COUPON_INFO:
				RedirectUtil.redirectToGiftActivity(Search_LocationMainActivity.this, (GiftInfo) msg.obj);
				finish();
				break;
			case NA_GetGiftInfoApi.GIFT_ERROR:
				RedirectUtil.redirectToMainActivity(Search_LocationMainActivity.this);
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
		setContentView(R.layout.search_act_location_main);
		initTopBar();
		tvFloor = (TextView) findViewById(R.id.tvFloor);
		tvDes = (TextView) findViewById(R.id.tvDes);
		findViewById(R.id.btnRemark).setOnClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		findViewById(R.id.btnFinish).setOnClickListener(this);
		findViewById(R.id.btnMap).setOnClickListener(this);
		showLocation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// These events fire on every onStart, so returning from the map or re-mark screen reports
		// them again.
		onSC_MarkerAndSearchEvent("扫码记录");
		onSC_SweepRecordPageView();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("车辆定位");
		baseHeader.setRightText("拍照记录");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
				// Finishing here means pressing back on the photo screen does not return to this
				// one.
				RedirectUtil.toPhotoActivity(Search_LocationMainActivity.this);
				finish();
			}

			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
	}

	/**
	 * Reads the car location fresh each time; it runs at creation and again after a successful
	 * re-mark.
	 */
	private void showLocation() {
		LocationInfo carInfo = QRcodeUtils.getCarLocation(this);
		// Kept for the map button's "parkcode" extra.
		parkcode = carInfo.getParkcode();
		tvFloor.setText(carInfo.getFn());
		tvDes.setText(carInfo.getDes());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRemark:
			onSC_SweepRecordModify();
			// Started for a result so onActivityResult can refresh the location; this screen stays
			// open meanwhile.
			startActivityForResult(new Intent(this, LS_LocationActivity.class), REMARK_LOCATION);
			break;
		case R.id.btnSearch:
			onSC_SweepRecordFind();
			// Unlike re-marking, this closes the screen and no result comes back here.
			RedirectUtil.toLS_SearchCarActivity(this);
			finish();
			break;
		case R.id.btnFinish:
			onSC_SweepRecordFindFinish();
			finishSearch();
			break;
		case R.id.btnMap:
			onSC_SweepRecordDownLoadMap();
			startActivity(new Intent(this, Search_ShowMapActivity.class).putExtra("parkcode", parkcode));
			break;
		default:
			break;
		}
	}

	/**
	 * 清除位置记录；有找车优惠券时领取，否则回首页
	 */
	private void finishSearch() {
		// Deleted before the coupon check, so the locations are cleared whichever branch runs.
		DataSupport.deleteAll(LocationInfo.class);
		// A fetch happens only when couponType for COUPON_SEARCH is 0 and the network is
		// connected; otherwise it goes straight to the main screen.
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
		// 重新标记后（LS_LocationActivity 覆盖保存并返回 "des"）刷新位置
		if (requestCode == REMARK_LOCATION && resultCode == RESULT_OK) {
			showLocation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued coupon replies so they do not navigate away from a destroyed screen.
		handler.removeCallbacksAndMessages(null);
	}
}

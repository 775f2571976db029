/*
 * Shows one park's name and coordinates from the Intent and starts navigation to it from the
 * user's position. It listens to the shared LocationService in gcj02 coordinates; once a network
 * or offline fix has arrived, the navigate button passes that fix as the start and the park's
 * coordinates as the destination to Navi_MainActivity. Before the first fix, the button only shows
 * a wait message.
 */
package com.wellevex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.wellevex.R;
import com.wellevex.common.App;
import com.wellevex.service.LocationService;
import com.wellevex.ui.activity.navi.Navi_MainActivity;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;

/**
 * 停车场位置，可导航前往
 */
public class Park_AddressActivity extends BaseActivity implements View.OnClickListener {

	private String name;
	private double lat;
	private double lng;

	private LocationService locService;
	private MyLocationListener locListener;
	private BDLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_act_address);
		Bundle bundle = getIntent().getExtras();
		// Keys name, lat and lng are the ones ParkMap_MainActivity puts in its bundle; getDouble
		// returns 0.0 for a missing key.
		name = bundle.getString("name");
		lat = bundle.getDouble("lat");
		lng = bundle.getDouble("lng");
		initTopBar();
		findViews();
		initLoc();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("停车场位置");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onLeftBtnClick() {
				finish();
			}

			@Override
			public void onRightBtnClick() {
			}
		});
	}

	private void findViews() {
		((TextView) findViewById(R.id.tvParkName)).setText(name);
		((TextView) findViewById(R.id.tvLatLng)).setText("纬度：" + lat + "  经度：" + lng);
		Button btnNavi = (Button) findViewById(R.id.btnNavi);
		btnNavi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnNavi) {
			// A missing fix only shows a message; the screen keeps listening, so a later tap can
			// succeed.
			if (location == null) {
				ToastUtils.showWithShortTime("正在定位，请稍后再试", this);
				return;
			}
			// Navi_MainActivity 按 GCJ02 坐标读取起点和终点
			Bundle bundle = new Bundle();
			bundle.putParcelable("loc", new LatLng(location.getLatitude(), location.getLongitude()));
			// The destination passes on the received coordinates unchanged.
			bundle.putParcelable("des", new LatLng(lat, lng));
			RedirectUtil.redirect(this, Navi_MainActivity.class, bundle);
		}
	}

	private void initLoc() {
		locListener = new MyLocationListener();
		locService = ((App) getApplication()).locationService;
		LocationClientOption mOption = locService.getDefaultLocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		// ParkMap_MainActivity sets bd09ll on the same shared option object, so the screen that
		// applies it last decides the shared client's coordinate type.
		mOption.setCoorType("gcj02");
		locService.setLocationOption(mOption);
		locService.registerListener(locListener);
		locService.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop halts the client shared by every screen, not only this screen's listener.
		locService.unregisterListener(locListener);
		locService.stop();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only network and offline fixes count; anything else leaves location unchanged, so
			// the button keeps waiting if no fix has arrived.
			if (location != null
					&& (location.getLocType() == BDLocation.TypeNetWorkLocation
							|| location.getLocType() == BDLocation.TypeOffLineLocation)) {
				// Each accepted fix replaces the previous one, so navigation starts from the
				// latest.
				Park_AddressActivity.this.location = location;
			}
		}
	}
}

/*
 * Lists parks near the user and shows details for the one tapped. Location comes from the shared
 * LocationService; the first accepted fix, or a fallback after 2 seconds using the last saved
 * position, runs loadParks, which queries NA_GetMapBaseApi, and the reply fills the list through
 * handler. Tapping a park asks NA_GetMapDetailApi for its address and free spaces, and the detail
 * buttons open the fee page or the address screen for selectedPark. isFirst lets location fixes
 * trigger only the first automatic load; later loads come from pull-to-refresh.
 */
package com.wellevex.ui.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.wellevex.R;
import com.wellevex.api.NA_GetMapBaseApi;
import com.wellevex.api.NA_GetMapDetailApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.ParkBase;
import com.wellevex.model.ParkListInfo;
import com.wellevex.service.LocationService;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地图找车：附近停车场列表（地图以列表代替），停车场详情、收费标准和位置导航
 */
public class ParkMap_MainActivity extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener {

	/**
	 * LOAD_PARKS is internal; GET_PARKS and GET_DETAIL are passed to the APIs as message codes so
	 * handler can tell their replies apart.
	 */
	private static final int LOAD_PARKS = 1001;
	private static final int GET_PARKS = 1002;
	private static final int GET_DETAIL = 1003;
	/**
	 * 地图缩放级别，对应 NA_GetMapBaseApi.SCALE[20 - 14] = 1000 米
	 */
	private static final int MAP_SCALE = 14;

	private LocationService locService;
	private MyLocationListener locListener;
	/**
	 * Latest accepted network or offline fix; while null, rows show no distance and queries use
	 * the saved coordinates.
	 */
	private BDLocation location;
	/**
	 * Stays true until loadParks has actually sent a query; while true, each accepted fix posts
	 * LOAD_PARKS.
	 */
	private boolean isFirst = true;

	private XListView listView;
	private TextView tvLoadEmpty;
	private LinearLayout layoutDetail;
	private TextView tvDetailName, tvDetailAddr, tvDetailSpace;
	private Button btnFee, btnAddress;

	/**
	 * Backing list for ParkAdapter; onGetParks clears and refills it in place so the adapter keeps
	 * the same reference.
	 */
	private List<ParkBase> parks = new ArrayList<ParkBase>();
	private ParkAdapter adapter;
	/**
	 * Park whose details were last requested; a list reload sets it back to null, and then the
	 * detail buttons do nothing.
	 */
	private ParkBase selectedPark;

	private NA_GetMapBaseApi getMapBaseApi;
	private NA_GetMapDetailApi getMapDetailApi;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_PARKS:
				// Drops any other pending LOAD_PARKS, such as the 2-second fallback, so a fix and
				// the fallback do not both send a query.
				removeMessages(LOAD_PARKS);
				loadParks();
				break;
			case GET_PARKS:
				dismissDialog();
				// Ends the pull-to-refresh indicator whether the load came from pulling or from
				// startup.
				listView.stopRefresh();
				onGetParks((ParkListInfo) msg.obj);
				break;
			case GET_DETAIL:
				dismissDialog();
				onGetDetail((HashMap<String, Object>) msg.obj);
				break;
			case Constants.GET_ERROR:
				dismissDialog();
				// Both the dialog and the refresh indicator are reset before the failure text is
				// shown, so the screen is not left spinning.
				listView.stopRefresh();
				ToastUtils.showWithShortTime(msg.obj.toString(), mContext);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parkmap_act_main);
		initTopBar();
		findViews();
		initLoc();
		onNavi_main();
		// 2 秒内没有定位结果时，按上次保存的位置查询
		handler.sendEmptyMessageDelayed(LOAD_PARKS, 2000);
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("地图找车");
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
		listView = (XListView) findViewById(R.id.listView);
		tvLoadEmpty = (TextView) findViewById(R.id.tv_load_empty);
		layoutDetail = (LinearLayout) findViewById(R.id.layoutDetail);
		tvDetailName = (TextView) findViewById(R.id.tvDetailName);
		tvDetailAddr = (TextView) findViewById(R.id.tvDetailAddr);
		tvDetailSpace = (TextView) findViewById(R.id.tvDetailSpace);
		btnFee = (Button) findViewById(R.id.btnFee);
		btnAddress = (Button) findViewById(R.id.btnAddress);
		// Only pull-to-refresh is used; load-more is off and onLoadMore is empty.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.hideFooter();
		adapter = new ParkAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row may not be a park, so the item comes from the parent and is
				// type-checked rather than indexing parks with the list position.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof ParkBase) {
					showDetail((ParkBase) item);
				}
			}
		});
		btnFee.setOnClickListener(this);
		btnAddress.setOnClickListener(this);
	}

	private void loadParks() {
		// Offline, a tip is shown, the indicator stops and isFirst stays true, so a later fix
		// still triggers a load.
		if (!NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			listView.stopRefresh();
			return;
		}
		double lat, lng;
		// Prefers the live fix; otherwise it uses the coordinates LocalStorage saved from an
		// earlier fix.
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		} else {
			lat = LocalStorage.locationLat(this);
			lng = LocalStorage.locationLng(this);
		}
		// Each API object is made once on first use and reused for later requests.
		if (getMapBaseApi == null) {
			getMapBaseApi = new NA_GetMapBaseApi(handler, getApplication());
		}
		// Any showing dialog is closed before the field is given a new one, so no dialog is left
		// open without a reference.
		dismissDialog();
		dialog = DialogUtils.getCustomDialog("加载中……", this);
		// Queries at zoom level MAP_SCALE around lat and lng; the reply is handled under
		// GET_PARKS.
		getMapBaseApi.get(GET_PARKS, lat, lng, MAP_SCALE, false);
		isFirst = false;
	}

	private void onGetParks(ParkListInfo info) {
		parks.clear();
		if (info.getParks() != null) {
			parks.addAll(info.getParks());
		}
		adapter.notifyDataSetChanged();
		// The empty text appears for zero parks, including when the reply's list was null.
		tvLoadEmpty.setVisibility(parks.size() == 0 ? View.VISIBLE : View.GONE);
		// Hiding the panel and clearing selectedPark together keeps the panel from showing a park
		// that may not be in the new list.
		layoutDetail.setVisibility(View.GONE);
		selectedPark = null;
	}

	private void showDetail(ParkBase park) {
		onNavi_icon();
		if (!NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			return;
		}
		// Set before the request so onGetDetail knows which park's name to show; if a reload
		// clears it meanwhile, the reply is ignored.
		selectedPark = park;
		if (getMapDetailApi == null) {
			getMapDetailApi = new NA_GetMapDetailApi(handler, getApplication());
		}
		dismissDialog();
		dialog = DialogUtils.getCustomDialog("加载中……", this);
		getMapDetailApi.get(GET_DETAIL, park.getParkid(), park.getParkowner());
	}

	private void onGetDetail(HashMap<String, Object> detail) {
		// Null when the list was reloaded after the tap or when the reply carried no detail.
		if (selectedPark == null || detail == null) {
			return;
		}
		onNavi_park_detail();
		tvDetailName.setText(selectedPark.getParkname());
		// A missing address shows as empty text rather than the word null.
		Object addr = detail.get("parkadr");
		tvDetailAddr.setText(addr == null ? "" : addr.toString());
		// Gson 把数字读成 Double
		tvDetailSpace.setText("空余车位：" + toInt(detail.get("freespace")) + " / "
				+ toInt(detail.get("totalspace")));
		layoutDetail.setVisibility(View.VISIBLE);
	}

	/**
	 * Numbers are truncated and anything else becomes 0; for example, 12.0 gives 12 and null gives
	 * 0.
	 */
	private int toInt(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	@Override
	public void onClick(View v) {
		// Without a loaded selection both buttons do nothing.
		if (selectedPark == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnFee:
			onNavi_fee();
			Intent intent = new Intent(this, ParkMap_FeeActivity.class);
			// These extra keys must match the ones ParkMap_FeeActivity reads: parkname, parkcode
			// and parkowner.
			intent.putExtra("parkname", selectedPark.getParkname());
			intent.putExtra("parkcode", selectedPark.getParkcode());
			intent.putExtra("parkowner", selectedPark.getParkowner());
			startActivity(intent);
			break;
		case R.id.btnAddress:
			onNavi_navi();
			Bundle bundle = new Bundle();
			// Park_AddressActivity reads the keys name, lat and lng from this bundle.
			bundle.putString("name", selectedPark.getParkname());
			bundle.putDouble("lat", selectedPark.getLat());
			bundle.putDouble("lng", selectedPark.getLng());
			RedirectUtil.redirect(this, Park_AddressActivity.class, bundle);
			break;
		}
	}

	@Override
	public void onRefresh(XListView xListView) {
		loadParks();
	}

	@Override
	public void onLoadMore(XListView xListView) {
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void initLoc() {
		locListener = new MyLocationListener();
		locService = ((App) getApplication()).locationService;
		// The option object is shared with other screens; Park_AddressActivity sets gcj02 on the
		// same object, so each screen sets its own coordinate type before starting.
		LocationClientOption mOption = locService.getDefaultLocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		mOption.setCoorType("bd09ll");
		locService.setLocationOption(mOption);
		locService.registerListener(locListener);
		locService.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending fallback keeps loadParks from running after the screen is gone;
		// stop halts the shared client, not only this listener.
		handler.removeMessages(LOAD_PARKS);
		locService.unregisterListener(locListener);
		locService.stop();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only network and offline fixes are accepted; GPS results and failed fixes are
			// ignored.
			if (location != null
					&& (location.getLocType() == BDLocation.TypeNetWorkLocation
							|| location.getLocType() == BDLocation.TypeOffLineLocation)) {
				ParkMap_MainActivity.this.location = location;
				// 保存为下次打开时的位置
				LocalStorage.setLocationLat(ParkMap_MainActivity.this, location.getLatitude());
				LocalStorage.setLocationLng(ParkMap_MainActivity.this, location.getLongitude());
				// Redraws the rows so their distances use the new position.
				adapter.notifyDataSetChanged();
				if (isFirst) {
					handler.sendEmptyMessage(LOAD_PARKS);
				}
			}
		}
	}

	private class ParkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return parks.size();
		}

		@Override
		public Object getItem(int position) {
			return parks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and a new one is inflated only when no old view is offered.
			if (convertView == null) {
				convertView = View.inflate(ParkMap_MainActivity.this, R.layout.parkmap_item_park, null);
			}
			ParkBase park = parks.get(position);
			((TextView) convertView.findViewById(R.id.tvParkName)).setText(park.getParkname());
			((TextView) convertView.findViewById(R.id.tvDistance)).setText(getDistance(park));
			return convertView;
		}

		/**
		 * Rounds the Location.distanceBetween result to whole meters; under 1000 it shows meters,
		 * otherwise kilometres with one decimal, for example 850.4 gives "850米" and 1234 gives
		 * "1.2公里".
		 */
		private String getDistance(ParkBase park) {
			if (location == null) {
				return "";
			}
			float[] results = new float[1];
			Location.distanceBetween(location.getLatitude(), location.getLongitude(),
					park.getLat(), park.getLng(), results);
			int meters = Math.round(results[0]);
			return meters < 1000 ? meters + "米" : String.format("%.1f公里", meters / 1000f);
		}
	}
}

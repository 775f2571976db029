/*
 * Starts turn-by-turn navigation between two points passed as LatLng extras. When the navigation
 * SDK is already initialized, it plans the route at once. Otherwise it makes an app folder on
 * external storage, initializes the SDK there, and plans the route from the init-success callback.
 * The route-plan listener then either opens the guide screen with the start node or shows a
 * failure toast, and it closes this activity in both cases.
 */
package com.wellevex.ui.activity.navi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.vi.VDeviceAPI;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Navi_MainActivity extends Activity {
	private static final String APP_FOLDER_NAME = "ebopark";
	private String mSDCardPath;
	private LatLng loc, des;
	String authinfo = null;
	/**
	 * Progress dialog for route planning; the listener dismisses it only if it is showing.
	 */
	private CustomProgressDialog dialog;

	public static final String ROUTE_PLAN_NODE = "routePlanNode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = DialogUtils.getCustomDialog("路径规划中...", this);
		initData();
		if (BaiduNaviManager.isNaviInited()) {
			routeplanToNavi();
		} else {
			// If external storage isn't mounted, neither initialization nor route planning runs.
			if (initDirs())
				initNavi();
		}
	}

	private void initData() {
		Bundle b = getIntent().getExtras();
		// Both extras must be present: getExtras returns null when the intent carries none, and
		// routeplanToNavi reads loc and des without checks.
		loc = b.getParcelable("loc");
		des = b.getParcelable("des");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returns true once a storage path was found and mkdir did not throw. Returns false only when
	 * storage isn't mounted or mkdir throws.
	 */
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		boolean isSuccess = false;
		if (mSDCardPath != null) {
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					f.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return isSuccess;
				}
			}
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 初始化导航
	 */
	private void initNavi() {
		// The SDK's native libraries are looked up in BaiduNaviSDK_SO under the storage root.
		BaiduNaviManager.getInstance().setNativeLibraryPath(
				mSDCardPath + "/BaiduNaviSDK_SO");
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {

					}

					public void initSuccess() {
						// Route planning waits for this callback because it needs the initialized
						// SDK.
						routeplanToNavi();
					}

					public void initStart() {
					}

					public void initFailed() {
					}

				}, null);

	}

	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 启动GPS导航
	 */
	private void routeplanToNavi() {
		// BNRoutePlanNode takes longitude before latitude, and both nodes mark their coordinates
		// as GCJ02.
		BNRoutePlanNode startNode = new BNRoutePlanNode(loc.longitude,
				loc.latitude, "起点", null, BNRoutePlanNode.CoordinateType.GCJ02);
		BNRoutePlanNode endNode = new BNRoutePlanNode(des.longitude,
				des.latitude, "终点", null, BNRoutePlanNode.CoordinateType.GCJ02);
		List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
		list.add(startNode);
		list.add(endNode);

		BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true,
				new GuideRoutePlanListener(startNode));
	}

	public class GuideRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public GuideRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE,
					mBNRoutePlanNode);
			RedirectUtil.redirect(Navi_MainActivity.this,
					Navi_GuideActivity.class, bundle);
			finish();
		}

		@Override
		public void onRoutePlanFailed() {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			ToastUtils.showWithShortTime("路径规划失败", Navi_MainActivity.this);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VDeviceAPI.unsetNetworkChangedCallback();
	}
}

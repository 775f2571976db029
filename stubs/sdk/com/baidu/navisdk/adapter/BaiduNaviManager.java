// Stand-in for Baidu's navigation manager. There is no navigation engine: init() reports success, and
// launchNavigator() plans only as far as checking the route: with a start and an end that are real
// points (not 0,0 and within range) it reports onJumpToNavigator() so the caller opens its guide
// screen, otherwise onRoutePlanFailed().
package com.baidu.navisdk.adapter;

import android.app.Activity;

import java.util.List;

public class BaiduNaviManager {
	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager instance = new BaiduNaviManager();
	private static boolean inited;

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public static boolean isNaviInited() {
		return inited;
	}

	public void setNativeLibraryPath(String path) {
	}

	public void init(Activity activity, String sdcardPath, String appFolderName, NaviInitListener listener, Object ttsCallback) {
		inited = true;
		listener.initStart();
		listener.initSuccess();
	}

	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
			RoutePlanListener listener) {
		boolean ok = nodes != null && nodes.size() >= 2;
		for (int i = 0; ok && i < nodes.size(); i++) {
			BNRoutePlanNode n = nodes.get(i);
			ok = Math.abs(n.getLatitude()) <= 90 && Math.abs(n.getLongitude()) <= 180
					&& (n.getLatitude() != 0 || n.getLongitude() != 0);
		}
		if (ok) {
			listener.onJumpToNavigator();
		} else {
			listener.onRoutePlanFailed();
		}
		return ok;
	}
}

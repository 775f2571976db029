// Stand-in for Baidu's navigation manager. There is no navigation engine: init() reports success,
// and launchNavigator() accepts the route, starts nothing and reports onRoutePlanFailed(), so the
// caller shows its failure and closes instead of waiting.
package com.baidu.navisdk.adapter;

import android.app.Activity;

import java.util.List;

public class BaiduNaviManager {
	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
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
		listener.onRoutePlanFailed();
		return false;
	}
}

/*
 * Answers connectivity questions from the ConnectivityManager's active NetworkInfo. Every check
 * treats a missing manager or no active network as not connected.
 */
package com.wellevex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing system service is handled the same way as having no active network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 同 isNetworkConnected，无网络时提示用户
	 */
	public static boolean isNetWorkConnectedWithTips(Context context) {
		boolean connected = isNetworkConnected(context);
		if (!connected) {
			ToastUtils.showWithShortTime("网络不可用，请检查网络设置", context);
		}
		return connected;
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeInfo(context);
		// Only Wi-Fi counts here: a connected mobile or other network type gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前网络类型名称，如 "WIFI"、"MOBILE"；无网络时为 ""
	 */
	public static String getConnectedTypeName(Context context) {
		NetworkInfo info = activeInfo(context);
		// A network that exists but is only connecting still yields "".
		return info != null && info.isConnected() ? info.getTypeName() : "";
	}
}

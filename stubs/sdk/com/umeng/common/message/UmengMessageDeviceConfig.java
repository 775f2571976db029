// Stand-in for Umeng's device config helper: the app's version code and name from PackageManager.
package com.umeng.common.message;

import android.content.Context;
import android.content.pm.PackageInfo;

public class UmengMessageDeviceConfig {
	public static String getAppVersionCode(Context context) {
		PackageInfo p = info(context);
		return p == null ? "" : String.valueOf(p.versionCode);
	}

	public static String getAppVersionName(Context context) {
		PackageInfo p = info(context);
		return p == null ? "" : p.versionName;
	}

	private static PackageInfo info(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}

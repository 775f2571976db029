/*
 * Holds small shared helpers: density conversion, config lookup, package version lookup, soft
 * keyboard control, string checks, and clearing the location photo saved through LocalStorage.
 */
package com.wellevex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.wellevex.model.ConfigInfo;

import java.io.File;
import java.util.List;

/**
 * 常用工具
 */
public class ToolsUtils {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5
		// gives 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float px2dp(Context context, float px) {
		// Unlike px2dip, this returns the unrounded value.
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 按类名和键查找配置项，没有时返回 null（配置项存在即表示该开关生效）
	 */
	public static ConfigInfo getConfigInfoByClassName(List<ConfigInfo> configInfos, String className, String key) {
		if (configInfos == null) {
			return null;
		}
		for (ConfigInfo info : configInfos) {
			// The first match wins and later duplicates are ignored. A null class name or key on
			// an item simply does not match.
			if (className.equals(info.getClassName()) && key.equals(info.getKey())) {
				return info;
			}
		}
		return null;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.e(e);
			// A package that cannot be found gives 0, and getVersionName gives "".
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.e(e);
			return "";
		}
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static boolean isHttp(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * 是否全为数字（空串为否）
	 */
	public static boolean isNumeric(String str) {
		// isDigitsOnly returns true for "", so emptiness is checked first.
		return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
	}

	/**
	 * 清除拍照记录：删除照片文件并清空保存的路径
	 */
	public static void clearPhotoInfo(Context context) {
		String path = LocalStorage.locationPhoto(context);
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
		// The saved path is cleared even when the file was missing or could not be deleted.
		LocalStorage.setLocationPhoto(context, null);
	}
}

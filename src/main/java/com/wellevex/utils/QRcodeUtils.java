package com.wellevex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.wellevex.R;
import com.wellevex.common.Constants;
import com.wellevex.search.LocationInfo;
import com.wellevex.ui.activity.qrcode.DefaulQRResultActivity;
import com.wellevex.ui.activity.qrcode.QRcodeActivity;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 二维码解析。The codes:
 * - 抵扣券: a link starting with Constants.CouponURL and carrying its own query
 *   (".../park/offset/offset.html?..."); the user's plates are appended as "&carno=A,B".
 * - 储值卡: a link starting with STORE_URL (".../park/store/...?..."); plates appended as "&vehicles=".
 * - any other link on the app's own host (Constants.WX_URL) opens as a web page; a link to another
 *   site is not the app's: it is refused (its page would get the session through the ebo bridge)
 *   and scanning restarts.
 * - anything else is shown as text (DefaulQRResultActivity).
 * - 停车位置码 (scanned in the car-search screens): text whose query (after "?", or the whole
 *   text) has "parkcode" and "fn" (floor name), optionally "des" (position description, defaults
 *   to fn); values URL-encoded UTF-8, e.g. "http://wx.vendor.example/qr?parkcode=P001&fn=B1&des=B1-023".
 * Positions are kept as LocationInfo rows: type 1 = the car, type 2 = the owner; one of each.
 */
public class QRcodeUtils {
	private static final String STORE_URL = Constants.WX_URL + "/park/store/";
	private static final String CAR = "1";
	private static final String OWNER = "2";

	public static void handleQRcode(QRcodeActivity activity, String result) {
		if (result.startsWith(Constants.CouponURL)) {
			activity.onSC_SysDeduction();
			activity.getCarNoList(result);
		} else if (result.startsWith(STORE_URL)) {
			activity.onSC_SysStore();
			activity.getCarNosForRecharge(result);
		} else if (ToolsUtils.isHttp(result) && Uri.parse(Constants.WX_URL).getHost().equalsIgnoreCase(Uri.parse(result).getHost())) {
			RedirectUtil.redirectToWebBrower(activity, "扫描结果", result);
			activity.finish();
		} else if (ToolsUtils.isHttp(result)) {
			ToastUtils.showWithShortTime("无效二维码，请扫描e泊二维码。", activity);
			activity.getHandler().sendEmptyMessageDelayed(R.id.restart_preview, 3000);
		} else {
			Intent intent = new Intent(activity, DefaulQRResultActivity.class);
			intent.putExtra("result", result);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/**
	 * 解析停车位置码，不是时返回 null
	 */
	public static LocationInfo isSearchCarQrcode(String result) {
		Map<String, String> params = UrlUtils.URLRequest(result);
		try {
			String parkcode = decode(params.get("parkcode"));
			String fn = decode(params.get("fn"));
			String des = decode(params.get("des"));
			if (TextUtils.isEmpty(parkcode) || TextUtils.isEmpty(fn)) {
				return null;
			}
			LocationInfo info = new LocationInfo();
			info.setParkcode(parkcode);
			info.setFn(fn);
			info.setDes(TextUtils.isEmpty(des) ? fn : des);
			return info;
		} catch (Exception e) {
			// a malformed escape: not one of our codes
			return null;
		}
	}

	private static String decode(String value) throws Exception {
		return value == null ? null : URLDecoder.decode(value, "UTF-8");
	}

	public static boolean existCarLocationInfo() {
		return find(CAR) != null;
	}

	public static boolean existOwnerLocationInfo() {
		return find(OWNER) != null;
	}

	/**
	 * 覆盖保存车辆位置
	 */
	public static void saveCarLocationInfo(LocationInfo info) {
		save(CAR, info);
	}

	/**
	 * 覆盖保存车主位置
	 */
	public static void saveOwnerLocationInfo(LocationInfo info) {
		save(OWNER, info);
	}

	public static LocationInfo getCarLocation(Context context) {
		return find(CAR);
	}

	public static LocationInfo getOwnerLocation(Context context) {
		return find(OWNER);
	}

	private static void save(String type, LocationInfo info) {
		DataSupport.deleteAll(LocationInfo.class, "type = ?", type);
		info.saveThrows();
	}

	private static LocationInfo find(String type) {
		List<LocationInfo> list = DataSupport.where("type = ?", type).find(LocationInfo.class);
		return list.isEmpty() ? null : list.get(0);
	}
}

/*
 * Fetches home-page banners and keeps a LitePal copy of the list, versioned by a sign string that
 * LocalStorage holds. The request carries the stored sign and, when given, the latitude and
 * longitude. onSuccess either reuses the cached rows or replaces them with the reply's list, then
 * hands the list to the caller.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellevex.common.Constants;
import com.wellevex.model.BannerInfo;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * 获取首页banner。本地缓存的banner以服务器下发的bannersign为版本，bannersign未变时使用本地数据。
 */
public class NA_GetBannerApi extends BaseApi {
	private final String METHOD_NAME = "Banner/GetBanner";
	private int requestCode;
	private BDLocation location;

	public NA_GetBannerApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * @param location 可为null，为null时不上传位置
	 */
	public void get(int requestCode, BDLocation location) {
		this.requestCode = requestCode;
		this.location = location;
		getData();
	}

	@Override
	public void getData() {
		try {
			JSONObject body = new JSONObject();
			// The sign of the cached list is sent, and onSuccess later compares it with the sign
			// in the reply.
			body.put("bannersign", LocalStorage.bannerSign(context));
			if (location != null) {
				body.put("lat", location.getLatitude());
				body.put("lng", location.getLongitude());
			}
			VolleyWrapper.getInstance(context).postJSONWithSign(Constants.ServiceURL + METHOD_NAME, this, body);
		} catch (JSONException e) {
			AppLog.e(e);
		}
	}

	@Override
	public void onSuccess(Object result) {
		try {
			JSONObject object = new JSONObject(result.toString());
			int state = object.getInt(STATE);
			if (state != 0) {
				sendMessageError(getStateDesc(state));
				return;
			}
			JSONObject res = object.getJSONObject(RESULT);
			String sign = res.optString("bannersign");
			List<BannerInfo> banners = DataSupport.findAll(BannerInfo.class);
			// The cache is replaced when the signs differ or the table is empty. For example, a
			// stored sign "a", a reply sign "a" and 3 cached rows return those 3 rows without
			// reading banners from the reply.
			if (!sign.equals(LocalStorage.bannerSign(context)) || banners.size() == 0) {
				banners = new Gson().fromJson(res.getString("banners"), new TypeToken<List<BannerInfo>>() {
				}.getType());
				// The old rows are deleted before the new ones are saved, so the table holds only
				// the new list. The sign is stored last, so if parsing or saving throws, the old
				// sign remains and the next reply reloads the list.
				DataSupport.deleteAll(BannerInfo.class);
				DataSupport.saveAll(banners);
				LocalStorage.setBannerSign(context, sign);
			}
			sendMessage(requestCode, banners);
		} catch (Exception e) {
			AppLog.e(e);
			sendMessageError("获取banner失败");
		}
	}
}

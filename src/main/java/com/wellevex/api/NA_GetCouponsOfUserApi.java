/*
 * Fetches one page of coupons through the couponsofuser endpoint. get puts skip and take into a
 * new map, and getData posts it signed. parseJson has Gson turn the "result" array into CouponInfo
 * objects.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.CouponInfo;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NA_GetCouponsOfUserApi extends BaseApi {

	private String METHOD_NAME = "couponv2/couponsofuser";
	private int requestCode = 0;

	private Map<String, Object> params;

	public NA_GetCouponsOfUserApi(Handler handler, Application app) {
		super(handler, app);
	}

	public void get(int requestCode, int skip, int take) {
		this.requestCode = requestCode;
		params = new HashMap<String, Object>();
		// skip and take are sent to the server unchanged; no range check is made on them here.
		params.put("skip", skip);

		params.put("take", take);
		getData();
	}

	@Override
	public void onSuccess(Object response) {
		String responseStr = response.toString();
		parseJson(responseStr);
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this,new JSONObject(params));

	}

	private void parseJson(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			int state = jsonObject.getInt("state");
			if (state == 0) {
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<CouponInfo>>() {}.getType();
				ArrayList<CouponInfo> couponInfos = gson.fromJson(
						jsonObject.getString("result"), listType);
				// Unlike NA_GetCouponsCanPayApi, an empty list is still delivered. A non-zero
				// state or an exception is only logged, so the handler then gets no message.
				handler.obtainMessage(requestCode, couponInfos).sendToTarget();
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}
	}

}

/*
 * Looks up a park's address and coordinates by park code and delivers a ParkPoiInfo to the caller.
 * The request goes to the map service base URL instead of the main service URL.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.google.gson.Gson;
import com.wellevex.common.Constants;
import com.wellevex.model.ParkPoiInfo;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取停车场地址和经纬度
 */
public class NA_GetPoiApi extends BaseApi {
	private final String METHOD_NAME = "GetPoi";
	private int requestCode;
	private String parkcode;

	public NA_GetPoiApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * The code and park are kept in fields, so a later call made before the reply overwrites
	 * requestCode.
	 */
	public void get(int requestCode, String parkcode) {
		this.requestCode = requestCode;
		this.parkcode = parkcode;
		getData();
	}

	@Override
	public void getData() {
		try {
			JSONObject body = new JSONObject();
			body.put("parkcode", parkcode);
			// ServiceURL_MAP, not ServiceURL, is the base of this endpoint.
			VolleyWrapper.getInstance(context).postJSONWithSign(Constants.ServiceURL_MAP + METHOD_NAME, this, body);
		} catch (JSONException e) {
			// A body that fails to build is only logged, and no message follows.
			AppLog.e(e);
		}
	}

	@Override
	public void onSuccess(Object result) {
		try {
			JSONObject object = new JSONObject(result.toString());
			int state = object.getInt(STATE);
			if (state == 0) {
				// RESULT is read as a JSON string and mapped by Gson into ParkPoiInfo.
				sendMessage(requestCode, new Gson().fromJson(object.getString(RESULT), ParkPoiInfo.class));
			} else {
				sendMessageError(getStateDesc(state));
			}
		} catch (Exception e) {
			sendMessageError("获取停车场位置失败");
		}
	}
}

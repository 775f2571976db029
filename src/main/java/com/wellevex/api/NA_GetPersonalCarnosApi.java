/*
 * Loads the user's plate numbers with a signed POST that has no body argument. The 'ownerno' value
 * from the reply's 'result' object is reported as a string under the request code fixed at
 * construction. getOwner() triggers the request, and parseJSON turns two specific states into
 * messages.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

/**
 * 获取我的车辆
 */
public class NA_GetPersonalCarnosApi extends BaseApi {

	private String METHOD_NAME = "Car/GetCarnos";
	private int requestCode;
	private boolean getOwner;

	public NA_GetPersonalCarnosApi(Handler handler, Application context,
			int requestCode) {
		super(handler, context);
		this.requestCode = requestCode;
	}

	@Override
	public void onSuccess(Object result) {
		parseJSON(result.toString());
	}

	@Override
	public void getData() {
		String url = getUrl();
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
	}

	public void getOwner() {
		getOwner = true;
		getData();
	}

	private String getUrl() {
		return Constants.ServiceURL + METHOD_NAME;
	}

	private void parseJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);

			// 'ownerno' is taken as it is via toString, so it arrives as one string and is not
			// split into separate plates.
			if (object.getInt("state") == 0) {
				String carnos = object.getJSONObject("result").get("ownerno")
						.toString();
				sendMessage(requestCode, carnos);
			}
			// State -1104004 is answered with an empty string under the same code; any other
			// non-zero state sends no message.
			if (object.getInt("state") == -1104004) {
				sendMessage(requestCode, "");// 模拟一个空数据
			}

		} catch (Exception e) {
			// Reached when the reply is not JSON, or when, on state 0, 'result' or 'ownerno' is
			// missing.
			sendMessageError("车牌获取失败");
			AppLog.e(e.getMessage());
		}
	}
}

/*
 * Fetches the authorizations for one plate by posting a body holding 'Carno'. On state 0 it sends
 * the handler the 'result' string, split on '&' into a String array, under the caller's request
 * code. get() stores the plate and the code; getData reads the plate and parseJSON reads the code.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

/**
 * 获取授权信息
 */
public class NA_GetPermissionApi extends BaseApi {

	private final String METHOD_NAME = "Car/GetAuthorizations";
	private String carno = "";
	private int requestCode;

	public NA_GetPermissionApi(Handler handler, Application context) {
		super(handler, context);
	}

	public void get(String carNo, int requestCode) {
		this.carno = carNo;
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void onSuccess(Object result) {
		parseJSON(result.toString());
	}

	@Override
	public void getData() {
		// Errors while filling the body are only logged, and the post below still goes ahead.
		String url = "";
		JSONObject object = new JSONObject();
		try {
			url = Constants.ServiceURL + METHOD_NAME;
			object.put("Carno", carno);
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this, object);
	}

	private void parseJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			int state = object.getInt("state");
			// Only state 0 sends a message: other states send nothing, and parse errors are only
			// logged. Example: 'a&b&c' arrives as a three-element array, and an empty result gives
			// a one-element array holding an empty string.
			if (state == 0) {
				String authorizations = object.getString("result");
				Message msg = handler.obtainMessage();
				msg.obj = authorizations.split("&");
				msg.what = requestCode;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}
	}
}

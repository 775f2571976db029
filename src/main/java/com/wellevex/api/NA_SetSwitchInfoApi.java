/*
 * Updates one on/off switch on the server by key and integer value. update stores the key, value
 * and request code and calls getData, which posts them as Key and Value. On state 0, parseJSON
 * returns the value that was sent.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开关设置接口
 * 
 */
public class NA_SetSwitchInfoApi extends BaseApi {

	private final String METHOD_NAME = "AppConfig/SetSwitchInfo";
	private int requestCode;
	private String key = "";
	private int value;

	public NA_SetSwitchInfoApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * @param key
	 *            开关Key
	 * @param value
	 *            开关值
	 * @param requestCode
	 *            请求码
	 */
	public void update(String key, int value, int requestCode) {
		this.value = value;
		this.key = key;
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void onSuccess(Object json) {
		parseJSON(json.toString());
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;

		try {
			JSONObject object = new JSONObject();
			object.put("Key", key);
			object.put("Value", value);
			VolleyWrapper.getInstance(context).postJSONWithSign(url, this, object);
		} catch (Exception e)
		{

		}
	}

	private void parseJSON(String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);
			int code = object.getInt("state");
			if (code == 0) {
				// The int value is sent back as the message payload, not anything from the reply.
				sendMessage(requestCode, value);
			} else {
				// Every non-zero state gives the same fixed text rather than a state description.
				sendMessageError("操作失败，请稍后再试");
			}
		} catch (JSONException e) {
			// A parse error is only logged, so the handler receives no message for that request.
			AppLog.e(e.getMessage());
		}
	}
}

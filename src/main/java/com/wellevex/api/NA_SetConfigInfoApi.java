/*
 * Saves one configuration value on the server under a class name and key. setConfigInfo stores the
 * class name, key, value and request code and calls getData. getData posts them as classname, Key
 * and Value, and parseJSON reads only the state from the reply.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置配置信息接口
 */
public class NA_SetConfigInfoApi extends BaseApi {
	private final String METHOD_NAME = "AppConfig/SetConfigInfo";
	private int requestCode;
	private String key;
	private String className;
	private String value;

	public NA_SetConfigInfoApi(Handler handler, Application context) {
		super(handler, context);
	}

	@Override
	public void onSuccess(Object response) {
		String json = response.toString();
		parseJSON(json);
	}

	/**
	 * @功能设置配置信息
	 * @param classname
	 *            分类
	 * @param Key
	 *            配置Key
	 * @param Value
	 *            配置Value
	 */
	public void setConfigInfo(String classname, String Key, String Value, int requestCode) {
		this.className = classname;
		this.key = Key;
		this.value = Value;
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("classname", className);
		params.put("Key", key);
		params.put("Value", value);
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
	}

	/**
	 * 解析结果
	 * 
	 * @param jsonStr
	 */
	private void parseJSON(String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);
			int code = object.getInt("state");
			if (code == 0) {
				// On success the value that was sent is returned to the caller; the reply's result
				// is not read.
				sendMessage(requestCode, value);
			} else {
				sendMessageError(getStateDesc(code));
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());
			// On a parse error the exception's message becomes the error text, and that message
			// can be null.
			sendMessageError(e.getMessage());
		}
	}

}

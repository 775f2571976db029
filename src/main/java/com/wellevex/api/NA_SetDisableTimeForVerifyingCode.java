/*
 * Saves a list of times to the server as one comma-joined string. The request code is fixed at
 * construction. setTime only stores the joined string, so getData must be called after it to send
 * the request. On success, parseJSON returns that same string.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 防盗设置接口
 */
public class NA_SetDisableTimeForVerifyingCode extends BaseApi {

	private final String METHOD_NAME = "Antithief/SetDisableTimeForVerifyingCode";
	private String time;
	private int requestCode = 0;

	public NA_SetDisableTimeForVerifyingCode(Handler handler,
			Application context, int requestCode) {
		super(handler, context);
		this.requestCode = requestCode;
		
	}

	/**
	 * 设置时间
	 * 
	 * @param timeList
	 */
	public void setTime(List<String> timeList) {
		// Each call replaces the stored string; nothing is posted until getData runs.
		time = getTime(timeList);
	}

	@Override
	public void onSuccess(Object obj) {
		String json = obj.toString();
		parseJSON(json);
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("time", time);
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(map));
	}

	private void parseJSON(String json) {
		try {
			int code = new JSONObject(json).getInt("state");
			if (code == 0) {
				sendMessage(requestCode, time);
			} else {
				sendMessageError(getStateDesc(code));
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());
			sendMessageError(e.getMessage());
		}
	}

	private String getTime(List<String> dates) {

		// Joins with commas and no spaces, so ["a", "b", "c"] becomes "a,b,c". An empty list gives
		// an empty string, and a null list throws here.
		if (dates.size() == 0) {
			return "";
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < dates.size(); i++) {
			builder.append(dates.get(i));
			if (i != dates.size() - 1) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

}

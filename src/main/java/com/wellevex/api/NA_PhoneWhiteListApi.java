/*
 * Requests a white list from a fixed URL through VolleyWrapper and posts the reply to the Handler
 * under the caller's request code: the "data" string when state is 0, otherwise an empty string.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

public class NA_PhoneWhiteListApi extends BaseApi {
	private int requestCode;
	private String url="http://test.wx.service.example/index.php/Home/test/getWhiteList";
	public NA_PhoneWhiteListApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * The code is stored before the request starts so that onSuccess can tag its message with it.
	 */
	public void get(int requestCode) {
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void getData() {
		VolleyWrapper.getInstance(context).get(url, this);
	}

	@Override
	public void onSuccess(Object data) {
		try {
			JSONObject obj = new JSONObject(data.toString());
			int state = obj.getInt("state");
			if (state != 0) {
				sendMessage(requestCode, "");
			} else {
				sendMessage(requestCode, obj.getString("data"));
			}
		} catch (Exception e) {
			sendMessage(requestCode, "");
		}
	}

}

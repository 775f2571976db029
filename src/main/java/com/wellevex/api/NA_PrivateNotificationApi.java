/*
 * Fetches the user's private messages as UserMessage objects and sets show to 1 on each one before
 * handing the list over. getMessage stores the request code, getData posts with no body, and
 * parseJSON decodes the reply.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.message.UserMessage;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

/**
 * 用户消息接口
 */
public class NA_PrivateNotificationApi extends BaseApi {
	private String METHOD_NAME = "Notification/PrivateNotification";
	private int requestCode;

	public NA_PrivateNotificationApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * @功能 获取用户消息
	 * @param requestCode
	 * 
	 */
	public void getMessage(int requestCode) {
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void onSuccess(Object obj) {
		String json = obj.toString();
		parseJSON(json);
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL+METHOD_NAME;
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
	}

	/**
	 * 解析用户消息查询结果
	 * 
	 * @param jsonStr
	 */
	@SuppressWarnings("unchecked")
	private void parseJSON(String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);

			int state = object.getInt("state");

			// Only state 0 produces a message. Any other state, and any parse error (which is only
			// logged), leaves the handler without a reply.
			if (state == 0) {
				Gson gson = new Gson();
				List<UserMessage> resultTemp = gson.fromJson(object.getString("result"),
						new TypeToken<List<UserMessage>>() {
						}.getType());
				// This check covers Gson returning null; in that case the loop is skipped and null
				// is still passed to sendMessage.
				if( resultTemp!=null )
				{
					for( UserMessage message:resultTemp )
					{
						message.setShow(1);
					}
				}
				
				sendMessage(requestCode, resultTemp);
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}
	}
}

/*
 * Fetches public messages newer than those already stored and converts them to UserMessage objects
 * for the caller. getData asks getSN for the highest stored sn of type '0' for the account's
 * private key and posts it as a string. parseJSON then builds the list field by field. The account
 * is read once in the constructor and is used both in the query and as each message's userid.
 */
package com.wellevex.api;

import android.app.Application;
import android.database.Cursor;
import android.os.Handler;

import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.message.UserMessage;
import com.wellevex.model.Account;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 消息接口
 */
public class NA_PublicNotificationApi extends BaseApi {
	private final String METHOD_NAME = "Notification/PublicNotification";
	private int requestCode;
	private Account account;

	public NA_PublicNotificationApi(Handler handler, Application context) {
		super(handler, context);
		account = App.getInstance().getAccount();
	}

	/**
	 * @功能 获取公共消息
	 * @param requestCode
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
		String sn = getSN();
		String url = Constants.ServiceURL + METHOD_NAME;
		JSONObject object = new JSONObject();
		try {
			object.put("sn", sn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this, object);
	}

	public String getSN() {
		// sn starts at 0, so a failed query or an empty cursor sends "0".
		int sn = 0;

		try {
			Cursor cursor = DataSupport
					.findBySQL("select max(sn) from usermessage where type='0' and userid=?",
							account.getPrivatekey());
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					sn = cursor.getInt(0);
					cursor.close();
				}
			}
		} catch (Exception e) {
			AppLog.e(e);

		}
		return "" + sn;
	}

	/**
	 * 解析公共消息查询结果
	 * 
	 * @param jsonStr
	 */
	private void parseJSON(String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);

			int state = object.getInt("state");

			if (state != 0) {
				return;
			}

			JSONArray array = object.getJSONArray("result");
			List<UserMessage> userMessages = new ArrayList<UserMessage>();

			for (int i = 0; i < array.length(); i++) {
				UserMessage msg = new UserMessage();
				JSONObject obj = array.getJSONObject(i);
				msg.setSn(obj.getInt("snse"));
				msg.setTitle(obj.getString("title"));
				msg.setTime(obj.getString("time"));
				// userid is the account's private key parsed as an int; a non-numeric key throws,
				// and the whole batch is then only logged and never sent.
				msg.setUserid(Integer.parseInt(account.getPrivatekey()));
				msg.setContent(obj.getString("content"));
				msg.setUrl(obj.getString("url"));
				// The flag is inverted: viewed true is stored as 0 and false as 1.
				msg.setViewed(obj.getBoolean("viewed") ? 0 : 1);
				userMessages.add(msg);
			}

			sendMessage(requestCode, userMessages);

		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}
	}
}

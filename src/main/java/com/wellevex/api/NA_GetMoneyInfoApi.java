/*
 * Fetches the parking fee for a car number. get stores the number and the request code, and
 * getData posts {"carno": ...}. parseJSON sends one message with what = requestCode: arg1 is 0
 * with a MoneyInfo on success, or 1 with the state description on a server error.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.common.Constants;
import com.wellevex.model.MoneyInfo;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMoneyInfoApi extends BaseApi {

	private final String METHOD_NAME = "payment/getProStop";
    private int requestCode = 0;
    private String carno;
	public NA_GetMoneyInfoApi(Handler handler, Application app) {
		super(handler, app);
	}

	public void get(int requestCode,String carno) {
		this.requestCode = requestCode;
		this.carno = carno;
		getData();
	}
	
	
	@Override
	public void onSuccess(Object response) {
		String responseStr = response.toString();
		parseJSON(responseStr);
	}
	
	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("carno", carno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this,jsonObject);
	}

	private void parseJSON(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// The message is obtained before the state is read so both branches fill in and send
			// the same one.
			Message message = handler.obtainMessage();
			message.what = requestCode;
			int state = jsonObject.getInt("state");
			if (state == 0) {
				Gson gson = new Gson();
				// "result" must be a JSON object; it is turned back into a string so Gson can map
				// it onto MoneyInfo.
				MoneyInfo result = gson.fromJson(jsonObject.getJSONObject("result").toString(),
						MoneyInfo.class);
				message.arg1 = 0;
				message.obj = result;
				handler.sendMessage(message);
			}  else {
				message.arg1 = 1;
				message.what = requestCode;
				message.obj = getStateDesc(state);
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			// Parse failures go through sendMessageError rather than arg1 = 1, so the receiver
			// sees them on a different path from server errors.
			AppLog.e(e);
			sendMessageError("获取停车费失败");
		}
	}

}

/*
 * Queries the same payment/getProStop endpoint as NA_GetMoneyInfoApi and sends one message with
 * what = requestCode. arg1 is 0 with a MoneyInfo on success, or 1 with the state description on
 * error. One server state is turned into a zero-fee success instead of an error.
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

public class NA_GetMoneyOnMainApi extends BaseApi {
	 private final String METHOD_NAME = "payment/getProStop";
	    private int requestCode = 0;
	    private String carno;
	public NA_GetMoneyOnMainApi(Handler handler, Application app) {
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
			// Shared by all three branches; if "state" cannot be read, this message is never sent
			// and the catch reports the failure instead.
			Message message = handler.obtainMessage();
			message.what = requestCode;
			int state = jsonObject.getInt("state");
			if (state == 0) {
				Gson gson = new Gson();
				MoneyInfo result = gson.fromJson(jsonObject.getJSONObject("result").toString(),
						MoneyInfo.class);
				message.arg1 = 0;
				message.obj = result;
				handler.sendMessage(message);
			} else if(state == -1199009){
				MoneyInfo result = new MoneyInfo();
				result.setMoneytime(0);
				result.setParkname("");
				result.setMoney(0);
				message.arg1 = 0;
				message.obj = result;
				handler.sendMessage(message);
			}else {
				// Any other non-zero state goes out with arg1 = 1 and getStateDesc text.
				message.arg1 = 1;
				message.what = requestCode;
				message.obj = getStateDesc(state);
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			AppLog.e(e);
			// A JSON failure goes through sendMessageError rather than arg1 = 1.
			sendMessageError("获取停车费失败");
		}
	
	}

}

/*
 * Requests an order number for a monthly time fee. The caller's PayForMonthlyTimeModel is
 * serialized by Gson as the signed POST body, and the reply's 'result' object is passed back under
 * the caller's request code. getOrderNo stores the code and model before getData runs, and
 * parseJSON reads requestCode when the reply arrives.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.PayForMonthlyTimeModel;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMonthlyTimeFeeOrderNoApi extends BaseApi {

	private String METHOD_NAME = "orders/GetMonthlyTimeFeeOrderNo";
	private int requestCode;
	private PayForMonthlyTimeModel model;

	public NA_GetMonthlyTimeFeeOrderNoApi(Handler handler, Application context) {
		super(handler, context);
	}

	public void getOrderNo(int requestCode, PayForMonthlyTimeModel model) {
		this.requestCode = requestCode;
		this.model = model;
		getData();
	}

	@Override
	public void onSuccess(Object result) {
		super.onSuccess(result);
		parseJSON(result.toString());
	}

	@Override
	public void getData() {
		super.getData();
		String url = Constants.ServiceURL + METHOD_NAME;
		try {
			// The model goes through Gson to a string and then into a JSONObject; if that second
			// parse throws, the trace is printed and no request is posted.
			VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(new Gson().toJson(model)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			int state = object.getInt("state");
			if (state == 0) {
				sendMessage(requestCode, object.getJSONObject("result"));
			} else {
				sendMessageError(BaseApi.getStateDesc(state));
			}
		} catch (Exception e) {
			// Catches every exception, so a missing or non-object 'result' also ends in this fixed
			// error text.
			sendMessageError("获取失败");
		}
	}
}

/*
 * Requests an order number for a monthly renewal by posting the caller's PayForMonthlyModel,
 * serialized by Gson, as a signed JSON body. The reply's 'result' object is returned under the
 * caller's request code. getOrderNo must run first to set requestCode and model, which getData and
 * parseJSON read later.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.PayForMonthlyModel;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMonthlyTimeRenewOrderNo extends BaseApi {

	private String METHOD_NAME = "orders/getMonthlyTimeRenewOrderNo";
	private int requestCode;
	private PayForMonthlyModel model;

	public NA_GetMonthlyTimeRenewOrderNo(Handler handler, Application context) {
		super(handler, context);
	}

	public void getOrderNo(int requestCode, PayForMonthlyModel payModel) {
		this.requestCode = requestCode;
		this.model = payModel;
        // Clears paysupports on the caller's own model object; because Gson leaves null fields out
        // by default, that field is absent from the posted body.
        model.paysupports = null;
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
			// If the Gson output cannot be read back as a JSONObject, the exception is only
			// printed and no request is posted.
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
			// Any exception, including a 'result' that is not an object, is reported with this
			// fixed text.
			sendMessageError("获取失败");
		}
	}
}

/*
 * Calls the same coupon endpoint as NA_GetCouponsCanPayApi but gives the handler the raw "result"
 * string instead of parsed objects. get builds a new params map on each call and then calls
 * getData to post it signed.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class NA_GetCouponsCanPay_JSONApi extends BaseApi {

	private String METHOD_NAME = "/couponv2/couponscanpay";
	private int requestCode = 0;
	private HashMap<String, Object> params;

	public NA_GetCouponsCanPay_JSONApi(Handler handler, Application app) {
		super(handler, app);
	}

	public void get(int requestCode, String parkcode,String carno,String activityId,int purpose) {
		this.requestCode = requestCode;
		
		params = new HashMap<String, Object>();
		// Here parkcode is optional too: an empty code leaves the key out, while activityId and
		// purpose are always put.
		if(!TextUtils.isEmpty(parkcode)){
			params.put("parkcode", parkcode);
		}
		if(!TextUtils.isEmpty(carno)){
			params.put("carno", carno);
		}
		params.put("activityId", activityId);
		params.put("purpose", purpose);
		getData();
	}
	
	@Override
	public void onSuccess(Object response) {
		String responseStr = response.toString();
		parseJson(responseStr);
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this,new JSONObject(params));
	}

	private void parseJson(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			int state = jsonObject.getInt("state");
			// Only state 0 reaches the handler. Other states send nothing, and a missing "result"
			// key throws and is only logged.
			if (state == 0) {
				handler.obtainMessage(requestCode, jsonObject.getString("result"))
				.sendToTarget();
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}
	}

}

/*
 * Lists the coupons that can pay at a park. Each get overload builds a new params map, so no key
 * from an earlier call carries over, and then calls getData to post it. parseJson has Gson turn
 * the "result" array into CouponInfo objects.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.wellevex.common.Constants;
import com.wellevex.model.CouponInfo;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NA_GetCouponsCanPayApi extends BaseApi {

	private String METHOD_NAME = "/couponv2/couponscanpay";
	private int requestCode = 0;
	private HashMap<String, Object> params;

	public NA_GetCouponsCanPayApi(Handler handler, Application app) {
		super(handler, app);
	}

	public void get(int requestCode, String parkcode,String carno,int purpose) {
		this.requestCode = requestCode;
		params = new HashMap<String, Object>();
		params.put("parkcode", parkcode);
		// carno is sent only when it is non-empty; otherwise the key is left out of the request.
		if(!TextUtils.isEmpty(carno)){
			params.put("carno", carno);
		}
		
		params.put("purpose", purpose);
		getData();
	}

	/**
	 * Same request as the overload above plus activityId, which is put whether or not it is empty,
	 * unlike carno.
	 */
	public void get(int requestCode, String parkcode,String carno,String activityId, int purpose) {
		this.requestCode = requestCode;
		params = new HashMap<String, Object>();
		params.put("parkcode", parkcode);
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
			if (state == 0) {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the full type ArrayList<CouponInfo>, so
				// Gson builds CouponInfo elements rather than generic maps.
				Type listType = new TypeToken<ArrayList<CouponInfo>>(){}.getType();
				ArrayList<CouponInfo> coupons = gson.fromJson(
						jsonObject.getString("result"), listType);
				// An empty list sends no message, so the handler hears nothing when no coupon
				// applies, just as for a non-zero state or an exception.
				if (coupons.size() > 0) {
					handler.obtainMessage(requestCode, coupons)
							.sendToTarget();
				}
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}
	}

}

/*
 * Fetches a GiftInfo by type, optionally tied to an order number or an activity id. Each of the
 * three entry points sets requestCode, type and a new params map, then calls getData to post it
 * signed. Success delivers the GiftInfo under the caller's request code and writes 1 through
 * LocalStorage.setCouponAccount. Every failure goes to the handler under the fixed code GIFT_ERROR
 * instead.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.GiftInfo;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NA_GetGiftInfoApi extends BaseApi{
	
	private String METHOD_NAME = "/couponv2/get";
	private int requestCode=0;
	private Map<String, Object> params;
	
	// 抵用券操作异常
	public static final int GIFT_ERROR = -11;
	
	private int type;
	
	public NA_GetGiftInfoApi(Handler handler,Application app) {
		super(handler,app);
	}
	
	public void get(int requestCode,int type){
		this.requestCode = requestCode;
		params = new HashMap<String, Object>();
		this.type=type;
		params.put("type", type);
		getData();
	}
	public void get(int requestCode,int type,String orderNo){
		this.requestCode = requestCode;
		params = new HashMap<String, Object>();
		this.type=type;
		params.put("type", type);
		params.put("orderNo", orderNo);
		getData();
	}
	public void getActivity(int requestCode,int type, String activityid){
		this.requestCode = requestCode;
		params = new HashMap<String, Object>();
		this.type=type;
		params.put("type", type);
		// This key is spelled "activityid" in lowercase, while the other entry points send only
		// "type" or "orderNo".
		params.put("activityid", activityid);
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
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
	}
	 private void parseJson(String response){
	 	try {
			JSONObject jsonObject = new JSONObject(response);
			int state = jsonObject.getInt("state");
			if (state != 0) {
				// The message carries the state description text, not the request code.
				handler.obtainMessage(GIFT_ERROR, getStateDesc(state)).sendToTarget();
			} else {
			    Gson gson = new Gson();
			    GiftInfo giftInfo = gson.fromJson(jsonObject.getString("result"), GiftInfo.class);
			    handler.obtainMessage(requestCode, giftInfo).sendToTarget();
			    // The storage write happens only on success, after the GiftInfo message has been
			    // queued.
			    LocalStorage.setCouponAccount(context, 1);
			}
			
		} catch (Exception e) {
			// Parse and Gson failures also go to GIFT_ERROR, with the exception's message as the
			// payload, which may be null.
			handler.obtainMessage(GIFT_ERROR, e.getMessage()).sendToTarget();
		}
	 }
}

/*
 * Fetches a coupon description for a given type. get stores the request code and builds the map
 * {"Type": type}, then calls getData, which posts that map as signed JSON. The reply reaches
 * parseJson through onSuccess.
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

public class NA_GetCouponDescriptionApi extends BaseApi{
	
	private String METHOD_NAME = "CouponV2/Description";
	private int requestCode=0;
	private HashMap<String, Object> params;
	public NA_GetCouponDescriptionApi(Handler handler,Application app) {
		super(handler,app);
	}
	
	public void get(int requestCode,int type){
		this.requestCode = requestCode;
		params = new HashMap<String, Object>();
		params.put("Type", type);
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
		// params is only built in get, so getData is meant to run after get.
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this,new JSONObject(params));
	}
	
	 private void parseJson(String response){
		 try {
			JSONObject jsonObject = new JSONObject(response);
			int state = jsonObject.getInt("state");
			// A message goes out only for state 0 with a non-empty "result". Other states, an
			// empty result and exceptions send nothing to the handler, so the caller gets no reply
			// in those cases.
			if(state == 0){
				String result = jsonObject.getString("result");
				if(!TextUtils.isEmpty(result)){
					handler.obtainMessage(requestCode, jsonObject.getString("result")).sendToTarget();
				}
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}
	 }

}

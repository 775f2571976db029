/*
 * Asks the server for the amount of a monthly fee payment. The caller builds the whole request map
 * and passes it to get; getData posts it signed, and parseJSON turns "result" into a MonthFeeInfo.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.MonthFeeInfo;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class NA_GetMoneyForMonthlyFeeApi extends BaseApi {

	private String METHOD_NAME = "payment/getMoneyForMonthlyFee";
	private int requestCode;
	private HashMap<String, Object> params;

	public NA_GetMoneyForMonthlyFeeApi(Handler handler, Application app) {
		super(handler, app);
	}

	/**
	 * The request keys are exactly what the caller put in the map; nothing is added here.
	 */
	public void get(HashMap<String, Object> params, int requestCode) {
		this.params = params;
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void onSuccess(Object response) {
		parseJSON(response.toString());
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this,new JSONObject(params));
	}

	private void parseJSON(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int state = jsonObject.getInt("state");
			if (state != 0) {
				// State -1199011 gets its own fixed message; every other non-zero state is turned
				// into text by getStateDesc.
				if(state == -1199011){
					sendMessageError("检测到物业设置月租费率异常，请到物业进行月租和会员续费");
				}else{
					sendMessageError(getStateDesc(state));
				}
				
			} else {
				Gson gson = new Gson();
				MonthFeeInfo monthFeeInfo = gson.fromJson(
						jsonObject.getString("result"), MonthFeeInfo.class);
				sendMessage(requestCode, monthFeeInfo);
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());
			// For any exception, its message becomes the error text, so this text depends on what
			// failed.
			sendMessageError(e.getMessage());
		}
	}
}

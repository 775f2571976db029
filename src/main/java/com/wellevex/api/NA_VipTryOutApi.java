/*
 * Claims a free membership trial for a plate at a park and passes the reply's result to the
 * caller. get stores the inputs, getData posts them, and onSuccess checks the state.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取免费会员试用，成功时 obj 为试用天数
 */
public class NA_VipTryOutApi extends BaseApi {
	private final String METHOD_NAME = "Monthly/VipTryOut";
	private int requestCode;
	private String carno;
	private String parkcode;

	public NA_VipTryOutApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * Like NA_IsCarOkApi, this takes requestCode last.
	 */
	public void get(String carno, String parkcode, int requestCode) {
		this.carno = carno;
		this.parkcode = parkcode;
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void getData() {
		try {
			JSONObject body = new JSONObject();
			body.put("carno", carno);
			body.put("parkcode", parkcode);
			VolleyWrapper.getInstance(context).postJSONWithSign(Constants.ServiceURL + METHOD_NAME, this, body);
		} catch (JSONException e) {
			AppLog.e(e);
		}
	}

	@Override
	public void onSuccess(Object result) {
		try {
			JSONObject object = new JSONObject(result.toString());
			int state = object.getInt(STATE);
			if (state == 0) {
				// getString returns the result as text even when it is a number; for example, 7
				// arrives as "7".
				sendMessage(requestCode, object.getString(RESULT));
			} else {
				sendMessageError(getStateDesc(state));
			}
		} catch (JSONException e) {
			// Replies that are not JSON, or that lack state or result, end here.
			sendMessageError("领取会员试用失败");
		}
	}
}

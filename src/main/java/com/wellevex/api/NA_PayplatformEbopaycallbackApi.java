/*
 * Confirms a one-tap payment by posting its order number to the server and reporting a fixed
 * success text on state 0. pay stores the request code and order number and then calls getData.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

/**
 * 一键支付 电话直接充值
 */
public class NA_PayplatformEbopaycallbackApi extends BaseApi {
	private final String METHOD_NAME = "payplatform/ebopaycallback";
	private String orderNo;
	private int requestCode;

	public NA_PayplatformEbopaycallbackApi(Handler handler,
			Application context) {
		super(handler, context);
	}

	/**
	 * @param orderNo
	 *            充值流水号
	 */
	public void pay(int requestCode, String orderNo) {
		this.requestCode = requestCode;
		this.orderNo = orderNo;
		getData();
	}

	@Override
	public void onSuccess(Object str) {
		// The base class's onSuccess runs before this class parses the reply.
		super.onSuccess(str);
		String json = str.toString();
		parseJSON(json);
	}

	@Override
	public void getData() {
		try {
			String url = Constants.ServiceURL + METHOD_NAME;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("orderno", orderNo);
			VolleyWrapper.getInstance(context).postJSONWithSign(url, this,
					jsonObject);
		} catch (Exception e) {
		}
		// super.getData runs after the post has been handed to VolleyWrapper, and it still runs
		// when building the request threw.
		super.getData();
	}

	private void parseJSON(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			int state = jsonObject.getInt("state");
			if (state == 0) {
				sendMessage(requestCode, "支付成功");
			} else {
				sendMessageError(getStateDesc(state));
			}
		} catch (Exception e) {
			sendMessageError("支付失败");
		}
	}
}

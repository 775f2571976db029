/*
 * Posts a signed request that confirms an order by its number, then forwards the server's verdict
 * to the handler. confirm stores the arguments, getData builds the body from them, and onSuccess
 * interprets the reply.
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
 * 确认订单（第三方支付成功后）
 */
public class NA_ConfirmOrderNoApi extends BaseApi {
	private final String METHOD_NAME = "orders/confirmOrderNo";
	private int requestCode;
	private String orderNo;

	public NA_ConfirmOrderNoApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * Because the order number and code are kept in fields, calling this again before the reply
	 * arrives reports the earlier reply under the new requestCode.
	 */
	public void confirm(int requestCode, String orderNo) {
		this.requestCode = requestCode;
		this.orderNo = orderNo;
		getData();
	}

	@Override
	public void getData() {
		try {
			JSONObject body = new JSONObject();
			body.put("orderno", orderNo);
			VolleyWrapper.getInstance(context).postJSONWithSign(Constants.ServiceURL + METHOD_NAME, this, body);
		} catch (JSONException e) {
			// A failed body build is only logged, so the caller waits with no message at all.
			AppLog.e(e);
		}
	}

	@Override
	public void onSuccess(Object result) {
		try {
			int state = new JSONObject(result.toString()).getInt(STATE);
			// Only state 0 counts as confirmed. Every other state becomes an error whose text
			// comes from getStateDesc.
			if (state == 0) {
				sendMessage(requestCode, "确认成功");
			} else {
				sendMessageError(getStateDesc(state));
			}
		} catch (JSONException e) {
			// This fixed message covers replies that are not JSON or that lack the state key.
			sendMessageError("确认订单失败");
		}
	}
}

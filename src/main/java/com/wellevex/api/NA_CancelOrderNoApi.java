/*
 * Posts a signed request that cancels one order by its number, then reports the server's state to
 * the handler held by BaseApi. cancel stores the arguments, and getData builds and sends the body.
 * The reply arrives in onSuccess.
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
 * 取消订单（支付失败或取消支付后）
 */
public class NA_CancelOrderNoApi extends BaseApi {
	private final String METHOD_NAME = "orders/cancelOrderNo";
	private int requestCode;
	private String orderNo;

	public NA_CancelOrderNoApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * The arguments live in fields until the reply comes back, so a second call made before then
	 * overwrites requestCode, and the first reply is reported under the new code.
	 */
	public void cancel(int requestCode, String orderNo) {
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
			// If the body cannot be built, the error is only logged: no request goes out and the
			// caller gets no message.
			AppLog.e(e);
		}
	}

	@Override
	public void onSuccess(Object result) {
		try {
			int state = new JSONObject(result.toString()).getInt(STATE);
			// State 0 goes to the caller under requestCode. Any other state is turned into text by
			// getStateDesc and sent as an error.
			if (state == 0) {
				sendMessage(requestCode, "取消成功");
			} else {
				sendMessageError(getStateDesc(state));
			}
		} catch (JSONException e) {
			// An unparsable reply, or one without the state key, is reported with a fixed message.
			sendMessageError("取消订单失败");
		}
	}
}

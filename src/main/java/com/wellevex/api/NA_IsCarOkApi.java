/*
 * Asks the server whether a plate may buy the monthly sale identified by saleId, and replies
 * through the handler in the form given on the class. get stores the inputs, getData sends them,
 * and onSuccess posts the verdict.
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
 * 校验车牌能否购买该时段月租。回复 what=requestCode，arg1 0 可购买、1 不可购买，obj 为车牌号；
 * 不可购买时再以 -1 送出原因。
 */
public class NA_IsCarOkApi extends BaseApi {
	private final String METHOD_NAME = "Monthly/IsCarOk";
	private int requestCode;
	private String carno;
	private String saleId;

	public NA_IsCarOkApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * The parameter order differs from the other request classes: requestCode comes last.
	 */
	public void get(String carno, String saleId, int requestCode) {
		this.carno = carno;
		this.saleId = saleId;
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void getData() {
		try {
			JSONObject body = new JSONObject();
			body.put("carno", carno);
			body.put("saleid", saleId);
			VolleyWrapper.getInstance(context).postJSONWithSign(Constants.ServiceURL + METHOD_NAME, this, body);
		} catch (JSONException e) {
			// If the body cannot be built, this is logged and no verdict message is sent.
			AppLog.e(e);
		}
	}

	@Override
	public void onSuccess(Object result) {
		try {
			int state = new JSONObject(result.toString()).getInt(STATE);
			// The verdict message is posted for every reply that parses, carrying carno as obj.
			// For a non-zero state a second, error message follows with the reason, so the handler
			// receives two messages.
			handler.obtainMessage(requestCode, state == 0 ? 0 : 1, 0, carno).sendToTarget();
			if (state != 0) {
				sendMessageError(getStateDesc(state));
			}
		} catch (JSONException e) {
			// On a parse failure only the error message is sent, with no verdict message.
			sendMessageError("车牌校验失败");
		}
	}
}

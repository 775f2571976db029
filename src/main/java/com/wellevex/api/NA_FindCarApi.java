/*
 * Submits a plate number and an image URL in one signed request and tells the caller whether the
 * claim was accepted. find stores the inputs, getData sends them, and onSuccess maps the state to
 * a message.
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
 * 找回车牌：提交车牌号和证件照片地址
 */
public class NA_FindCarApi extends BaseApi {
	private final String METHOD_NAME = "Car/FindCar";
	private int requestCode;
	private String carno;
	private String imgurl;

	public NA_FindCarApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * The inputs are held in fields until the reply is handled, so overlapping calls share
	 * requestCode.
	 */
	public void find(int requestCode, String carno, String imgurl) {
		this.requestCode = requestCode;
		this.carno = carno;
		this.imgurl = imgurl;
		getData();
	}

	@Override
	public void getData() {
		try {
			JSONObject body = new JSONObject();
			body.put("carno", carno);
			body.put("imgurl", imgurl);
			VolleyWrapper.getInstance(context).postJSONWithSign(Constants.ServiceURL + METHOD_NAME, this, body);
		} catch (JSONException e) {
			// A JSON error while building the body is only logged, and no message reaches the
			// handler.
			AppLog.e(e);
		}
	}

	@Override
	public void onSuccess(Object result) {
		try {
			int state = new JSONObject(result.toString()).getInt(STATE);
			// 申请已受理，等待人工审核
			if (state == 0 || state == -1104003) {
				// States 0 and -1104003 both go to the caller as success, and both carry the
				// description of -1104003, so the caller sees the same text either way.
				sendMessage(requestCode, getStateDesc(-1104003));
			} else {
				sendMessageError(getStateDesc(state));
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing state key is reported with this fixed text.
			sendMessageError("提交失败");
		}
	}
}

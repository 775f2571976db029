/*
 * Registers a car plate on the server along with its brand, colour and model. regeditCar stores
 * the four values and calls getData, which posts them as carno, carbrand, carmodel and color;
 * parseJSON maps the reply to handler messages. No request code is kept, so the success and
 * special-state replies use the fixed what values 3 and 4.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车牌接口
 * 
 */
public class NA_RegeditCarApi extends BaseApi {

	private final String METHOD_NAME = "Car/RegeditCar";
	private String carno;
	private String carbrand;
	private String color;
	private String carmodel;

	public NA_RegeditCarApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * @功能添加车牌
	 * @param carno
	 *            车牌号码
	 * @param carbrand
	 *            车品牌
	 * @param color
	 *            车颜色
	 * @param model
	 *            车型号
	 */
	public void regeditCar(String carno, String carbrand, String color, String model) {
		this.carno = carno;
		this.carbrand = carbrand;
		this.color = color;
		this.carmodel = model;
		getData();
	}

	@Override
	public void onSuccess(Object obj) {
		String json = obj.toString();
		parseJSON(json);
	}

	@Override
	public void getData() {
		String url = getUrl();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("carno", carno);
		map.put("carbrand", carbrand);
		map.put("carmodel", carmodel);
		map.put("color", color);
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(map));
	}

	private String getUrl() {
		return Constants.ServiceURL + METHOD_NAME;
	}

	private void parseJSON(String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);
			int statecode = object.getInt("state");
			// State -1104002 sends a fixed error text and then an empty message with what 4. Other
			// non-zero states pass the server's desc field through as the error.
			if (statecode == -1104002) {
				sendMessageError("车牌已被绑定");
				sendEmptyMessage(4);
			} else if (statecode != 0) {
				sendMessageError(object.getString("desc"));
			} else {
				JSONObject obj = object.getJSONObject("result");
				// On success, the msg string inside result is sent with what 3.
				sendMessage(3, obj.getString("msg"));
			}
		} catch (JSONException e) {
			// Only JSONException is caught here, which is what the org.json reads above throw on a
			// bad or missing field.
			AppLog.e(e.getMessage());
			sendMessageError("添加车牌失败");
		}
	}
}

/*
 * Fetches the details of one park from the map service. get puts both ids into a new map as
 * strings, and getData posts it signed. parseJson has Gson read "result" into a generic HashMap
 * and passes it on with sendMessage.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMapDetailApi extends BaseApi {

	private final String METHOD_NAME = "GetMapDetail";
	private int requestCode;
	private Map<String, String> param;

	public NA_GetMapDetailApi(Handler handler, Application app) {
		super(handler, app);
	}

	public void get(int requestCode, int parkid, int parkowner) {
		this.requestCode = requestCode;
		param = new HashMap<String, String>();
		// Both ids go into the JSON as strings, so parkid 5 is sent as "5", not 5.
		param.put("parkid", Integer.toString(parkid));
		param.put("parkowner", Integer.toString(parkowner));
		getData();
	}

	@Override
	public void onSuccess(Object response) {
		parseJson(response.toString());
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL_MAP + METHOD_NAME;
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this,
				new JSONObject(param));
	}

	private void parseJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int state = jsonObject.getInt("state");
			if (state != 0) {
				sendMessageError("获取失败");
			} else {
				Gson gson = new Gson();
				// With Object as the value type, Gson turns JSON numbers into Double, so a 3 in
				// the reply arrives as 3.0 in the map.
				Type listType = new TypeToken<HashMap<String, Object>>() {
				}.getType();
				HashMap<String, Object> detail = gson.fromJson(
						jsonObject.getString("result"), listType);
				sendMessage(requestCode, detail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendMessageError("获取失败");
		}
	}
}

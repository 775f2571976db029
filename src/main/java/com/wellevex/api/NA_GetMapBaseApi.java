/*
 * Loads the parks around a map point for a zoom level. get stores the coordinates, the zoom and a
 * park-type flag. getData turns the zoom into a distance from SCALE and posts everything to the
 * map service. The ParkBase list from the reply is wrapped in a ParkListInfo together with those
 * query values, so the receiver knows which view the parks belong to.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.ParkBase;
import com.wellevex.model.ParkListInfo;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMapBaseApi extends BaseApi {

	private final String METHOD_NAME = "GetMapBase";
	/**
	 * Holds 15 distances in ascending order; getData reads them in reverse, so index 0 serves the
	 * highest zoom.
	 */
	public static final int[] SCALE = new int[] { 10, 20, 50, 100, 200, 500, 1000,
			2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000 };
	private int requestCode;
	private double lat;
	private double lng;
	private int scale;
	private boolean type;

	public NA_GetMapBaseApi(Handler handler, Application app) {
		super(handler, app);
	}

	public void get(int requestCode, double lat, double lng, int scale,
			boolean type) {
		this.requestCode = requestCode;
		this.lat = lat;
		this.lng = lng;
		this.scale = scale;
		this.type = type;
		getData();
	}

	@Override
	public void onSuccess(Object response) {
		parseJson(response.toString());
	}

	@Override
	public void getData() {
		String url = getUrl();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("lat", lat);
		param.put("lng", lng);
		// Zoom maps to SCALE in reverse: scale 20 gives SCALE[0] = 10, scale 18 gives SCALE[2] =
		// 50, and scale 6 gives SCALE[14] = 200000. Only 6 through 20 index the 15 entries.
		param.put("scale", SCALE[20 - scale]);
		// The boolean is sent as 1 for true and 0 for false.
		param.put("parktype", type ? 1 : 0);
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this,
				new JSONObject(param));
	}

	private String getUrl() {
		return Constants.ServiceURL_MAP + METHOD_NAME;
	}

	private void parseJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int state = jsonObject.getInt("state");
			if (state != 0) {
				sendMessageError("获取失败");
			} else {
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<ParkBase>>() {
				}.getType();
				ArrayList<ParkBase> parks = gson.fromJson(
						jsonObject.getString("result"), listType);
				// Built from the fields, which hold the values of the most recent get call when
				// this reply is parsed.
				ParkListInfo info = new ParkListInfo(lat, lng, scale, type,
						parks);
				handler.obtainMessage(requestCode, info).sendToTarget();
			}
		} catch (JSONException e) {
			// A JSON error is printed and reported to the handler as a failure.
			e.printStackTrace();
			sendMessageError("获取失败");
		}
	}
}

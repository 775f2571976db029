/*
 * Fetches parks whose monthly rental can be renewed, through one of two endpoints. getHome picks
 * the endpoint that also returns cities, and get picks the paged list. Both store the params and
 * send them as the JSON body. onSuccess parses the reply according to the endpoint last chosen and
 * always hands the caller a CanRenewParkInfo.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellevex.common.Constants;
import com.wellevex.model.CanRenewParkInfo;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 可月租续费的停车场。首页接口返回城市信息和第一页停车场，分页接口只返回停车场列表。
 */
public class NA_GetCanRenewParksApi extends BaseApi {
	private static final String METHOD_HOME = "Monthly/GetCanRenewParksHome";
	private static final String METHOD_LIST = "Monthly/GetCanRenewParks";
	/**
	 * Holds the endpoint chosen by the last call, and onSuccess reads it to choose the parser.
	 * Switching calls before a reply arrives changes how that reply is parsed.
	 */
	private String METHOD_NAME = METHOD_HOME;
	private HashMap<String, Object> params;

	public NA_GetCanRenewParksApi(Handler handler, Application context) {
		super(handler, context);
	}

	public void getHome(HashMap<String, Object> params) {
		METHOD_NAME = METHOD_HOME;
		this.params = params;
		getData();
	}

	public void get(HashMap<String, Object> params) {
		METHOD_NAME = METHOD_LIST;
		this.params = params;
		getData();
	}

	@Override
	public void getData() {
		// The map's entries become the request fields one for one.
		VolleyWrapper.getInstance(context).postJSONWithSign(Constants.ServiceURL + METHOD_NAME, this,
				new JSONObject(params));
	}

	@Override
	public void onSuccess(Object result) {
		try {
			JSONObject object = new JSONObject(result.toString());
			int state = object.getInt(STATE);
			if (state != 0) {
				sendMessageError(getStateDesc(state));
				return;
			}
			CanRenewParkInfo info;
			// A home reply parses straight into CanRenewParkInfo. A page reply is a bare array of
			// parks, wrapped in a new CanRenewParkInfo with only parks set, so defaultcity and
			// cities stay null.
			if (METHOD_NAME.equals(METHOD_HOME)) {
				info = new Gson().fromJson(object.getString(RESULT), CanRenewParkInfo.class);
			} else {
				List<CanRenewParkInfo.RenewParkInfo> parks = new Gson().fromJson(object.getString(RESULT),
						new TypeToken<ArrayList<CanRenewParkInfo.RenewParkInfo>>() {
						}.getType());
				info = new CanRenewParkInfo();
				info.setParks(parks);
			}
			// The message what is fixed at 1 rather than a caller-supplied code.
			sendMessage(1, info);// 1操作成功
		} catch (JSONException e) {
			sendMessageError("操作失败");
		}
	}
}

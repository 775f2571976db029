/*
 * Loads the parking lock list, preferring the server and falling back to the LitePal table of
 * LockerInfo. When there is no network, getLocks answers straight from the local table; otherwise
 * getData posts with no body and parseJson handles the reply. A successful reply replaces the
 * whole local table with the server list, so the local copy mirrors the last good fetch.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.LockerInfo;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 获取车位锁信息接口
 * 
 */
public class NA_ParkLockGetParkLockInfosApi extends BaseApi {
	private final String METHOD_NAME = "ParkLock/GetParkLockInfos";
	private int requestCode;

	public NA_ParkLockGetParkLockInfosApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * 获取车位锁列表
	 * 
	 * @param requestCode
	 *            请求标识码
	 */
	public void getLocks(int requestCode) {
		this.requestCode = requestCode;
		if (!NetWorkUtils.isNetworkConnected(context)) {
			// When offline, the message is sent from inside getLocks itself rather than after a
			// network round trip.
			sendMessage(requestCode, getLocalList());
		} else {
			getData();
		}
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
	}

	@Override
	public void onSuccess(Object obj) {
		String json = obj.toString();
		parseJson(json);
	}

	private void parseJson(String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);
			int code = object.getInt("state");

			if (code == 0) {
				JSONArray res = object.getJSONArray("result");
				@SuppressWarnings("unchecked")
				List<LockerInfo> list = new Gson().fromJson(res.toString(), new TypeToken<List<LockerInfo>>() {
				}.getType());

				// 删除本地旧数据
				DataSupport.deleteAll(LockerInfo.class);

				// 保存新数据到本地
				if (list != null && list.size() != 0) {
					DataSupport.saveAll(list);
				}

				// The caller receives the parsed list even when it is empty. In that case the
				// local table is also left empty, because the old rows were deleted before saving.
				sendMessage(requestCode, list);
			} else {
				// A non-zero state, and any parse or database error below, fall back to whatever
				// rows are already stored locally.
				sendMessage(requestCode, getLocalList());
			}
		} catch (Exception e) {
			sendMessage(requestCode, getLocalList());
		}
	}

	/**
	 * 获取本地车位锁列表数据
	 * 
	 * @return 返回本地车位锁列表数据
	 */
	private List<LockerInfo> getLocalList() {
		// Copies the LitePal result into a new ArrayList, so callers get a list of their own.
		List<LockerInfo> list = new ArrayList<LockerInfo>();
		list.addAll(DataSupport.findAll(LockerInfo.class));
		return list;
	}
}

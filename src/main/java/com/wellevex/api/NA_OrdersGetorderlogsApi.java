/*
 * Fetches one page of consumption records from the server and delivers them as a list of
 * RecordForConsumptionModel. getRecords stores the type, start order number and page size, then
 * getData posts them as type, startOrderNo and take. The reply is expected in onSuccess, and
 * parseJSON decodes its result field with Gson. The three paging values are kept as strings and
 * sent as they are, with no conversion.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.RecordForConsumptionModel;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消费记录查询接口
 * 
 */
public class NA_OrdersGetorderlogsApi extends BaseApi {

	private final String METHOD_NAME = "orders/getorderlogs";
	private String cachetype;
	private String startorderno;
	private String pagesize;
	private int requestCode;

	public NA_OrdersGetorderlogsApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * @功能 获取消费记录
	 * @param cachetype
	 *            数据类型
	 * @param startorderno
	 *            启始编号
	 * @param pagesize
	 *            页大小
	 * @param requestCode
	 * 
	 */
	public void getRecords(String cachetype, String startorderno,String pagesize, int requestCode) {
		this.cachetype = cachetype;
		this.startorderno = startorderno;
		this.pagesize = pagesize;
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void onSuccess(Object obj) {
		String json = obj.toString();
		parseJSON(json);
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL+METHOD_NAME;
		try {
			JSONObject object = new JSONObject();
			object.put("type", cachetype);
			object.put("startOrderNo", startorderno);
			object.put("take", pagesize);
			// If building the JSON throws, nothing is posted and the handler gets no message for
			// this request.
			VolleyWrapper.getInstance(context).postJSONWithSign(url, this, object);
		} catch (Exception e) {
		}
	}

	/**
	 * 解析消费记录查询结果
	 * 
	 * @param jsonStr
	 */
	@SuppressWarnings("unchecked")
	private void parseJSON(String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);

			int state = object.getInt("state");

			if (state == 0) {

				Gson gson = new Gson();
				// The result field is read as a string and Gson parses it into a list, so an empty
				// array yields an empty list, while a malformed one falls to the catch below.
				ArrayList<RecordForConsumptionModel> resultTemp = gson.fromJson(
						object.getString("result"),new TypeToken<ArrayList<RecordForConsumptionModel>>() {}.getType());
				sendMessage(requestCode, resultTemp);
			} else {
				sendMessageError(getStateDesc(state));
			}
		} catch (Exception e) {
			// A parse failure is logged and reported to the handler as a failed fetch.
			AppLog.e(e.getMessage());
			sendMessageError("获取失败");
		}
	}
}

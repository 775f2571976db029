package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 获取我的车辆，以 ArrayList&lt;String&gt; 交给调用方（父类交出的是 ownerno 的 JSON 文本，"" 为无车牌）。
 */
public class NA_GetCarnosApi extends NA_GetPersonalCarnosApi {

	public NA_GetCarnosApi(Handler handler, Application context, int requestCode) {
		super(handler, context, requestCode);
	}

	/**
	 * A body that is not a list of plates throws here and the parent reports "车牌获取失败".
	 */
	@Override
	public void sendMessage(int status, Object result) {
		ArrayList<String> carnos = new Gson().fromJson(result.toString(), new TypeToken<ArrayList<String>>() {
		}.getType());
		super.sendMessage(status, carnos == null ? new ArrayList<String>() : carnos);
	}
}

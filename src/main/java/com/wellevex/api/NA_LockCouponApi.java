/*
 * Posts a lock request for one coupon, park and car, then turns the server's reply into a handler
 * message. get stores the request code and coupon, builds the parameter map and calls getData,
 * which posts the map to the service URL. The reply is expected back in onSuccess, which passes it
 * to parseJson.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.CouponInfo;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 锁定优惠券接口
 */

public class NA_LockCouponApi extends BaseApi {
	private String METHOD_NAME = "coupon/lockcoupon";
	private int requestCode = 0; // 请求标识码
	private CouponInfo couponInfo;
	private Map<String, Object> params;

	public NA_LockCouponApi(Handler handler, Application application) {
		super(handler, application);
	}

	public void get(int code, CouponInfo couponInfo, String parkCode, String carno) {
		this.requestCode = code;
		this.couponInfo = couponInfo;
		// A new map is built on each call, so keys from an earlier request never carry over;
		// couponInfo must be non-null because its id is read here.
		params = new HashMap<String, Object>();
		params.put("couponid", couponInfo.getCouponid());
		params.put("parkcode", parkCode);
		params.put("carno", carno);
		getData();
	}

	@Override
	public void onSuccess(Object obj) {
		String json = obj.toString();
		parseJson(json);
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		VolleyWrapper.getInstance(this.context).postJSONWithSign(url, this, new JSONObject(params));
	}

	private void parseJson(String jsonStr) {
		try {

			JSONObject obj = new JSONObject(jsonStr);
			int state = obj.getInt("state");

			// State 0 returns the same CouponInfo that was passed to get, not data from the reply;
			// any other state is turned into text by getStateDesc.
			if (state == 0) {
				sendMessage(requestCode, couponInfo);
			} else {
				sendMessageError(getStateDesc(state));
			}
		} catch (Exception e) {
			sendMessageError("操作失败");
		}
	}
}

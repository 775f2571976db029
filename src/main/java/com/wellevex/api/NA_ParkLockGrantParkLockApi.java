/*
 * Shares a parking lock with another user, or cancels that share, by posting grantname, shareid
 * and operation to the server. grant stores the values and calls getData, and the reply goes
 * through onSuccess to parseJSON. On success a Message is built directly on the handler, with a
 * ShareUser as its payload.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.common.Constants;
import com.wellevex.model.ShareUser;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

/**
 * 共享车位锁接口
 * 
 */
public class NA_ParkLockGrantParkLockApi extends BaseApi {
	private final String METHOD_NAME = "ParkLock/GrantParkLock";
	/**
	 * Values for operation: SHARE is 1 and CANCEL is 2, and the server receives the raw int.
	 */
	public static final int SHARE = 1;
	public static final int CANCEL = 2;

	private int requestCode;
	private int shareid;
	private String grantname;

	// 默认为共享
	private int operation = SHARE;

	public NA_ParkLockGrantParkLockApi(Handler handler, Application context) {
		super(handler, context);

	}

	public void grant(int requestCode, String grantname, int shareid, int operation) {
		this.requestCode = requestCode;
		this.grantname = grantname;
		this.shareid = shareid;
		// operation stays on the instance, so parseJSON later branches on the value from the most
		// recent grant call. Calling grant again before a reply arrives changes how the earlier
		// reply is read.
		this.operation = operation;
		getData();
	}

	@Override
	public void getData() {
		try {
			String url = Constants.ServiceURL + METHOD_NAME;
			JSONObject object = new JSONObject();
			object.put("grantname", grantname);
			object.put("shareid", shareid);
			object.put("operation", operation);
			VolleyWrapper.getInstance(context).postJSONWithSign(url, this, object);
		} catch (Exception e) {
		}
	}

	@Override
	public void onSuccess(Object obj) {
		String json = obj.toString();
		parseJSON(json);
	}

	private void parseJSON(String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);
			int code = object.getInt("state");
			if (code == 0) {
				JSONObject resultObj = object.getJSONObject("result");
				Message message = handler.obtainMessage();

				// Sharing replies with what=2 and the returned nickname and username. Any other
				// operation replies with what=3, an empty nickname and the grantname sent.
				// requestCode is not used.
				if (operation == SHARE) {
					message.what = 2;
					message.obj = new ShareUser(resultObj.getString("nickname"), resultObj.getString("username"));
					handler.sendMessage(message);
				} else {
					message.what = 3;
					message.obj = new ShareUser("", grantname);
					handler.sendMessage(message);
				}

			} else {
				sendMessageError(getStateDesc(code));
			}
		} catch (Exception e) {
			sendMessageError("操作失败");
		}

	}
}

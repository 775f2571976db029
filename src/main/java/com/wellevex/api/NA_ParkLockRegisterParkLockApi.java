/*
 * Registers a parking lock with the server and builds a LockerInfo for it from the reply plus the
 * current account. The constructor reads the Account from App once, so an account change after
 * construction is not seen. bind stores the two names and request code and calls getData, and
 * parseJSON assembles the result.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.model.LockerInfo;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

/**
 * 添加车位锁接口
 * 
 */
public class NA_ParkLockRegisterParkLockApi extends BaseApi {
	private String lockerIdStr;
	private String oriLockerIdStr;
	private static final String METHOD_NAME = "ParkLock/RegisterParkLock";
	private int requestCode;
	private Account user;

	public NA_ParkLockRegisterParkLockApi(Handler handler, Application context) {
		super(handler, context);
		// The Application passed in must be an App, otherwise this cast throws.
		user = ((App) context).getAccount();
	}

	/**
	 * @param lockerId
	 *            新车位锁名称
	 * @param oriLockerId
	 *            原车位锁名称
	 * @param requestCode
	 *            请求标识码
	 */
	public void bind(String lockerId, String oriLockerId, int requestCode) {
		this.oriLockerIdStr = oriLockerId;
		this.lockerIdStr = lockerId;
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
		try {
			JSONObject object = new JSONObject();
			// lockerId is sent as "lockname" and oriLockerId as "lockrandomcode".
			object.put("lockname", lockerIdStr);
			object.put("lockrandomcode", oriLockerIdStr);
			String url = Constants.ServiceURL + METHOD_NAME;
			VolleyWrapper.getInstance(context).postJSONWithSign(url, this, object);
		} catch (Exception e) {
		}
	}

	private void parseJSON(String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);
			int code = object.getInt("state");

			if (code == 0) {
				JSONObject resultObj = object.getJSONObject("result");
				// The new LockerInfo takes shareid and encrpty from the reply, owner and owner
				// nickname from the account read at construction, and oriLockerId as its lockname.
				// A missing field lands in the catch and yields the generic failure text.
				int shareid = resultObj.getInt("shareid");
				String encrpty = resultObj.getString("encrpty");
				LockerInfo lockerInfo = new LockerInfo(shareid, encrpty);
				lockerInfo.setOwner(user.getMobile());
				lockerInfo.setOwnernick(user.getNickname());
				lockerInfo.setLockname(oriLockerIdStr);
				sendMessage(requestCode, lockerInfo);
			} else {
				sendMessageError(getStateDesc(code));
			}
		} catch (Exception e) {
			sendMessageError("操作失败");
		}
	}
}

/*
 * Asks the server whether the logged-in account currently has a parking record, and reports the
 * answer to the handler as a Boolean under the caller's request code.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarParkingstatusApi extends BaseApi {
    private String method = "car/parkingstatus";
    private int requestCode;

    public CarParkingstatusApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void getParkingStatus(int requestCode) {
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void getData() {
        // 获取登录用户信息
        Account acc = App.getInstance().getAccount();
        // The token and private key come from the App account and go into the query string of a
        // GET; a null account throws here.
        String URL = Constants.ServiceURL + method + "?token="
                + acc.getToken() + "&privatekey=" + acc.getPrivatekey();
        VolleyWrapper.getInstance(context).get(URL, this);
    }

    public void onSuccess(Object result) {
        parseJSON(result.toString());
        return;
    }

    /**
     * 解析停车状态数据
     *
     * @param result
     */
    private void parseJSON(String result) {
        try {
            JSONObject data = new JSONObject(result);
            boolean hasEntranceRec = false;
            // 解析返回结果
            if (data.getInt(BaseApi.STATE) == 0) {
                JSONArray jsonarr = data.getJSONArray(BaseApi.RESULT);

                // True only when state is 0 and the result array has at least one entry, so a
                // server error state and an empty list both report false.
                if (jsonarr.length() != 0)
                    hasEntranceRec = true;
            } else {
                // 直接返回无信息
                hasEntranceRec = false;
            }// End if else

            sendMessage(requestCode, hasEntranceRec);
        } catch (Exception e) {
            // Malformed JSON or a missing state or result field goes out as GET_ERROR instead of a
            // Boolean.
            sendMessageError("获取失败");
        }
    }
}

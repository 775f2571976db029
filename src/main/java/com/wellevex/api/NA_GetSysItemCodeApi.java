/*
 * Fetches system item codes with a signed POST that has no body argument. On state 0 it stores the
 * reply's 'maxautopayment' string through LocalStorage.setSystemCode. Nothing in this class sends
 * a handler message, so the stored value is the only result of a success; other states are ignored
 * and parse errors are logged.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

public class NA_GetSysItemCodeApi extends BaseApi {

    private final String METHOD_NAME = "SysItemCode/Get";
    private int requestCode;

    public NA_GetSysItemCodeApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void get(int requestCode) {
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void onSuccess(Object result) {
        parseJSON(result.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
    }

    private void parseJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // A non-zero state falls through, with nothing stored or logged.
            if (object.getInt("state") == 0) {// 获取成功
                JSONObject jsonObject = object.getJSONObject("result");
                // getString throws if the key is missing, so in that case no new value is stored.
                String value = jsonObject.getString("maxautopayment");
                LocalStorage.setSystemCode(context, value);
            }
        } catch (Exception e) {
            AppLog.e(e.getMessage());
        }
    }
}

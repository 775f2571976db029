/*
 * Loads the list of plates bound to the account with a signed POST that has no body argument. The
 * handler receives the reply's 'result', decoded by Gson as an ArrayList of strings, under the
 * caller's code. get() stores the code, which is read again when the reply is parsed.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetVehicleListApi extends BaseApi {

    private final String METHOD_NAME = "Car/GetBindCarNoInfo";
    private int requestCode = 0;

    public NA_GetVehicleListApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void get(int handlerCode) {
        this.requestCode = handlerCode;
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
            // optInt returns 0 when 'state' is missing or not a number, so a reply without a state
            // passes as success. Every non-zero state gets the same fixed error text, not a state
            // description.
            if (object.optInt("state") != 0) {
                sendMessageError("获取车牌列表失败");
                return;
            }
            // getString also accepts an array value and returns its JSON text, which Gson then
            // decodes. Example: ["x","y"] becomes a two-element list.
            String resultStr = object.getString("result");
            ArrayList<String> list = new Gson().fromJson(resultStr, new TypeToken<ArrayList<String>>() {
            }.getType());
            Message msg = handler.obtainMessage();
            msg.what = requestCode;
            msg.obj = list;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            AppLog.e(e);
            sendMessageError("获取车牌列表失败");
        }
    }
}

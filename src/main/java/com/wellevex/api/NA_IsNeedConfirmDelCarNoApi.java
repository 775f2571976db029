/*
 * Asks whether deleting a plate needs a confirmation step by posting a body holding 'carno' as
 * signed JSON. On state 0 it sends the handler the reply's integer 'result' in arg1, with the
 * plate as obj. get() stores the code and the plate; parseJson reads both fields when the reply
 * arrives.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.common.Constants;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class NA_IsNeedConfirmDelCarNoApi
 *  获取车辆是否需要 返回验证码
 */
public class NA_IsNeedConfirmDelCarNoApi extends BaseApi {

    /**
     * 请求checkCode是否需要返回
     */
    private final String METHOD_NAME = "Car/IsNeedConfirmDelCarNo";
    private int requestCode;
    private String carNo;

    public NA_IsNeedConfirmDelCarNoApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void get(int requestCode,String carNo) {
        this.requestCode = requestCode;
        this.carNo = carNo;
        getData();
    }

    @Override
    public void onSuccess(Object result) {
        parseJson(result.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        Map<String,Object> param = new HashMap<>();
        param.put("carno",carNo);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this,new JSONObject(param));
    }

    private void parseJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int state = object.getInt("state");
            // Only state 0 produces a message; any other state sends nothing to the handler.
            if (state == 0) {
                // what is the stored requestCode, and obj below is read from the carNo field when
                // the reply arrives, not captured with the request.
                Message message = handler.obtainMessage(requestCode);
                // getInt throws if 'result' is missing or not numeric; that JSONException is only
                // printed, so no message is sent.
                message.arg1 = object.getInt("result");
                message.obj = carNo;
                handler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Requests an order number for a parking payment: the PayForParkingModel is serialized by Gson as
 * the signed body. On state 0, the reply's 'result' object, with the car number added, goes to the
 * handler under the caller's code. get() must run before a reply arrives, because parseJSON reads
 * both requestCode and model.carno from the fields it set.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.PayForParkingModel;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车缴费获取订单号
 */
public class NA_GetTNForParkApi extends BaseApi {

    private final String METHOD_NAME = "orders/getProStopOrderNo";
    private int requestCode = 0;
    private PayForParkingModel model;

    public NA_GetTNForParkApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * @param handlerCode Message.what, 请求码
     * @param model       交易数据
     */
    public void get(int handlerCode, PayForParkingModel model) {
        this.requestCode = handlerCode;
        this.model = model;
        getData();
    }

    @Override
    public void onSuccess(Object result) {
        parseJSON(result.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        try {
            // If the Gson output cannot be read back as a JSONObject, the exception is printed and
            // nothing is posted.
            VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(new Gson().toJson(model)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int state = object.getInt("state");
            if (state == 0) {
                JSONObject jsonRet = object.getJSONObject("result");
                // The plate comes from the model this instance holds when the reply arrives, under
                // the key 'CarNo'. A null carno removes the key instead, which is what
                // JSONObject.put does with null.
                jsonRet.put("CarNo", model.carno);
                // obtainMessage sets what to requestCode and obj to the JSON object, and
                // sendToTarget delivers it to handler.
                handler.obtainMessage(requestCode, jsonRet).sendToTarget();
            } else {
                String errorDesc = BaseApi.getStateDesc(state);
                sendMessageError(errorDesc);
            }
        } catch (JSONException e) {
            // Covers a reply that is not JSON, or that lacks 'state' or a 'result' object.
            AppLog.e(e);
            sendMessageError("获取订单失败");
        }
    }
}

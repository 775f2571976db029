/*
 * Requests an order number for a monthly fee: the caller's PayForMonthlyModel is serialized by
 * Gson as the signed body. A state-0 reply's 'result' object is handed to sendMessage under the
 * caller's code. getOrderNo stores the code and model before getData runs. A reply is parsed with
 * whatever code is stored at that moment, so calls on one instance share that field.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.PayForMonthlyModel;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetmonthlyfeeordernoApi extends BaseApi {

    private String METHOD_NAME = "orders/getmonthlyfeeorderno";
    private int requestCode;
    private PayForMonthlyModel model;

    public NA_GetmonthlyfeeordernoApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void getOrderNo(int requestCode, PayForMonthlyModel model) {
        this.requestCode = requestCode;
        this.model = model;
        getData();
    }

    @Override
    public void onSuccess(Object result) {
        super.onSuccess(result);
        parseJSON(result.toString());
    }

    @Override
    public void getData() {
        super.getData();
        String url = Constants.ServiceURL + METHOD_NAME;
        try {
            // Gson writes the model to a string, which JSONObject reads back; a JSONException
            // there is only printed and no request is posted.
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
                sendMessage(requestCode, object.getJSONObject("result"));
            } else {
                // A non-zero state is turned into text by BaseApi.getStateDesc.
                sendMessageError(BaseApi.getStateDesc(state));
            }
        } catch (Exception e) {
            // Catches every exception, so a missing 'state' or a 'result' that is not an object
            // also ends here.
            sendMessageError("获取失败");
        }
    }
}

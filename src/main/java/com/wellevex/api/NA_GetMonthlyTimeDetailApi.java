/*
 * Fetches a monthly-time detail by sale id, or a renewal quote for a monthly car, by posting
 * signed JSON to the service. A state-0 reply is turned into a MonthlyTimeDetailInfo. Each public
 * call fills params and then calls getData, which builds the URL from METHOD_NAME and posts; the
 * reply comes back through onSuccess to parseJSON. METHOD_NAME and params are instance state, and
 * replies from both endpoints are parsed the same way.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.MonthlyCarInfo;
import com.wellevex.model.MonthlyTimeDetailInfo;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMonthlyTimeDetailApi extends BaseApi {

    /**
     * Not final: getRenewDetail overwrites it, and the new value stays for every later call on
     * this instance, including get().
     */
    private String METHOD_NAME = "Monthly/GetMonthlyTimeDetail";
    private HashMap<String, Object> params;

    public NA_GetMonthlyTimeDetailApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void get(String saleId) {
        params = new HashMap<>();
        params.put("saleid", saleId);
        getData();
    }

    /**
     * Builds a fresh body from the car's park code, plate, till date and sale id, so nothing from
     * an earlier get() is carried over.
     */
    public void getRenewDetail(MonthlyCarInfo monthlyCarInfo) {
        METHOD_NAME = "payment/GetMoneyForMonthlyRenew";
        params = new HashMap<>();
        params.put("parkcode", monthlyCarInfo.getParkcode());
        params.put("carno", monthlyCarInfo.getCarno());
        params.put("tilldate", monthlyCarInfo.getTilldate());
        params.put("renewalmonths", 1); // 默认给1
        params.put("saleid", monthlyCarInfo.getSaleid());
        getData();
    }

    @Override
    public void onSuccess(Object result) {
        parseJSON(result.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    private void parseJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int state = object.getInt("state");
            // Only state 0 is decoded: the 'result' field is read as a string, handed to Gson, and
            // the model goes to sendMessage with code 1. Any other state is turned into text by
            // BaseApi.getStateDesc.
            if (state == 0) {
                MonthlyTimeDetailInfo monthlyTimeDetailInfo = new Gson().fromJson(object.getString("result"), MonthlyTimeDetailInfo.class);
                sendMessage(1, monthlyTimeDetailInfo);
            } else {
                String desc = BaseApi.getStateDesc(state);
                sendMessageError(desc);
            }
        } catch (JSONException e) {
            // Handles a reply that is not JSON, or that lacks 'state' or 'result'; it is reported
            // with a fixed failure text.
            e.printStackTrace();
            sendMessageError("操作失败");
        }
    }
}

/*
 * Fetches the list of MonthlyCarInfo entries. get only records the request code and calls getData.
 * getData posts to the endpoint with no JSON body. parseJSON either reports the state as an error
 * or sends the parsed list under the request code.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.MonthlyCarInfo;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMonthlyCarsApi extends BaseApi {

    private String METHOD_NAME = "Monthly/GetMonthlyCars";
    private int requestCode;

    public NA_GetMonthlyCarsApi(Handler handler, Application app) {
        super(handler, app);
    }

    public void get(int requestCode) {
        this.requestCode = requestCode;
        getData();
    }


    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        // The two-argument overload passes no body, since this request takes no parameters.
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
    }

    private  void  parseJSON(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            int state = jsonObject.getInt("state");
            if (state != 0) {
                // A non-zero state ends parsing here, so the list is never built.
                sendMessageError(getStateDesc(state));
                return;
            }
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<MonthlyCarInfo>>() {}.getType();
            ArrayList<MonthlyCarInfo> monthlyCarInfos = gson.fromJson(
                    jsonObject.getString("result"), listType);

            // The list is sent even when it is empty.
            sendMessage(requestCode, monthlyCarInfos);
        } catch (JSONException e) {
            e.printStackTrace();
            sendMessageError("操作失败");
        }

    }
}

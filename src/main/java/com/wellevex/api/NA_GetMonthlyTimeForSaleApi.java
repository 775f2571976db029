/*
 * Loads monthly-time sale offers from one of two endpoints: the home variant by default, and the
 * full V2 list once get() has run. A caller-supplied params map is sent as the signed JSON body.
 * The reply's 'result' may be an object or an array; parseJSON folds both shapes into a
 * MonthTimeForSale and hands it to sendMessage with code 1.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.MonthTimeForSale;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMonthlyTimeForSaleApi extends BaseApi {

    private String METHOD_NAME = "Monthly/GetMonthlyTimeForSaleV2Home";
    private HashMap<String, Object> params;

    public NA_GetMonthlyTimeForSaleApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * Stores the caller's map itself, and getData builds the request body from it straight away.
     */
    public void getHome(HashMap<String, Object> params) {
        this.params = params;
        getData();
    }

    public void get(HashMap<String, Object> params) {
        // This switches the endpoint for this instance permanently. getHome() afterwards also uses
        // V2. parseJSON branches on the reply's shape, so a home reply still on its way is read as
        // one.
        METHOD_NAME = "Monthly/GetMonthlyTimeForSaleV2";// 新的接口跟老的不一样
        this.params = params;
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
            // A non-zero state stops here with the text from BaseApi.getStateDesc, and nothing
            // below runs.
            if (state != 0) {
                sendMessageError(BaseApi.getStateDesc(state));
                return;
            }
            MonthTimeForSale monthTimeForSale;
            // An object 'result' maps straight onto MonthTimeForSale; anything else is read as an
            // array of MonthlyTimeInfo. Example: a result of two objects in an array becomes a new
            // MonthTimeForSale whose parks list holds two entries, with nothing else set on it
            // here.
            if (object.get("result") instanceof JSONObject) {
                monthTimeForSale = new Gson().fromJson(object.getString("result"), MonthTimeForSale.class);
            } else {
                List<MonthTimeForSale.MonthlyTimeInfo> monthlyTimeInfos = new Gson().fromJson(object.getString("result"), new TypeToken<ArrayList<MonthTimeForSale.MonthlyTimeInfo>>() {
                }.getType());
                monthTimeForSale = new MonthTimeForSale();
                monthTimeForSale.setParks(monthlyTimeInfos);
            }
            sendMessage(1, monthTimeForSale);// 1操作成功
        } catch (JSONException e) {
            // Reached for a reply that is not JSON, or that lacks 'state' or 'result'.
            e.printStackTrace();
            sendMessageError("操作失败");
        }
    }
}

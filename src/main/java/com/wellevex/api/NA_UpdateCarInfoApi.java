/*
 * Sends a car's details to the server as a signed JSON POST and reports the outcome through the
 * handler. update stores the request code and the CarInfo, then calls getData, which serializes
 * that CarInfo with Gson into the request body; update must come first because getData reads both
 * fields. The instance is passed as the listener, and its onSuccess hands the reply text to
 * parseJSON. On state 0 the same CarInfo object gets its image set from "result" and is sent back
 * under the stored request code; other states and parse failures go out as error messages.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.CarInfo;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_UpdateCarInfoApi extends BaseApi
{
    private int requestCode;
    
    private CarInfo carInfo;
    
    private String METHOD_NAME = "Car/UpdateCar";
    
    public NA_UpdateCarInfoApi(Handler handler, Application context)
    {
        super(handler, context);
    }
    
    @Override
    public void onSuccess(Object data)
    {
        parseJSON(data.toString());
    }
    
    @Override
    public void getData()
    {
        String url = getUrl();
        
        try
        {
            // Gson's string is parsed back by org.json because the wrapper takes a JSONObject. A
            // JSONException here is only printed, so no request is sent and the handler hears
            // nothing.
            VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(new Gson().toJson(carInfo)));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取url
     * 
     * @return
     */
    private String getUrl()
    {
        return Constants.ServiceURL + METHOD_NAME;
    }
    
    /**
     * 更新车辆信息接口调用开始
     * 
     * @param requestCode
     * @param carInfo
     */
    public void update(int requestCode, CarInfo carInfo)
    {
        this.requestCode = requestCode;
        this.carInfo = carInfo;
        getData();
    }
    
    private void parseJSON(String jsonStr)
    {
        try
        {
            JSONObject object = new JSONObject(jsonStr);
            
            int state = object.getInt("state");
            
            if (state == 0)
            {
                // The caller's CarInfo instance is changed in place. optString returns a default
                // instead of throwing when "result" is absent.
                carInfo.setImage(object.optString("result"));
                sendMessage(requestCode, carInfo);
            }
            else
            {
                sendMessageError(getStateDesc(state));
            }
        }
        catch (Exception e)
        {
            // Any exception, including a reply with no "state" key, becomes the fixed
            // update-failed message.
            sendMessageError("信息更新失败");
            AppLog.e(e.getMessage());
        }
    }
}

/*
 * Requests an SMS code for a mobile number and passes the reply's state back. The constructor
 * fixes the number and the request code, and setMobile can change the number before getData sends.
 * getData builds {"mobile": mobile} through Gson and posts it with postJSON rather than the
 * signing variant. parseJSON forwards the integer state under the stored request code and leaves
 * its meaning to the receiver.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class V3_SmsSendApi extends BaseApi
{
    private String methodName = "Sms/Send";
    
    private String mobile;
    
    private int requestCode;

    public V3_SmsSendApi(Handler handler, Application context,String mobile,int requestCode)
    {
        super(handler, context);
        this.mobile = mobile;
        this.requestCode = requestCode;
    }
    
    public void setMobile(String mobile){
    	this.mobile = mobile;
    }

    @Override
    public void onSuccess(Object data)
    {
        parseJSON(data.toString());
    }

    @Override
    public void getData()
    {
        String url = Constants.ServiceURL + methodName;
        
        Map<String,String> params = new HashMap<>();
        params.put("mobile",mobile);
        
        try {
            // Gson turns the map into a string that org.json parses back. With Gson's default
            // settings a null mobile is left out of the body.
            JSONObject paramsObj = new JSONObject(new Gson().toJson(params));

            // Any exception while building or posting is swallowed, so the caller gets no message.
            VolleyWrapper.getInstance(context).postJSON(url,this,paramsObj);
        }
        catch (Exception e){
            
        }
    }
    
    private void parseJSON(String jsonStr)
    {
        try
        {
            JSONObject rootObject = new JSONObject(jsonStr);
            int state = rootObject.getInt("state");

            // Every state, 0 or an error code, goes through the same sendMessage path. A reply
            // without a readable state is only logged.
            sendMessage(requestCode,state);
        }
        catch (JSONException e)
        {
            AppLog.e(e.getMessage());
        }
    }
}

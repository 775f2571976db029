/*
 * Logs a user in with a mobile number and SMS code and returns the parsed Account. login stores
 * the inputs and the request code, then getData sends them through post as a string map, not
 * through the JSON or signing variants. On state 0, Gson maps the "result" object to an Account
 * that is sent under the request code. Other states are looked up in stateDesc, and any exception
 * gives a fixed network-error message.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class V3_UserLoginApi extends BaseApi
{
    private String METHOD_NAME = "user/login";
    
    private String username;
    
    private String randomCode;
    
    private int requestCode;
    
    public V3_UserLoginApi(Handler handler, Application context)
    {
        super(handler, context);
    }
    
    // 执行登录操作
    public void login(String username, String randomCode, int requestCode)
    {
        this.username = username;
        this.randomCode = randomCode;
        this.requestCode = requestCode;
        getData();
    }
    
    @Override
    public void onSuccess(Object data)
    {
        parseJson(data.toString());
    }
    
    @Override
    public void getData()
    {

        String url = Constants.ServiceURL + METHOD_NAME;
        Map<String, String> params = new HashMap<String, String>();
        // The username argument is sent under the key "mobile" and randomCode under "vcode".
        params.put("mobile", username);
        params.put("vcode", randomCode);
        
        VolleyWrapper.getInstance(context).post(url, this, params);
    }
    
    private void parseJson(String jsonStr)
    {
        try
        {
            JSONObject obj = new JSONObject(jsonStr);
            int state = obj.getInt("state");
            
            if (state == 0)
            {
                JSONObject resultObj = obj.getJSONObject("result");
                
                // The anonymous TypeToken subclass carries Account as the target type. For a
                // non-generic class this gives the same result as passing Account.class.
                Account account = new Gson().fromJson(resultObj.toString(), new TypeToken<Account>()
                {
                }.getType());
                
                sendMessage(requestCode, account);
            }
            else
            {
                sendMessageError(stateDesc.get(state));
            }
        }
        catch (Exception e)
        {
            // Catches JSON and Gson failures alike, so a malformed success reply also shows the
            // network-error text.
            sendMessageError("网络连接异常，请稍后再试");
            AppLog.e(e.getMessage());
        }
    }
    
}

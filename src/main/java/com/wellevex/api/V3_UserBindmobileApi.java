/*
 * Binds a mobile number to the account using an SMS code and reports the returned state. rebind
 * sets the request code, mobile and code before getData, which posts them with signing as "mobile"
 * and "vcode". parseJson forwards the reply's state through sendMessage. Both methods swallow
 * exceptions, so a failure before sending or in parsing produces no message.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

public class V3_UserBindmobileApi extends BaseApi
{
    private String METHOD_NAME = "user/bindmobile";
    
    private int requestCode;
    
    private String mobile;
    
    private String vCode;
    
    public V3_UserBindmobileApi(Handler handler, Application context)
    {
        super(handler, context);
    }
    
    // 执行绑定手机号动作
    public void rebind(int requestCode, String mobile, String vCode)
    {
        this.requestCode = requestCode;
        this.mobile = mobile;
        this.vCode = vCode;
        getData();
    }
    
    @Override
    public void getData()
    {
        String url = Constants.ServiceURL + METHOD_NAME;
        try
        {
            JSONObject params = new JSONObject();
            params.put("mobile", mobile);
            params.put("vcode", vCode);
            VolleyWrapper.getInstance(context).postJSONWithSign(url, this, params);
        }
        catch (Exception e)
        {
        }
    }
    
    @Override
    public void onSuccess(Object data)
    {
        parseJson(data.toString());
    }
    
    private void parseJson(String jsonStr)
    {
        try
        {
            JSONObject obj = new JSONObject(jsonStr);
            // The state goes out unchanged, whether 0 or an error code, and the handler decides
            // what it means.
            sendMessage(requestCode, obj.getInt("state"));
        }
        catch (Exception e)
        {
        }
    }
}

/*
 * Checks an SMS code against a mobile number and returns the server's state. validate stores the
 * number, the code and the request code, then getData posts "mobile" and "vcode" with signing.
 * parseJSON sends the integer state under the request code for the caller to interpret.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

public class V3_SmsValidateApi extends BaseApi
{
    private String METHOD_NAME = "Sms/Validate";
    
    private String mobile = "";
    
    private String vcode = "";

    private int requestCode ;
    
    public V3_SmsValidateApi(Handler handler, Application context)
    {
        super(handler, context);
    }
    
    public void validate(String mobile, String vcode,int requestCode)
    {
        this.mobile = mobile;
        this.vcode = vcode;
        this.requestCode = requestCode;
        getData();
    }
    
    @Override
    public void onSuccess(Object data)
    {
        parseJSON(data.toString());
    }

    @Override
    public void getData()
    {
    	// Exceptions from building the params or posting are swallowed, so the caller gets no
    	// message if the request never starts.
    	try
        {
            String url = Constants.ServiceURL + METHOD_NAME;
            JSONObject params = new JSONObject();
            params.put("mobile", mobile);
            params.put("vcode",vcode);
    	
	        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, params);
     	}
        catch(Exception e)
        {
            
        }
    }
    
    private void parseJSON(String jsonStr)
    {
        try
        {
            JSONObject rootObject = new JSONObject(jsonStr);
            int state = rootObject.getInt("state");

            // There is no branch on state: 0 and error states alike reach the caller through
            // sendMessage, and parse failures are dropped silently.
            sendMessage(requestCode,state);
        }
        catch (Exception e)
        {
            
        }
    }
}

/*
 * Sends a new head value to the user service and returns the server's result string. update
 * records the request code and the head value, then getData posts a one-key map {"head": head}
 * with signing, and parseJSON reads the reply. State 0 forwards "result" under the stored request
 * code. Other states are mapped through getStateDesc, and any exception falls back to a fixed
 * failure message.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class NA_UpdateHeadPhotoApi extends BaseApi
{
    private String METHOD_NAME = "user/updatehead";
    
    private String head;
    
    private int requestCode;
    
    public NA_UpdateHeadPhotoApi(Handler handler, Application context)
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
        String url = Constants.ServiceURL + METHOD_NAME;
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        
        map.put("head", head);
        
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(map));
    }
    
    /**
     * 更新头像
     * 
     * @param requestCode
     * @param head
     */
    public void update(int requestCode, String head)
    {
        this.requestCode = requestCode;
        this.head = head;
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
                // getString, unlike optString, throws when "result" is missing, so a success reply
                // without it ends in the catch branch and is reported as a failure.
                sendMessage(requestCode, object.getString("result"));
            }
            else
            {
                sendMessageError(getStateDesc(state));
            }
        }
        catch (Exception e)
        {
            sendMessageError("更新失败");
            AppLog.e(e.getMessage());
        }
    }
}

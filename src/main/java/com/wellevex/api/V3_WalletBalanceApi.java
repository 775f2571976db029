/*
 * Fetches the wallet balance with a signed POST and returns it as a double. query(int) sets the
 * request code, and query() leaves the field as it is, which is 0 on a new instance. parseJson
 * uses 0 as the switch between sendMessageSuccess and sendMessage. Non-zero states go through
 * stateDesc, and exceptions are swallowed.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

public class V3_WalletBalanceApi extends BaseApi
{
    private final String METHOD_NAME = "wallet/balance";
    
    private int requestCode;
    
    public V3_WalletBalanceApi(Handler handler, Application context)
    {
        super(handler, context);
    }
    
    // 查询接口
    public void query()
    {
        
        // Reuses whatever requestCode an earlier query(int) set on this instance, so only an
        // instance that was never given a code keeps 0.
        getData();
    }
    
    public void query(int requestCode)
    {
        this.requestCode = requestCode;
        getData();
    }
    
    @Override
    public void getData()
    {
       
        String url = Constants.ServiceURL + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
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
            
            int state = obj.getInt("state");
            
            if (state == 0)
            {
                JSONObject data = obj.getJSONObject("result");
                
                // Example: after query(7) the balance goes out through sendMessage with code 7.
                // After a plain query() on a new instance it goes through sendMessageSuccess.
                if (requestCode == 0)
                {
                    // balancemoney must be present and numeric, or getDouble throws into the
                    // silent catch.
                    sendMessageSuccess(data.getDouble("balancemoney"));
                }
                else
                {
                    sendMessage(requestCode, data.getDouble("balancemoney"));
                }
            }
            else
            {
                sendMessageError(stateDesc.get(state));
            }
        }
        catch (Exception e)
        {
            
        }
    }
    
}

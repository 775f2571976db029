/*
 * Downloads app configuration entries, replaces the locally stored ConfigInfo rows with them, and
 * returns the list. query sets the request code and calls getData, which runs the base getData and
 * then a signed POST with no parameter object. parseJson builds one ConfigInfo per element of
 * "result", tagging each with the current account's private key as an integer. It then deletes all
 * stored ConfigInfo rows through LitePal's DataSupport and saves the new list.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.model.ConfigInfo;
import com.wellevex.utils.VolleyWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class V3_GetConfigInfoApi extends BaseApi
{
    private String METHOD_NAME = "AppConfig/GetConfigInfo";
    
    private int requestCode;
    
    /**
     * Read once, when the instance is created. The account's private key must parse as an int, or
     * Integer.valueOf throws inside the loop.
     */
    private Account account = App.getInstance().getAccount();
    
    public V3_GetConfigInfoApi(Handler handler, Application context)
    {
        super(handler, context);
    }
    
    // 查询接口
    public void query(int requestCode)
    {
        this.requestCode = requestCode;
        getData();
    }
    
    @Override
    public void getData()
    {
        super.getData();
        String url = Constants.ServiceURL + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
    }
    
    @Override
    public void onSuccess(Object data)
    {
        super.onSuccess(data);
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
                JSONArray arrObj = obj.getJSONArray("result");
                int size = arrObj.length();
                List<ConfigInfo> configLists = new ArrayList<ConfigInfo>();
                for (int i = 0; i < size; i++)
                {
                    JSONObject item = arrObj.getJSONObject(i);
                    // Example: with private key "12", each entry stores its class, key and value
                    // strings together with 12. A missing class, key or value throws before the
                    // delete below, so the stored rows stay as they were.
                    ConfigInfo config = new ConfigInfo(item.getString("class"),item.getString("key"),item.getString("value"),Integer.valueOf(account.getPrivatekey()));
                    configLists.add(config);
                }
                // Runs only after every item parsed, so the old table is replaced only by a
                // complete new list.
                DataSupport.deleteAll(ConfigInfo.class,"");//clear 
                DataSupport.saveAll(configLists);
                // A request code of 0 selects sendMessageSuccess, and any other code goes through
                // sendMessage with that code.
                if(requestCode!=0)
                    sendMessage(requestCode,configLists);
                else
                   sendMessageSuccess(configLists);
            }
            else
            {
                sendMessageError(getStateDesc(state));
            }
        }
        catch(Exception e)
        {
           // Failures are only printed, and the handler gets no error message.
           e.printStackTrace();
        }
    }
    
}

/*
 * Updates the user's sex, real name, driver licence and nickname in one signed JSON POST. update
 * stores the request code and all four values, then getData rebuilds the params map from them and
 * posts it. The map is kept in a field so parseJSON can hand it back on success. Other states go
 * through stateDesc, and exceptions while parsing are swallowed.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更新用户信息（性别、真实姓名、司机证、昵称）
 *
 */
public class V3_UserUpdateApi extends BaseApi
{
    private final String METHOD_NAME = "user/update";
    
    /** 司机证变更 */
    public static final int TYPE_UPDATE_DRIVERNO = 0X0005;
    
    /** 修改昵称 */
    public static final int TYPE_UPDATE_NICKNAME = 0X0004;
    
    /** 修改真实姓名 */
    public static final int TYPE_UPDATE_REALNAME = 0X0006;
    
    /**
     * Value 7. Like the other TYPE_UPDATE_* constants it is public for callers and is not read
     * inside this class.
     */
    public static final int TYPE_UPDATE_SEX = 0X0007;
    
    private int requestCode;
    
    private String sex;
    
    private String realname;
    
    private String driverlicence;
    
    private String nickname;
    
    /**
     * Rebuilt on every getData and returned on success as the record of what was submitted.
     */
    private Map<String, String> params;
    
    public V3_UserUpdateApi(Handler handler, Application context)
    {
        super(handler, context);
    }
    
    public void update(int requestCode, String sex, String realname, String driverlicence,String nickname)
    {

        this.requestCode = requestCode;
        this.sex = sex;
        this.realname = realname;
        this.driverlicence = driverlicence;
        this.nickname = nickname;
        getData();
    }
    
    @Override
    public void getData()
    {

        String url = Constants.ServiceURL + METHOD_NAME;
        
        params = new HashMap<String, String>();
        // The map always carries all four keys, so a caller changing one field still passes the
        // others.
        params.put("sex", sex);
        params.put("realname", realname);
        params.put("driverlicence", driverlicence);
        params.put("nickname",nickname);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this,new JSONObject(params));
    }
    
    @Override
    public void onSuccess(Object data)
    {
        parseJSON(data.toString());
    }
    
    private void parseJSON(String jsonStr)
    {
        try
        {
            JSONObject rootObject = new JSONObject(jsonStr);
            int state = rootObject.getInt("state");
            
            if (state == 0)
            { // success
                // The map sent earlier is returned, not anything from the reply, so the receiver
                // learns the submitted values.
                sendMessage(requestCode, params);
                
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

/*
 * Turns a car's anti-theft arming on or off and reports the resulting anti-theft record for one
 * list row. The constructor fixes carNo, type and row position, so each instance serves a single
 * target. getData chooses the endpoint from type and posts {"carno": carNo} with signing.
 * parseJSON maps the reply into an AntiThiefInfo and posts it with the row position so the
 * receiver can update that row.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.common.Constants;
import com.wellevex.model.AntiThiefInfo;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_VerifingCodeApi extends BaseApi
{
    /** 开启车辆布防 */
    public static int TYPE_ENABLE = 1;
    
    /** 关闭车辆布防 */
    public static int TYPE_DISABLE = 2;
    
    private final String METHOD_NAME_ENABLE = "Antithief/EnableVerifingCode";
    
    private final String METHOD_NAME_DISABLE = "Antithief/DisableVerifingCode";
    
    
    /** 车牌号码 */
    private String carNo;
    
    /** 类型 */
    private int type;
    
    /**
     * Item所在ListView的位置
     */
    private int position;
    
    public NA_VerifingCodeApi(Handler handler, Application context, String carNo, int type, int position)
    {
        super(handler, context);
        this.carNo = carNo;
        this.type = type;
        this.position = position;
    }
    
    @Override
    public void onSuccess(Object data)
    {
        parseJSON(data.toString());
    }
    
    @Override
    public void getData()
    {
        // Only a type equal to TYPE_ENABLE picks the enable path. Example: type 1 gives ServiceURL
        // + "Antithief/EnableVerifingCode", while type 2, or any other value such as 0, gives the
        // disable path.
        String url = Constants.ServiceURL + (type == TYPE_ENABLE ? METHOD_NAME_ENABLE : METHOD_NAME_DISABLE);
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("carno", carNo);
        
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(map));
    }
    
    /**
     * 解析获取到的防盗信息
     * @param jsonStr
     */
    private void parseJSON(String jsonStr)
    {
        try
        {
            JSONObject object = new JSONObject(jsonStr);
            
            int state = object.getInt("state");
            
            // Two membership states are checked before success so they get specific messages
            // (expired monthly membership, not a monthly member) instead of the generic
            // getStateDesc text.
            if(state == -1199022)
            {
                sendMessageError("很抱歉，您的会员已过期，不能进行车辆布防，请到月租服务页续费会员");
            }
            else if(state == -1199021)
            {
                sendMessageError("很抱歉，您不是月租会员，不能进行车辆布防，请到月租服务页开通会员");
            }
            else if (state == 0)
            {
                JSONObject result = object.getJSONObject("result");
                
                AntiThiefInfo model = new AntiThiefInfo();
                // The opt getters leave defaults for absent fields instead of throwing, so a
                // partial result still produces a model.
                model.setAntithiefstatus(result.optInt("status"));
                model.setParkcode(result.optString("parkcode"));
                model.setCarno(result.optString("carno"));
                model.setEntrancetime(result.optString("entrancetime"));
                model.setVerifyingcode(result.optString("verifyingcode"));
                
                // Success skips sendMessage and builds the Message directly so arg1 can carry the
                // list position. The receiver sees what = 1, arg1 = position and obj = the
                // AntiThiefInfo.
                Message msg = handler.obtainMessage(1);
                msg.arg1 = position;
                msg.obj = model;
                handler.sendMessage(msg);
            }
            else
            {
                sendMessageError(getStateDesc(state));
            }
        }
        catch (JSONException e)
        {
            // Only JSON errors are caught here, and the raw exception message is shown as the
            // error text.
            AppLog.e(e.getMessage());
            sendMessageError(e.getMessage());
        }
    }
}

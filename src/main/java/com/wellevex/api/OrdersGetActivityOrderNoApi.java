/*
 * Creates an activity order by posting caller-built JSON and hands back the server's result
 * object. createOrder stores params and requestCode, then getData posts params unchanged with
 * signing, and parseJSON reads the reply. A non-zero state is reported through getStateDesc. State
 * 0 sends the "result" JSONObject under the stored request code.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建活动订单接口
 *
 */
public class OrdersGetActivityOrderNoApi extends BaseApi
{
    /**
     * Appended as is to ServiceURL, leading slash included.
     */
    private String method = "/orders/GetActivityOrderNo";

    private int requestCode;

    private JSONObject params;

    public OrdersGetActivityOrderNoApi(Handler handler, Application context)
    {
        super(handler, context);
    }

    /**
     * 开始调用接口 创建订单
     *
     * @param requestCode
     * @param params
     */
    public void createOrder(int requestCode, JSONObject params)
    {
        this.params = params;
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void getData()
    {
        String url = Constants.ServiceURL + method;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, params);
    }

    @Override
    public void onSuccess(Object data)
    {
        parseJSON(data.toString());
    }

    /**
     * 解析请求到的数据
     *
     * @param jsonStr
     */
    private void parseJSON(String jsonStr)
    {
        try
        {
            JSONObject object = new JSONObject(jsonStr);
            int state = object.getInt("state");

            if (state != 0)
            {
                sendMessageError(getStateDesc(state));
            }
            else
            {
                JSONObject result = object.getJSONObject("result");
                // The message goes straight to the handler with what set to requestCode and obj
                // set to the result JSONObject.
                handler.obtainMessage(requestCode, result).sendToTarget();
            }
        }
        catch (JSONException e)
        {
            // A reply missing "state" or "result" lands here and shows the fixed order-failure
            // text.
            AppLog.e(e);
            sendMessageError("获取订单失败");
        }
    }
}

/*
 * Sends a GET that reports a system-message send count to the advertising statistics service, and
 * ignores the reply. update stores the token and calls getData, which builds ADV_STATISTIC_URL +
 * method + "?token=" + token.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.VolleyWrapper;

public class UpdateSystemInfoSendNumApi extends BaseApi
{
    private String method = "AdvStatistics/updateSystemInfoSendNum";

    /**
     * Shadows the inherited context with the same Application that is passed to super.
     */
    private Application context;

    private String token = "";

    public UpdateSystemInfoSendNumApi(Handler handler, Application context)
    {
        super(handler, context);
        this.context = context;
    }

    /**
     * 调用接口
     *
     * @param token
     */
    public void update(String token)
    {
        this.token = token;
        getData();
    }

    @Override
    public void getData()
    {
        String url = Constants.ADV_STATISTIC_URL + method + "?token=" + token;
        VolleyWrapper.getInstance(context).get(url, this);
    }

    /**
     * The empty body means neither success nor reply content reaches the handler.
     */
    @Override
    public void onSuccess(Object data)
    {
        // 该请求无需做任何处理
    }
}

/*
 * Fetches the offline map version for one park by GET, and hands the raw response text, unparsed,
 * to the handler under the caller's request code.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import java.net.URLEncoder;

public class GetMapVersionApi extends BaseApi {

    private int requestCode;
    private String parkCode;
    private final String METHOD_NAME = "GetOfflineMapVersion";

    public GetMapVersionApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void get(String parkCode, int requestCode) {
        this.parkCode = parkCode;
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void onSuccess(Object result) {
        parseJSON(result.toString());
    }

    @Override
    public void getData() {
        String URL = "";
        try {
            // parkCode is URL-encoded because it goes into the query string. If encoding throws,
            // for example on a null parkCode, the error is logged and the request is sent with the
            // empty URL.
            URL = Constants.MAP_PATH + "/Service/GetOfflineMapVersion?parkCode="
                    + URLEncoder.encode(parkCode, "utf-8");
        } catch (Exception e) {
            AppLog.e(e.getMessage());
        }
        VolleyWrapper.getInstance(context).get(URL, this);
    }

    private void parseJSON(String result) {
        Message msg = handler.obtainMessage();
        msg.obj = result;
        msg.what = requestCode;
        handler.sendMessage(msg);
    }

}

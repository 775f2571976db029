/*
 * Downloads the list of offline maps from a fixed address. It sends the list to the handler as a
 * List of MapVersionInfo under the caller's request code, or a GET_ERROR message if parsing fails.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.model.MapVersionInfo;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetOfflineListApi extends BaseApi {
    private String url = "http://www.parking-service.example:8052/Service/GetOfflineList";
    private int requestCode;

    public GetOfflineListApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void update(int requestCode) {
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void onSuccess(Object result) {
        parseJson(result.toString());
    }

    @Override
    public void getData() {
        VolleyWrapper.getInstance(context).get(url, this);
    }

    private void parseJson(String result) {
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // drop, so Gson builds MapVersionInfo objects; the response must be a top-level JSON
            // array.
            List<MapVersionInfo> mapVersionInfo = gson.fromJson(result,
                    new TypeToken<List<MapVersionInfo>>() {
                    }.getType());
            sendMessage(requestCode, mapVersionInfo);
        } catch (Exception e) {
            AppLog.e(e);
            sendMessageError("获取失败");
        }
    }

}

/*
 * Requests the main HTML content for a given version from the EBO service by GET, and passes the
 * response's "data" object to the handler.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

public class HtmlMainApi extends BaseApi {
    private String method = "/ebo/Html/main";
    private int requestCode;
    private int version;

    public HtmlMainApi(Handler handler, Application app) {
        super(handler, app);
    }

    public void getHtml(int requestCode, int version) {
        this.requestCode = requestCode;
        this.version = version;

        getData();
    }

    @Override
    public void onSuccess(Object result) {
        try {
            JSONObject data = new JSONObject(result.toString());

            // This service signals success with "status" equal to 1, unlike the "state"/0
            // convention elsewhere. Any other status, or a parse failure, posts what 0 with an
            // empty string, so a request code of 0 could not be told apart from failure.
            if (data.getInt("status") != 1) {
                sendMessage(0, "");
            } else {
                sendMessage(requestCode, data.getJSONObject("data"));
            }
        } catch (Exception e) {
            sendMessage(0, "");
        }// End try catch

        return;
    }

    @Override
    public void getData() {
        String URL = Constants.EBO_APP_SERVICE_URL + method + "?version="
                + version;
        VolleyWrapper.getInstance(context).get(URL, this);
    }

}// End class

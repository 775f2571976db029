/*
 * Requests a car image by image id and park code through a signed JSON POST. It passes the "img"
 * string from the response to the handler under the caller's request code, or an empty string when
 * the state is nonzero or parsing fails.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CarImageApi extends BaseApi {
    private String method = "/Car/Image";
    private int requestCode;
    private String ImageId;
    private String ParkCode;

    public CarImageApi(Handler handler, Application app) {
        super(handler, app);
    }

    /**
     * The arguments are kept in fields for getData, so one instance serves one request at a time;
     * a second call before the reply overwrites the request code that reply is tagged with.
     */
    public void getImage(int requestCode, String imageId, String imageParkCode) {
        this.requestCode = requestCode;
        this.ImageId = imageId;
        this.ParkCode = imageParkCode;

        getData();
    }

    @Override
    public void onSuccess(Object result) {
        try {
            JSONObject data = new JSONObject(result.toString());

            if (data.getInt(STATE) != 0) {
                sendMessage(requestCode, "");
            } else {
                sendMessage(requestCode,
                        data.getJSONObject("result").getString("img"));
            }
        } catch (Exception e) {
            sendMessage(requestCode, "");
            return;
        }// End try catch

        return;
    }

    @Override
    public void getData() {

        String URL = Constants.ServiceURL + method;

        Map<String, String> params = new HashMap<String, String>();
        params.put("ImageId", ImageId);
        params.put("ParkCode", ParkCode);

        VolleyWrapper.getInstance(context).postJSONWithSign(URL, this,
                new JSONObject(params));
    }
}// End class

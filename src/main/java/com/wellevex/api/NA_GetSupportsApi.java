/*
 * Asks which payment methods a park supports for a given purpose, posting parkcode and purpose as
 * signed JSON. The supported ids come back as the keys of a map. get() stores the request code,
 * park and purpose; getData builds the body from them, and parseJson replies under the stored
 * code.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NA_GetSupportsApi extends BaseApi {

    private String METHOD_NAME = "orders/getSupports";
    private int requestCode;
    private String parkcode;
    private int purpose;

    public NA_GetSupportsApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void get(int requestCode, String parkcode, int purpose) {
        this.requestCode = requestCode;
        this.parkcode = parkcode;
        this.purpose = purpose;
        getData();
    }

    @Override
    public void onSuccess(Object result) {
        super.onSuccess(result);
        parseJson(result.toString());
    }

    @Override
    public void getData() {
        super.getData();
        String url = Constants.ServiceURL + METHOD_NAME;
        // Built fresh on each call from the fields that get() stored.
        Map<String, Object> params = new HashMap<>();
        params.put("parkcode", parkcode);
        params.put("purpose", purpose);

        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    private void parseJson(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            int state = obj.getInt("state");
            if (state == 0) {
                JSONArray array = obj.getJSONArray("result");
                // Each integer in the 'result' array becomes a key. Example: [1, 4, 4] yields a
                // map with keys 1 and 4, since a repeated id only overwrites its own entry. An
                // empty array yields an empty map, which is still sent as success.
                Map<Integer, Object> map = new HashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    map.put(array.getInt(i), "");// 初始化一个空字符串
                }
                sendMessage(requestCode, map);
            } else {
                String errorDesc = BaseApi.getStateDesc(state);
                sendMessageError(errorDesc);
            }
        } catch (Exception e) {
            // Any exception, such as a non-integer element or a missing array, ends in this fixed
            // text.
            sendMessageError("未获取到支付方式");
        }
    }
}

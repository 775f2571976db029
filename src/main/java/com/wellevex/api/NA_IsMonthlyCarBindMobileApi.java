/*
 * Checks whether a monthly car at a park has a bound mobile number, by posting plate and park code
 * as signed JSON. The answer is reported through the handler under the caller's code. query()
 * stores plate, park and code; getData builds the body from the first two, and parseJSON reads the
 * code when the reply arrives.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_IsMonthlyCarBindMobileApi extends BaseApi {

    private final String METHOD_NAME = "Monthly/IsMonthlyCarBindMobile";
    private int requestCode;
    private String carno;
    private String parkcode;

    public NA_IsMonthlyCarBindMobileApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void query(String carno, String parkcode, int requestCode) {
        this.carno = carno;
        this.parkcode = parkcode;
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void onSuccess(Object result) {
        parseJSON(result.toString());
    }

    @Override
    public void getData() {
        String url = getUrl();
        // The body is rebuilt from the fields on every call, so a later query() on the same
        // instance replaces both values.
        HashMap<String,Object> params = new HashMap<>();

        params.put("carno",carno);
        params.put("parkcode",parkcode);

        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    private String getUrl() {
        return Constants.ServiceURL + METHOD_NAME;
    }

    private void parseJSON(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            int state = object.getInt("state");
            // Both answers use the same what and an arg2 of 1, with obj left null; only arg1
            // differs, 0 for state 0 and 1 for state -1199020. Any other state takes the error
            // path.
            if (state == 0) {
                // 已绑定
                handler.obtainMessage(requestCode, 0, 1).sendToTarget();
            } else if (state == -1199020) {
                // -1199020 : 未绑定
                handler.obtainMessage(requestCode, 1, 1).sendToTarget();
            } else {
                // 其他错误
                sendMessageError(BaseApi.getStateDesc(state));
            }
        } catch (JSONException e) {
            // A reply that is not JSON, or that has no 'state', is reported with a fixed text and
            // logged.
            sendMessageError("授权失败");
            AppLog.e(e);
        }
    }
}

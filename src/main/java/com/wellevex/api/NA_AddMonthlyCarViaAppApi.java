/*
 * Adds or removes an authorized car plate for a monthly-rental user at a park through a signed
 * JSON POST, then maps the server state to handler messages. Success posts what 1 with the
 * operation type in arg1 and the plate in obj. Three membership-related states are posted with the
 * state code itself as what and a tailored message. Every other state goes out as GET_ERROR with
 * the state table's text.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class NA_AddMonthlyCarViaAppApi extends BaseApi {
    private final String METHOD_NAME = "Monthly/AddMonthlyCarViaApp";
    private String carno;
    private int OperationType;
    private String userId;
    private String parkcode;

    public NA_AddMonthlyCarViaAppApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void operate(String userId, String carno, int operationType,
                        String parkcode) {
        this.carno = carno;
        this.OperationType = operationType;
        this.parkcode = parkcode;
        this.userId = userId;
        getData();
    }

    @Override
    public void onSuccess(Object result) {
        parseJSON(result.toString());
    }

    @Override
    public void getData() {
        String URL = Constants.ServiceURL + "Monthly/AddMonthlyCarViaApp";
        // Keys are sent with this exact casing (userid, carno, OperationType, parkcode), and
        // OperationType goes out as a JSON number.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userId);
        params.put("carno", carno);
        params.put("OperationType", OperationType);
        params.put("parkcode", parkcode);

        VolleyWrapper.getInstance(context).postJSONWithSign(URL, this,
                new JSONObject(params));
    }

    private void parseJSON(String result) {
        int state = 0;
        try {
            JSONObject data = new JSONObject(result);
            state = data.getInt("state");
            if (state == 0) {
                Message msg = handler.obtainMessage(1);
                msg.arg1 = OperationType;
                msg.obj = carno;
                handler.sendMessage(msg);
            } else if (state == -1199022) {
                // OperationType 1 reads as adding and any other value as removing; for example,
                // type 2 yields "会员已过期，不能删除车牌信息".
                handler.obtainMessage(state, String.format("会员已过期，不能%s车牌信息", OperationType == 1 ? "添加" : "删除")).sendToTarget();
            } else if (state == -1199021) {
                handler.obtainMessage(state, String.format("很抱歉，您不是月租会员，不能授权%s车牌！", OperationType == 1 ? "添加" : "删除")).sendToTarget();
            } else if (state == -1199024) {
                // -1199024 has no entry in the state table, so its text is supplied here instead
                // of through getStateDesc.
                handler.obtainMessage(state, "很抱歉，该停车场未开通月租会员功能，不能添加授权车牌!").sendToTarget();
            } else {
                sendMessageError(getStateDesc(state));
            }
        } catch (Exception e) {
            // JSON errors are logged, and their exception message, not a state description, is
            // sent as the error object.
            AppLog.e(e);
            sendMessageError(e.getMessage());
        }
    }
}

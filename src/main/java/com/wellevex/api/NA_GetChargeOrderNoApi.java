/*
 * Asks the server for an order number for a charge payment and reports it to the handler.
 * getOrderNo stores the account, amount, description, payment type and request code in fields and
 * then calls getData, which reads those fields to build a signed JSON POST. The network layer
 * answers through onSuccess, and parseJson sends either the "result" object under the caller's
 * request code or an error text.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

public class NA_GetChargeOrderNoApi extends BaseApi {

    private String METHOD_NAME = "orders/getChargeOrderNo";
    private String chargeusername;
    private String ordermoney;
    private String orderdesc;
    private int requestCode;

    private int paymenttype;

    public NA_GetChargeOrderNoApi(Handler handler, Application app) {
        super(handler, app);
    }

    /**
     * @param chargeusername
     *            户主账号
     * @param ordermoney
     *            订单金额
     * @param orderdesc
     *            商品描述
     * @param paymenttype
     *            支付方式
     * @param requestCode
     *            请求码
     */
    public void getOrderNo(String chargeusername, String ordermoney, String orderdesc, int paymenttype, int requestCode) {

        this.chargeusername = chargeusername;
        this.orderdesc = orderdesc;
        this.paymenttype = paymenttype;
        this.ordermoney = ordermoney;
        this.requestCode = requestCode;
        // getData reads the fields assigned just above, so this call has to come after them.
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        super.onSuccess(response);
        parseJson(response.toString());
    }

    @Override
    public void getData() {
        super.getData();
        try {
            String url = Constants.ServiceURL + METHOD_NAME;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chargeusername", chargeusername);
            jsonObject.put("ordermoney", ordermoney);
            jsonObject.put("paymenttype", paymenttype);
            jsonObject.put("orderdesc", orderdesc);
            jsonObject.put("clientIp", "http://203.0.113.1/"); // 客户端IP
            // Passing this as the callback is what routes the server reply into onSuccess below.
            VolleyWrapper.getInstance(context).postJSONWithSign(url, this, jsonObject);
        } catch (Exception e) {
        }
    }


    private void parseJson(String response ) {
        try {
            JSONObject jsObj = new JSONObject(response);
            int state = jsObj.getInt("state");
            // Only state 0 counts as success, and its "result" must be a JSON object or
            // getJSONObject throws; any other state is turned into text by getStateDesc.
            if (state == 0) {
                JSONObject result = jsObj.getJSONObject("result");
                sendMessage(requestCode, result);
            } else {
                sendMessageError(getStateDesc(state));
            }
        } catch (Exception e) {
            // Reached when the body is not JSON, "state" is missing, or "result" is not an object;
            // all of these share one fixed error text.
            sendMessageError("获取失败");
        }
    }

}

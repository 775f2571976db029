/*
 * Shows the payment methods available for an order passed in through the Intent, creates the order
 * on the server, hands it to the chosen payment channel and reports the outcome.
 * initWithIntentData reads the "type" purpose and the "obj" model, fills in the amount and builds
 * one RadioButton per supported method, with the last-used method first. Pressing OK runs pay(),
 * which requests an order number; the reply arrives on mHandler, a confirm dialog follows, and
 * handlePay dispatches to the matching channel. Alipay, WeChat and UnionPay outcomes arrive
 * through mHandler, a local broadcast or onActivityResult and end in confirmOrder or cancelOrder
 * on orderNumber, while a balance-payment reply goes to close(). Every network API posts its reply
 * to the one mHandler, and msg.what tells the replies apart.
 */
package com.wellevex.ui.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.wellevex.R;
import com.wellevex.alipay.AlipayHelper;
import com.wellevex.alipay.Result;
import com.wellevex.api.NA_CancelOrderNoApi;
import com.wellevex.api.NA_ConfirmOrderNoApi;
import com.wellevex.api.NA_GetChargeOrderNoApi;
import com.wellevex.api.NA_GetMonthlyTimeFeeOrderNoApi;
import com.wellevex.api.NA_GetMonthlyTimeRenewOrderNo;
import com.wellevex.api.NA_GetmonthlyfeeordernoApi;
import com.wellevex.api.NA_PayplatformEbopaycallbackApi;
import com.wellevex.api.V3_WalletBalanceApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.model.BestPayInfo;
import com.wellevex.model.PayForMonthlyModel;
import com.wellevex.model.PayForMonthlyTimeModel;
import com.wellevex.model.PayForParkingModel;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc   支付方式选择
 */

public class Pay_PayWayActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private BaseHeader baseHeader;
    private RadioGroup radioGroup_paytype;
    private TextView tvwfeeofname, tvwfeeofscore;
    private Account user;
    /**
     * The "type" extra, one of the Constants.TYPE_* values; it picks both the model class cast in
     * initWithIntentData and pay() and the order-number API, and close() forwards it to the
     * success screen.
     */
    private int paymentpurpose;
    /**
     * The "obj" extra; its concrete class must match paymentpurpose, because every use casts it
     * without a check.
     */
    private Parcelable payModel;
    /**
     * Tag of the checked radio button, one of the Constants.PAY_* values; -1 means no button was
     * ever checked, which onClick reports as no payment method available.
     */
    private int payType = -1;
    /**
     * Set from "orderno" in the order reply in handlerPayResult; every later confirm, cancel and
     * balance-payment request sends this value, so those paths depend on an order having been
     * created first.
     */
    private String orderNumber;
    private NA_CancelOrderNoApi cancelOrderNoApi;
    private NA_ConfirmOrderNoApi confirmOrderNoApi;
    private TextView tvExpansion;
    private LinearLayout layoutExpansion;
    //支付方式布局
    private List<RadioButton> payTypes;
    /**
     * These what codes, together with GET_BALANCE, HANDLER_RESULT_ALIPAY and
     * REQUEST_CODE_WELLEVEX_PAY, must stay distinct from one another and from Constants.GET_ERROR
     * so that mHandler's switch can route each reply.
     */
    private static final int CANCEL_ORDER = 31;
    private static final int GET_MONTHLY_ORDER_NO = 20;
    private static final int GET_CHARGE_ORDER_NO = 29;
    private static final int CONFIRM_ORDER = 42;
    //余额
    private V3_WalletBalanceApi walletBalanceApi;
    public static final int GET_BALANCE = 22;
    /**
     * Starts from the cached LocalStorage value in onCreate and is replaced when the balance query
     * returns; isEnough compares against it and the balance button shows it.
     */
    private double balance;
    //向上箭头和向下箭头
    private Drawable up;
    private Drawable down;
    //支付宝支付结果和e泊支付回调的消息码
    private final int HANDLER_RESULT_ALIPAY = 5;
    private final int REQUEST_CODE_WELLEVEX_PAY = 6;

    /**
     * Created and registered with WX_APP_ID on the first WeChat payment, then reused.
     */
    private IWXAPI wxApi;

    /**
     * Progress dialog of the request in flight; mHandler dismisses it whenever any message
     * arrives.
     */
    private CustomProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_paymoney);
        user = ((App) getApplication()).getAccount();
        // Reading the cached balance before the buttons are built lets the balance button show a
        // figure before the query answers.
        balance = LocalStorage.balance(this);
        // findViews must run first, since initWithIntentData writes to tvwfeeofscore and to
        // radioGroup_paytype.
        findViews();
        initWithIntentData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The WeChat result receiver is registered in onStart and removed in onStop, so it only
        // receives while the activity is started.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Constants.ACTION_WX_PAY);
        LocalBroadcastManager.getInstance(this).registerReceiver(wxPayReceiver, mFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (wxPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayReceiver);
        }
    }

    private void getBalance() {
        // The API is created lazily; its reply arrives on mHandler as GET_BALANCE and goes to
        // onGetBalanceSuccess.
        if (walletBalanceApi == null) {
            walletBalanceApi = new V3_WalletBalanceApi(mHandler, getApplication());
        }
        walletBalanceApi.query(GET_BALANCE);
    }

    /**
     * Desc 根据不同情况处理不同数据以及布局
     */
    private void initWithIntentData() {
        Intent intent = getIntent();
        // A purpose that matches no case leaves the name empty and builds no buttons, so payType
        // stays -1.
        paymentpurpose = intent.getIntExtra("type", 0);
        payModel = intent.getParcelableExtra("obj");
        String paymentname = "";
        payTypes = new ArrayList<>();
        switch (paymentpurpose) {
            case Constants.TYPE_PAYFORMONTHTIME:
                PayForMonthlyTimeModel monthlyTime = (PayForMonthlyTimeModel) payModel;
                paymentname = monthlyTime.orderdesc;
                tvwfeeofscore.setText(monthlyTime.ordermoney);
                // ordermoney must parse as an integer here; an amount of 0 offers balance payment
                // only, and any other amount uses the model's paysupports.
                if (Integer.parseInt(monthlyTime.ordermoney) == 0) {
                    handleSupports(Collections.singletonList(Constants.PAY_EBO));
                } else {
                    handleSupports(monthlyTime.paysupports);
                }
                break;
            case Constants.TYPE_PAYFORMONTHTIMERENEW:
                PayForMonthlyModel model = (PayForMonthlyModel) payModel;
                paymentname = model.orderdesc;
                tvwfeeofscore.setText(model.ordermoney);
                if (Integer.parseInt(model.ordermoney) == 0) {
                    handleSupports(Collections.singletonList(Constants.PAY_EBO));
                } else {
                    handleSupports(model.paysupports);
                }

                break;
            case Constants.TYPE_PAYFORRECHARGE:
                PayForParkingModel chargeModel = (PayForParkingModel) payModel;
                // Recharge uses the car number in the label and a fixed method list from
                // getChargeSupports instead of a server-supplied one.
                paymentname = String.format("账户充值（%s） ", chargeModel.carno);
                tvwfeeofscore.setText(chargeModel.ordermoney);
                getChargeSupports();
                break;
            case Constants.TYPE_PAYFORMONTHLY:
                PayForMonthlyModel monthly = (PayForMonthlyModel) payModel;
                paymentname = monthly.orderdesc;
                tvwfeeofscore.setText(monthly.ordermoney);
                if (Integer.parseInt(monthly.ordermoney) == 0) {
                    handleSupports(Collections.singletonList(Constants.PAY_EBO));
                } else {
                    handleSupports(monthly.paysupports);
                }
                break;
        }
        tvwfeeofname.setText(paymentname);
    }

    /**
     * Desc 初始化控件
     */
    private void findViews() {
        baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("支付");
        // The left header button finishes the activity; the right one does nothing.
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });

        radioGroup_paytype = (RadioGroup) findViewById(R.id.radioGroup_paytype);
        tvwfeeofname = (TextView) findViewById(R.id.tvwfeeofname);
        tvwfeeofscore = (TextView) findViewById(R.id.tvwfeeofscore);
        Button btnOk = (Button) findViewById(R.id.btnOk);

        // The listener sits on the group, so programmatic checks from handleSupports also update
        // payType.
        radioGroup_paytype.setOnCheckedChangeListener(this);
        btnOk.setOnClickListener(this);

        tvExpansion = (TextView) findViewById(R.id.tvExpansion);
        layoutExpansion = (LinearLayout) findViewById(R.id.layout_expansion);
        // The whole expansion row toggles the list, not only its label.
        layoutExpansion.setOnClickListener(this);

        //上下箭头
        up = ContextCompat.getDrawable(this, R.drawable.paytype_up);
        up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
        down = ContextCompat.getDrawable(this, R.drawable.paytype_down);
        down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnOk:
                // payType is still -1 when no button was ever checked, so no order is requested.
                if (payType == -1) {
                    ToastUtils.showWithShortTime("暂无支付方式", this);
                    return;
                }
                CustomProgressDialog getting = DialogUtils.getCustomDialog("订单获取中...", this);
                pay();
                // pay() opens its own dialog for the request, or returns without one
                getting.dismiss();
                break;

            case R.id.layout_expansion:
                expansion();
                break;
        }
    }

    /**
     * 支付方式展开和收起转换
     */
    private void expansion() {
        // The current label text decides the direction. Collapsing leaves only index 0 visible;
        // expanding shows every button. With [WeChat, balance, Alipay], collapsed shows WeChat
        // alone and expanded shows all three.
        if (tvExpansion.getText().toString().equals("收起")) {
            tvExpansion.setText("更多支付方式");
            tvExpansion.setCompoundDrawables(null, null, down, null);
            payTypes.get(0).setVisibility(View.VISIBLE);
            for (int i = 1; i < payTypes.size(); i++) {
                payTypes.get(i).setVisibility(View.GONE);
            }
        } else {
            tvExpansion.setText("收起");
            tvExpansion.setCompoundDrawables(null, null, up, null);
            for (int i = 1; i < payTypes.size(); i++) {
                payTypes.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Desc 如果发生意外取消订单
     *
     * @param orderNo 订单号
     */
    private void cancelOrder(String orderNo) {
        // Created lazily; mHandler ignores the CANCEL_ORDER reply apart from dismissing the
        // dialog.
        if (cancelOrderNoApi == null) {
            cancelOrderNoApi = new NA_CancelOrderNoApi(mHandler, getApplication());
        }
        cancelOrderNoApi.cancel(CANCEL_ORDER, orderNo);
    }

    /**
     * Desc 支付确认，确定订单
     *
     * @param orderNo 订单号
     */
    private void confirmOrder(String orderNo) {
        // Each purpose logs its own event through zhuge before the confirmation is sent.
        if (paymentpurpose == Constants.TYPE_PAYFORMONTHTIME) {
            zhuge("成功车位租赁", null);
        }
        if (paymentpurpose == Constants.TYPE_PAYFORMONTHLY) {
            zhuge("成功月租续费", null);
        }

        if (Constants.TYPE_PAYFORRECHARGE == paymentpurpose) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("来源", "充值类型");
            zhuge("付款成功", params);
        }


        // close() runs right after the request is sent and does not wait for its reply.
        if (confirmOrderNoApi == null) {
            confirmOrderNoApi = new NA_ConfirmOrderNoApi(mHandler, getApplication());
        }
        // The reply comes back as CANCEL_ORDER, so mHandler treats it like a cancel reply.
        confirmOrderNoApi.confirm(CANCEL_ORDER, orderNo);
        close();
    }

    /**
     * Desc 获取余额
     *
     * @param msg msg
     */
    private void onGetBalanceSuccess(Message msg) {
        // Any failure to read the reply, including a null obj, leaves 0.0, which is then cached
        // and shown.
        double balance = 0.0;
        try {
            balance = Double.valueOf(msg.obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.balance = balance;
        LocalStorage.setBalance(this, this.balance);
        // The tag holds the PAY_* int set in getRadioButton; only the balance button is relabelled
        // with the new figure.
        for (RadioButton radio : payTypes) {
            if (Integer.parseInt(radio.getTag().toString()) == Constants.PAY_EBO) {
                radio.setText(String.format("余额支付（余额:%s元）", this.balance));
                break;
            }
        }
    }

    /**
     * Created on the UI thread without a Looper argument, so messages posted from background work
     * are handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every reply, an error included, ends the waiting indicator before it is routed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            switch (msg.what) {
                case Constants.GET_ERROR:
                    // For GET_ERROR, obj carries the text to show.
                    ToastUtils.showWithShortTime(msg.obj.toString(), Pay_PayWayActivity.this);
                    break;
                // Both order-number replies go to the same confirm-then-pay flow.
                case GET_MONTHLY_ORDER_NO: //获取订单成功
                case GET_CHARGE_ORDER_NO:
                    handlerPayResult(msg);
                    break;
                case CANCEL_ORDER:
                    break;
                case GET_BALANCE:
                    onGetBalanceSuccess(msg);
                    break;
                case HANDLER_RESULT_ALIPAY:
                    handlerAlipayResult(msg);
                    break;
                //e泊pay回调
                case REQUEST_CODE_WELLEVEX_PAY:
                    // A balance-payment reply opens the success screen directly.
                    close();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that replies processed after destruction do not touch the UI.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The checked button is looked up through the group; its tag becomes payType and is saved
        // so the next screen lists it first.
        RadioButton btn = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        payType = Integer.valueOf(btn.getTag().toString());
        //更新本地支付类型
        LocalStorage.setPayType(this, payType);
    }

    //处理alipay
    private void handlerAlipayResult(Message msg) {
        // Result parses the raw string returned by PayTask.pay.
        Result resultObj = new Result((String) msg.obj);
        String resultStatus = resultObj.resultStatus;
        // resultStatus 为“9000”或“8000”时按支付成功处理
        if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
            confirmOrder(orderNumber);
        } else {
            // 其他状态视为支付失败
            cancelOrder(orderNumber);
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void close() {
        // Passes the purpose and order number to the success screen; this activity is not finished
        // here.
        Bundle bundle = new Bundle();
        bundle.putInt("type", paymentpurpose);
        bundle.putString("orderno", orderNumber);
        RedirectUtil.redirectToPaySuccessActivity(this, bundle);
    }


    private void handlerPayResult(Message msg) {
        // obj is the JSONObject from the order API; optString gives "" when "orderno" is missing.
        final JSONObject object = (JSONObject) msg.obj;
        orderNumber = object.optString("orderno");
        // Payment only starts after the user confirms; choosing the other button cancels the
        // server order just created.
        DialogUtils.showMsgDialog(this, "确认支付？", "支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePay(object);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(orderNumber);
            }
        }, false);
    }

    /**
     * Desc 支付
     *
     * @param object 数据
     */
    private void handlePay(JSONObject object) {
        // A payType that matches no case does nothing, and the order is left open.
        switch (payType) {
            //余额
            case Constants.PAY_EBO:
                onEbopay();
                break;
            //支付宝支付
            case Constants.PAY_ALIPAY:
                onAliPay(object);
                break;
            //微信支付
            case Constants.PAY_WEIXIN:
                onWxPay(object);
                break;
            //翼支付
            case Constants.PAY_BEST:
                // The "extre" string is parsed by Gson into BestPayInfo and handed to
                // Pay_BestPayActivity; a JSON error is only printed.
                try {
                    Intent intent = new Intent(this, Pay_BestPayActivity.class);
                    intent.putExtra("info", new Gson().fromJson(object.getString("extre"), BestPayInfo.class));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            //银联支付
            case Constants.PAY_UNION:
                onUnionPay(object);
                break;
        }
    }


    /**
     * Desc 支付宝支付
     *
     * @param obj 支付参数
     */
    private void onAliPay(JSONObject obj) {
        // The pay string is built from the order reply by AlipayHelper.
        final String payInfo = AlipayHelper.getPayInfo_aplipay(obj);

        // PayTask.pay is synchronous, so it runs on the App executor, and its result is posted
        // back to mHandler as HANDLER_RESULT_ALIPAY for handling on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(Pay_PayWayActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = HANDLER_RESULT_ALIPAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        ((App) getApplication()).execute(payRunnable);
    }

    /**
     * Desc 银联支付
     *
     * @param object 支付参数
     */
    private void onUnionPay(JSONObject object) {
        try {
            // The transaction number is read from the nested "extre" object; the result is handled
            // in onActivityResult, and a missing key cancels the order and shows an error.
            String tn = object.getJSONObject("extre").getString("tn");
            UPPayAssistEx.startPay(this, null, null, tn, "00");
        } catch (JSONException e) {
            AppLog.e(e);
            cancelOrder(orderNumber);
            ToastUtils.showWithShortTime("支付错误", this);
        }
    }


    /**
     * Desc 微信支付
     *
     * @param object 支付参数列表
     */
    private void onWxPay(JSONObject object) {
        // wxApi is created once and registered, but the request itself is sent through a separate
        // instance created with the app id.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, null);
            wxApi.registerApp(Constants.WX_APP_ID);
        }

        try {
            // Every field comes from "extre"; any missing key throws JSONException, which cancels
            // the order. The outcome returns as an ACTION_WX_PAY broadcast to wxPayReceiver.
            JSONObject json = object.getJSONObject("extre");
            PayReq req = new PayReq();
            req.appId = Constants.WX_APP_ID;
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("nonceStr");
            req.timeStamp = json.getString("timeStamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("paySign");

            IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
            api.sendReq(req);
        } catch (JSONException e) {
            AppLog.e(e);
            cancelOrder(orderNumber);
            ToastUtils.showWithShortTime("支付错误", this);
        }
    }

    /**
     * Desc 支付余额值
     */
    private void onEbopay() {
        // The dialog is stored so that mHandler dismisses it; the reply arrives as
        // REQUEST_CODE_WELLEVEX_PAY and leads to close().
        dialog = DialogUtils.getCustomDialog("e泊支付中……", this);
        NA_PayplatformEbopaycallbackApi ebopayApi = new NA_PayplatformEbopaycallbackApi(mHandler, getApplication());
        ebopayApi.pay(REQUEST_CODE_WELLEVEX_PAY, orderNumber);
    }

    /**
     * 判断余额是否足够，不足时提示去充值
     *
     * @param orderMoney 订单金额
     * @return 余额是否足够
     */
    private boolean isEnough(String orderMoney) {
        // An unparsable amount counts as 0.0, which any non-negative balance covers. With a
        // balance of 20.0 and an amount of "35.5", the result is false and the recharge dialog
        // appears.
        double orderMoneyDouble = 0.0;
        try {
            orderMoneyDouble = Double.valueOf(orderMoney);
        } catch (Exception e) {
            AppLog.e(e);
        }

        boolean isEnough = balance >= orderMoneyDouble;

        if (!isEnough) {
            DialogUtils.showMsgDialog(this, "你的账户余额不足，立即充值？", "确定",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            RedirectUtil.redirectToAccount_ChargeMoneyActivity(Pay_PayWayActivity.this);
                        }
                    });
        }
        return isEnough;
    }

    /**
     * Desc 支付
     */
    private void pay() {

        // Without a network connection it returns before any dialog or request, after NetWorkUtils
        // shows its tips.
        if (!NetWorkUtils.isNetWorkConnectedWithTips(this))
            return;

        switch (paymentpurpose) {
            case Constants.TYPE_PAYFORMONTHLY:
                PayForMonthlyModel monthly = (PayForMonthlyModel) payModel;
                // Only balance payment is checked against the balance; when it falls short,
                // isEnough's recharge dialog and this toast both appear and no order is created.
                if (payType == Constants.PAY_EBO && !isEnough(monthly.ordermoney)) {
                    ToastUtils.showWithShortTime("余额不足，请选择其他方式", this);
                    return;
                }
                // The chosen method is written into the model before the request, so the order is
                // created for that method.
                monthly.paymenttype = payType;
                dialog = DialogUtils.getCustomDialog("正在创建订单……", this);
                new NA_GetmonthlyfeeordernoApi(mHandler, getApplication()).getOrderNo(GET_MONTHLY_ORDER_NO, monthly);
                break;

            case Constants.TYPE_PAYFORMONTHTIME:
                PayForMonthlyTimeModel monthTime = (PayForMonthlyTimeModel) payModel;
                if (payType == Constants.PAY_EBO && !isEnough(monthTime.ordermoney)) {
                    ToastUtils.showWithShortTime("余额不足，请选择其他方式", this);
                    return;
                }
                monthTime.paymenttype = payType;
                dialog = DialogUtils.getCustomDialog("正在创建订单……", this);
                new NA_GetMonthlyTimeFeeOrderNoApi(mHandler, getApplication()).getOrderNo(GET_MONTHLY_ORDER_NO, monthTime);
                break;
            case Constants.TYPE_PAYFORMONTHTIMERENEW:
                PayForMonthlyModel monthTimeRenew = (PayForMonthlyModel) payModel;
                if (payType == Constants.PAY_EBO && !isEnough(monthTimeRenew.ordermoney)) {
                    ToastUtils.showWithShortTime("余额不足，请选择其他方式", this);
                    return;
                }
                monthTimeRenew.paymenttype = payType;
                dialog = DialogUtils.getCustomDialog("正在创建订单……", this);
                new NA_GetMonthlyTimeRenewOrderNo(mHandler, getApplication()).getOrderNo(GET_MONTHLY_ORDER_NO, monthTimeRenew);
                break;

            // Recharge has no balance check; the displayed name is sent as the description, and
            // the reply arrives as GET_CHARGE_ORDER_NO.
            case Constants.TYPE_PAYFORRECHARGE://车牌充值
                PayForParkingModel chargeModel = (PayForParkingModel) payModel;
                dialog = DialogUtils.getCustomDialog("正在创建订单……", this);
                new NA_GetChargeOrderNoApi(mHandler, getApplication()).
                        getOrderNo(chargeModel.carno, chargeModel.ordermoney, tvwfeeofname.getText().toString(), payType, GET_CHARGE_ORDER_NO);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 银联支付控件通过 extra "pay_result" 返回 success、fail、cancel，分别代表支付成功、支付失败、支付取消
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    String payResult = data.getExtras().getString("pay_result");

                    String msg = "支付通知";

                    // An unrecognised value keeps the generic "支付通知" text and neither confirms nor
                    // cancels the order.
                    if ("success".equalsIgnoreCase(payResult)) {
                        msg = "支付成功！";
                        confirmOrder(orderNumber);
                    } else if ("fail".equalsIgnoreCase(payResult)) {
                        msg = "支付失败！";
                        cancelOrder(orderNumber);
                    } else if ("cancel".equalsIgnoreCase(payResult)) {
                        msg = "支付取消";
                        cancelOrder(orderNumber);
                    }
                    ToastUtils.showWithShortTime(msg, this);

                    break;

                default:
                    break;
            }
        }
    }

    private void handleSupports(List<Integer> supports) {
        // Starts a balance refresh, then rebuilds the group from scratch so repeated calls do not
        // duplicate buttons.
        getBalance();
        payTypes.clear();
        radioGroup_paytype.removeAllViews();
        // An empty or null list leaves the group empty, payType unchanged and the expansion row
        // untouched.
        if (supports == null || supports.size() == 0) return;

        // The map serves as a set, so duplicate entries in supports collapse to one button.
        Map<Integer, Object> map = new HashMap<>();
        for (int i = 0; i < supports.size(); i++) {
            map.put(supports.get(i), "");
        }
        //上次使用的支付方式放在首位
        int last = LocalStorage.payType(this);
        // After the last-used method come WeChat, balance, UnionPay, Alipay and BestPay, each only
        // if offered and not already first. With offered {Alipay, WeChat, balance} and Alipay last
        // used, the order is Alipay, WeChat, balance; if last used is not offered, it is WeChat,
        // balance, Alipay.
        if (map.get(last) != null) {
            payTypes.add(getRadioButton(last));
        }
        if (last != Constants.PAY_WEIXIN && map.get(Constants.PAY_WEIXIN) != null) {
            payTypes.add(getRadioButton(Constants.PAY_WEIXIN));
        }
        if (last != Constants.PAY_EBO && map.get(Constants.PAY_EBO) != null) {
            payTypes.add(getRadioButton(Constants.PAY_EBO));
        }
        if (last != Constants.PAY_UNION && map.get(Constants.PAY_UNION) != null) {
            payTypes.add(getRadioButton(Constants.PAY_UNION));
        }
        if (last != Constants.PAY_ALIPAY && map.get(Constants.PAY_ALIPAY) != null) {
            payTypes.add(getRadioButton(Constants.PAY_ALIPAY));
        }
        if (last != Constants.PAY_BEST && map.get(Constants.PAY_BEST) != null) {
            payTypes.add(getRadioButton(Constants.PAY_BEST));
        }

        //如果有大于一种支付方式显示更多支付方式布局
        layoutExpansion.setVisibility(payTypes.size() > 1 ? View.VISIBLE : View.GONE);
        //设置选中第一项，并写入LocalStorage
        if (payTypes.size() > 0) {
            // The label is set to "收起" so that expansion() collapses to the first button; checking
            // that button fires onCheckedChanged, which sets payType and saves it.
            tvExpansion.setText("收起");
            radioGroup_paytype.check(payTypes.get(0).getId());
            expansion();
        }
    }

    private void getChargeSupports() {
        getBalance();
        payTypes.clear();
        radioGroup_paytype.removeAllViews();
        // The list is fixed, and balance is never offered. The last-used method comes first unless
        // it is balance, followed by the others from WeChat, UnionPay and Alipay. With Alipay last
        // used: Alipay, WeChat, UnionPay; with balance last used: WeChat, UnionPay, Alipay.
        int last = LocalStorage.payType(this);
        //上次使用的支付方式放在首位
        if (last != Constants.PAY_EBO) {
            payTypes.add(getRadioButton(last));
        }
        if (last != Constants.PAY_WEIXIN) {
            payTypes.add(getRadioButton(Constants.PAY_WEIXIN));
        }
        if (last != Constants.PAY_UNION) {
            payTypes.add(getRadioButton(Constants.PAY_UNION));
        }
        if (last != Constants.PAY_ALIPAY) {
            payTypes.add(getRadioButton(Constants.PAY_ALIPAY));
        }
        layoutExpansion.setVisibility(View.VISIBLE);
        //设置选中第一项，并写入LocalStorage
        tvExpansion.setText("收起");
        // At most one of the four additions is skipped, so the list holds three buttons and get(0)
        // exists.
        radioGroup_paytype.check(payTypes.get(0).getId());
        expansion();
    }


    /**
     * type类型填写  3余额。    1微信   0银联   2支付宝   5翼支付
     */
    private RadioButton getRadioButton(int type) {
        // The type serves as both view id and tag: check(getId()) and onCheckedChanged's lookup
        // rely on the id, and payType is read from the tag. Ids stay unique because each caller
        // adds each type at most once.
        RadioButton radioButton = new RadioButton(this);
        Drawable d = null;
        switch (type) {
            case Constants.PAY_EBO:
                d = ContextCompat.getDrawable(this, R.drawable.paytype_ebo);
                radioButton.setText(String.format("余额支付（余额:%s元）", balance));
                break;
            case Constants.PAY_ALIPAY:
                d = ContextCompat.getDrawable(this, R.drawable.paytype_alipay);
                radioButton.setText("支付宝支付");
                break;
            case Constants.PAY_UNION:
                d = ContextCompat.getDrawable(this, R.drawable.paytype_union);
                radioButton.setText("银联支付");
                break;
            case Constants.PAY_WEIXIN:
                d = ContextCompat.getDrawable(this, R.drawable.paytype_wx);
                radioButton.setText("微信支付");
                break;
            case Constants.PAY_BEST:
                d = ContextCompat.getDrawable(this, R.drawable.paytype_best);
                radioButton.setText("翼支付");
                break;
        }
        radioButton.setId(type);
        // Icons are drawn at 19dp square to the left of the label.
        d.setBounds(0, 0, ToolsUtils.dp2px(this, 19), ToolsUtils.dp2px(this, 19));
        radioButton.setCompoundDrawables(d, null, null, null);
        radioButton.setButtonDrawable(R.drawable.bg_radio_payway);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ToolsUtils.dp2px(this, 48));
        params.leftMargin = ToolsUtils.dp2px(this, 15);
        radioButton.setLayoutParams(params);
        radioButton.setCompoundDrawablePadding(ToolsUtils.dp2px(this, 10));
        radioButton.setGravity(Gravity.CENTER_VERTICAL);
        radioButton.setPadding(ToolsUtils.dp2px(this, 15), 0, 0, 0);
        radioButton.setTextColor(getResources().getColor(R.color.text_color));
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        radioButton.setTag(type);
        // API 16 gets a 30dp left padding in place of the 15dp set above.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) {
            radioGroup_paytype.addView(radioButton);
        } else {
            int padding = ToolsUtils.dp2px(mContext, 30);
            radioButton.setPadding(padding, 0, 0, 0);
            radioGroup_paytype.addView(radioButton);
        }
        return radioButton;
    }

    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // errCode 0 confirms the order; any other value, including the -1 default when the
            // extra is missing, cancels it.
            if (intent.getAction().equals(Constants.ACTION_WX_PAY)) {
                if (intent.getIntExtra("errCode", -1) == 0) {
                    confirmOrder(orderNumber);
                } else {
                    cancelOrder(orderNumber);
                }
            }
        }
    };
}

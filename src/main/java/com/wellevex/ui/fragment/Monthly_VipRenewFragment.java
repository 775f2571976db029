/*
 * Shows a screen where the user renews a monthly parking pass and an optional VIP service. The
 * user picks how many months to add, sees the new end dates and the price, may apply a coupon,
 * then goes to payment. Data starts as the MonthFeeInfo and MonthlyCarInfo passed in the
 * arguments. Each picker choice sends a fee request whose reply comes back on the handler and is
 * drawn by onGetMonthFee, which then recomputes the total. Coupons are fetched once when the view
 * is built and chosen in another activity. The fields monthFeeInfo and couponInfo hold the current
 * quote and coupon, and the pay button copies them into a PayForMonthlyModel.
 */
package com.wellevex.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.wellevex.R;
import com.wellevex.api.NA_GetCouponsCanPayApi;
import com.wellevex.api.NA_GetMoneyForMonthlyFeeApi;
import com.wellevex.api.NA_VipTryOutApi;
import com.wellevex.common.Constants;
import com.wellevex.model.CouponInfo;
import com.wellevex.model.MonthFeeInfo;
import com.wellevex.model.MonthlyCarInfo;
import com.wellevex.model.PayForMonthlyModel;
import com.wellevex.ui.activity.monthly.Monthly_VipPrivilegeActivity;
import com.wellevex.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.ui.activity.pay.Pay_SelectCouponActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.Timehelper;
import com.wellevex.view.CustomProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class Monthly_VipRenewFragment extends Fragment implements View.OnClickListener {
    private TextView tvParkName, tvChooseMonthRenew, tvChooseVipRenew, tvShowVipPrivilege, tvTryVip,
            tvMonthDate, tvMoneyMonth, tvVipDate, tvMoneyVip, tvCoupon, tvAll;
    private Button btnPay;
    /**
     * Set only by getMonthFee. The handler dismisses whatever dialog is showing on every message,
     * including coupon and trial replies.
     */
    private CustomProgressDialog dialog = null;
    private NA_GetMoneyForMonthlyFeeApi getMoneyForMonthlyFeeApi;
    /**
     * Holds the latest quote and is replaced by each fee reply. Its park code, vehicle number and
     * till date are sent again in the next fee request.
     */
    private MonthFeeInfo monthFeeInfo;
    /**
     * Arrow shown to the right of the coupon label while coupons are available. It is attached by
     * enableCoupon(true).
     */
    private Drawable go_to;
    /**
     * Selected coupon, or null when none is chosen. computation subtracts its amount, and the pay
     * button sends its id.
     */
    private CouponInfo couponInfo;
    private MonthlyCarInfo carInfo;

    /**
     * These values are the what codes of handler messages. GET_COUPON is also the request code of
     * the coupon picker activity, so onActivityResult matches on it too.
     */
    private final int REQUEST_CODE_GetMoneyForMonthlyFee = 2,
            GET_COUPON = 4,
            TRY_VIP = 5;
    /**
     * Starts empty so that enableCoupon's contains check works before any reply. It is replaced by
     * the coupon reply and sent to the picker as JSON.
     */
    private ArrayList<CouponInfo> couponInfos = new ArrayList<>();
    /**
     * Built once by getPicker and shared by the month and VIP pickers. Each show sets its own
     * select listener before opening it.
     */
    private OptionsPickerView pvView;
    private LinearLayout llVipDetail, llVipTry;


    /**
     * The API objects get this handler and post their results to it. It is bound to the looper of
     * the thread that creates the fragment. The loading dialog is dismissed before the switch, so
     * error replies also end the loading state.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case Constants.GET_ERROR:
                    DialogUtils.showConfirmDialog(getActivity(), msg.obj.toString());
                    break;
                case GET_COUPON:
                    // An unchecked cast. A null or empty list turns the coupon row off.
                    couponInfos = (ArrayList<CouponInfo>) msg.obj;
                    enableCoupon(couponInfos != null && couponInfos.size() > 0);
                    break;
                case REQUEST_CODE_GetMoneyForMonthlyFee:
                    onGetMonthFee((MonthFeeInfo) msg.obj);
                    break;
                case TRY_VIP:
                    // The reply object is the number of trial days. Confirming the dialog asks for
                    // a new quote with the current month count and 0 VIP months, so the VIP state
                    // is read again.
                    DialogUtils.showConfirmDialog(getActivity(), String.format("您已获得%s天的免费会员服务，出入场不用刷卡啦，棒棒哒！", msg.obj.toString()), "知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getMonthFee(monthFeeInfo.getRenewalmonths(), 0);
                        }
                    }, false);
                    break;


                default:
                    break;
            }
        }
    };


    /**
     * Chooses which VIP panel to show. A non-member who has never tried VIP sees the trial panel.
     * A member sees the details panel. A past trial user who is not a member sees details with the
     * expired label.
     */
    private void onGetMonthFee(MonthFeeInfo monthFeeInfo) {
        this.monthFeeInfo = monthFeeInfo;
        if (monthFeeInfo.getIsvip() == 0 && !monthFeeInfo.isviptryout()) {
            llVipTry.setVisibility(View.VISIBLE);
            llVipDetail.setVisibility(View.GONE);
        }
        if (monthFeeInfo.getIsvip() == 1) {
            llVipTry.setVisibility(View.GONE);
            llVipDetail.setVisibility(View.VISIBLE);
        }
        if (monthFeeInfo.isviptryout () && monthFeeInfo.getIsvip() == 0) {
            llVipTry.setVisibility(View.GONE);
            llVipDetail.setVisibility(View.VISIBLE);
            tvVipDate.setText("已过期");
        }
        if (monthFeeInfo.isviptryout () && monthFeeInfo.getIsvip() == 0) {
            llVipTry.setVisibility(View.GONE);
            llVipDetail.setVisibility(View.VISIBLE);
        }
        // Shows the monthly end date: the current till date moved forward by the chosen renewal
        // months.
        tvMonthDate.setText(String.format("%s", Timehelper.addMonth(monthFeeInfo.getTilldate(), monthFeeInfo.getRenewalmonths())));
        tvMoneyMonth.setText(String.format("%s元", monthFeeInfo.getMoney()));
        tvChooseMonthRenew.setText(monthFeeInfo.getRenewalmonths() > 0 ? String.format("%s个月", monthFeeInfo
                .getRenewalmonths()) : "请选择");
        tvChooseVipRenew.setText(monthFeeInfo.getRenewalmonthsvip() > 0 ? String.format("%s个月", monthFeeInfo
                .getRenewalmonths()) : "请选择");

        // The VIP end date is written for members. It is written again below whenever VIP months
        // are chosen, and that replaces the expired label.
        if (monthFeeInfo.getIsvip() == 1) {
            tvVipDate.setText(String.format("%s", Timehelper.addMonth(monthFeeInfo.getViptilldate(), monthFeeInfo.getRenewalmonthsvip())));
        }
        if (monthFeeInfo.getRenewalmonthsvip() > 0) {
            tvChooseVipRenew.setText(String.format("%s个月", monthFeeInfo.getRenewalmonthsvip()));
            tvVipDate.setText(String.format("%s", Timehelper.addMonth(monthFeeInfo.getViptilldate(), monthFeeInfo.getRenewalmonthsvip())));
        }
        // Both money labels are rewritten at once by computation, which uses separate month and
        // VIP amounts.
        tvMoneyVip.setText(String.format("%s元", monthFeeInfo.getMoney()));
        computation();


    }

    /**
     * Needs monthFeeInfo to be set, so it can only run after findViews. It creates the API object
     * on first use, opens the loading dialog and sends the two month counts. The reply comes back
     * as REQUEST_CODE_GetMoneyForMonthlyFee and goes through onGetMonthFee.
     */
    private void getMonthFee(int renewalmonths, int renewalvipmonths) {
        if (getMoneyForMonthlyFeeApi == null) {
            getMoneyForMonthlyFeeApi = new NA_GetMoneyForMonthlyFeeApi(handler, getActivity().getApplication());
        }
        dialog = DialogUtils.getCustomDialog("加载数据中……", getActivity());
        HashMap<String, Object> params = new HashMap<>();
        params.put("parkcode", monthFeeInfo.getParkcode());
        params.put("carno", monthFeeInfo.getVehicleno());
        params.put("tilldate", monthFeeInfo.getTilldate());
        params.put("renewalmonths", renewalmonths);
        params.put("renewalmonthsvip", renewalvipmonths);
        getMoneyForMonthlyFeeApi.get(params, REQUEST_CODE_GetMoneyForMonthlyFee);
    }

    public Monthly_VipRenewFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both models under "info" and "carinfo", the keys findViews reads back. A fragment
     * made with the empty constructor has no arguments.
     */
    public static Monthly_VipRenewFragment newInstance(MonthFeeInfo monthFeeInfo, MonthlyCarInfo carInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("info", monthFeeInfo);
        bundle.putParcelable("carinfo", carInfo);
        Monthly_VipRenewFragment fragment = new Monthly_VipRenewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monthly_vip_renew, container, false);
        findViews(view);
        return view;
    }

    /**
     * The first quote is drawn from the arguments without a network call. Views must be bound
     * before onGetMonthFee runs, and the coupon row is turned off until the coupon list arrives.
     */
    private void findViews(View view) {
        monthFeeInfo = getArguments().getParcelable("info");
        carInfo = getArguments().getParcelable("carinfo");
        tvParkName = (TextView) view.findViewById(R.id.tvParkName);
        tvChooseMonthRenew = (TextView) view.findViewById(R.id.tvChooseMonthRenew);
        tvShowVipPrivilege = (TextView) view.findViewById(R.id.tvShowVipPrivilege);
        tvTryVip = (TextView) view.findViewById(R.id.tvTryVip);
        tvMonthDate = (TextView) view.findViewById(R.id.tvMonthDate);
        tvVipDate = (TextView) view.findViewById(R.id.tvVipDate);
        tvChooseVipRenew = (TextView) view.findViewById(R.id.tvChooseVipRenew);
        tvMoneyMonth = (TextView) view.findViewById(R.id.tvMoneyMonth);
        tvMoneyVip = (TextView) view.findViewById(R.id.tvMoneyVip);
        tvCoupon = (TextView) view.findViewById(R.id.tvCoupon);
        tvAll = (TextView) view.findViewById(R.id.tvAll);
        llVipDetail = (LinearLayout) view.findViewById(R.id.llVipDetail);
        llVipTry = (LinearLayout) view.findViewById(R.id.llVipTry);
        btnPay = (Button) view.findViewById(R.id.btnPay);
        tvCoupon = (TextView) view.findViewById(R.id.tvCoupon);
        tvTryVip.setOnClickListener(this);
        tvChooseMonthRenew.setOnClickListener(this);
        tvChooseVipRenew.setOnClickListener(this);
        tvShowVipPrivilege.setOnClickListener(this);
        tvCoupon.setOnClickListener(this);
        tvParkName.setText(monthFeeInfo.getParkname());
        onGetMonthFee(monthFeeInfo);
        btnPay.setOnClickListener(this);
        // Loaded before the coupon request goes out. The reply is handled on the handler's looper,
        // so in the usual case, with the fragment created on the main thread, it runs only after
        // this method returns.
        go_to = ContextCompat.getDrawable(getActivity(), R.drawable.map_right);
        // / 这一步必须要做,否则不会显示.
        go_to.setBounds(0, 0, go_to.getMinimumWidth(), go_to.getMinimumHeight());
        enableCoupon(false);
        // Asks for the coupons usable for this park and city with the monthly-payment type. The
        // reply arrives as GET_COUPON.
        new NA_GetCouponsCanPayApi(handler, getActivity().getApplication()).get(GET_COUPON,
                monthFeeInfo.getParkcode(), carInfo.getParkcity(),
                Constants.TYPE_PAYFORMONTHLY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTryVip:
                // Asks for a VIP trial for this vehicle and park. Success arrives as TRY_VIP and
                // errors arrive as Constants.GET_ERROR.
                new NA_VipTryOutApi(handler, getActivity().getApplication()).get(monthFeeInfo.getVehicleno(), monthFeeInfo
                        .getParkcode(), TRY_VIP);

                break;
            case R.id.tvChooseMonthRenew:
//指示器选择项目
                showMonthPicker();
                break;
            case R.id.tvShowVipPrivilege:
//跳转 查看vip权限
                Monthly_VipPrivilegeActivity.start(getActivity(), monthFeeInfo.getIsvip(), monthFeeInfo.getVehicleno()
                        , carInfo.getParkcity(), carInfo.getParkcode());
                break;
            case R.id.tvChooseVipRenew:
//指示器选择项目 vip
                showVipPicker();
                break;
            case R.id.tvCoupon:
//优惠卷选择项目
                Intent intent = new Intent(getActivity(), Pay_SelectCouponActivity.class);
                // The list goes as a Gson JSON string. The current coupon goes as a parcelable so
                // the picker can receive the current choice.
                intent.putExtra("couponList", new Gson().toJson(couponInfos));
                intent.putExtra("couponInfo", couponInfo);
                startActivityForResult(intent, GET_COUPON);
                break;
            case R.id.btnPay:
//跳转 支付
                String orderDesc;
                PayForMonthlyModel payForMonthlyModel = new PayForMonthlyModel();

                // The description joins the current time from Timehelper with the park name.
                orderDesc = String.format("%s在%s缴纳月租费", Timehelper.GetDateTime(), monthFeeInfo.getParkname());
                payForMonthlyModel.parkcode = monthFeeInfo.getParkcode();// 	company code
                payForMonthlyModel.carno = monthFeeInfo.getVehicleno();// 	vehicle no
                // totalmoney is the sum before the coupon. ordermoney is the label after the
                // coupon with its first character, the ￥ sign, removed: "￥45" becomes "45".
                payForMonthlyModel.totalmoney = getTotalMoney();// 	total money
                payForMonthlyModel.ordermoney = tvAll.getText().toString().substring(1);// 	order money
                payForMonthlyModel.tilldate = monthFeeInfo.getTilldate();//till date
                payForMonthlyModel.renewalmonths = String.valueOf(monthFeeInfo.getRenewalmonths());//renew months
                payForMonthlyModel.orderdesc = orderDesc;//order description
                payForMonthlyModel.isvip = monthFeeInfo.getIsvip(); //vip	if vip 1  not vip 0
                payForMonthlyModel.vipmoney = String.valueOf(monthFeeInfo.getVipmoney());// 	VIP money
                payForMonthlyModel.renewalmonthsvip = monthFeeInfo.getRenewalmonthsvip();// 	VIP month
                payForMonthlyModel.tilldatevip = monthFeeInfo.getViptilldate();// till date vip
                payForMonthlyModel.paysupports = monthFeeInfo.getPaysupports();//	pay-supports
                // couponId stays unset when no coupon is chosen.
                if (couponInfo != null)
                    payForMonthlyModel.couponId = couponInfo.getCouponid();
                Intent payIntent = new Intent();
                payIntent.setClass(getActivity(), Pay_PayWayActivity.class);
                payIntent.putExtra("type", Constants.TYPE_PAYFORMONTHLY);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("obj", payForMonthlyModel);
                payIntent.putExtras(mBundle);
                startActivity(payIntent);

                break;
            default:
                break;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The coupon is replaced only when none is held or the returned
        // id differs, so picking the same coupon again does not recompute.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GET_COUPON:
                    CouponInfo couponInfo = data.getParcelableExtra("couponInfo");
                    if (this.couponInfo == null || !couponInfo.getCouponid().equals(this
                            .couponInfo.getCouponid()))
                        setCoupon(couponInfo);
                    break;
                default:
                    break;

            }

        }
    }

    /**
     * When enabled, the old coupon is kept only if contains still finds it in the new list, which
     * compares with CouponInfo.equals. Otherwise it is cleared, and setCoupon then redraws the
     * label and total. When disabled, the coupon is cleared and the row stops responding to
     * clicks.
     */
    private void enableCoupon(boolean enable) {
        if (enable) {
            tvCoupon.setText("请选择优惠券");
            tvCoupon.setClickable(true);
            tvCoupon.setCompoundDrawables(null, null, go_to, null);
            if (!couponInfos.contains(couponInfo)) {
                couponInfo = null;
            }
            setCoupon(couponInfo);
        } else {
            couponInfo = null;
            tvCoupon.setText("暂无可用优惠券");
            tvCoupon.setClickable(false);
            tvCoupon.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * A null coupon or one with an empty id shows the prompt. Any other coupon shows its discount.
     * Both cases recompute the total.
     */
    private void setCoupon(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
        if (couponInfo == null || TextUtils.isEmpty(couponInfo.getCouponid())) {
            tvCoupon.setText("请选择优惠券");
        } else {
            tvCoupon.setText(String.format("优惠%s元", couponInfo.getCouponmoney()));
        }
        computation();
    }

    /**
     * 计算价格
     */
    private void computation() {
        // getMoney is parsed with Integer.parseInt, which throws NumberFormatException if the text
        // is not a whole number. Example: money "30", VIP 20 and a 60 coupon give all 50, so the
        // button is enabled. Then 50 − 60 = −10 is clamped to 0, and the label shows ￥0.
        int monthMoney = Integer.parseInt(monthFeeInfo.getMoney());
        int vipMoney = monthFeeInfo.getVipmoney();

        int all = monthMoney + vipMoney;

        // The button follows the sum before the coupon, so a coupon that covers the full price
        // still lets the user pay.
        if (all > 0) {
            btnPay.setEnabled(true);
            btnPay.setBackgroundResource(R.drawable.bg_button);
        } else {
            btnPay.setEnabled(false);
            btnPay.setBackgroundResource(R.drawable.bg_btn_gray);
        }


        tvMoneyMonth.setText(String.format("%s元", monthMoney));
        tvMoneyVip.setText(String.format("%s元", vipMoney));
        if (this.couponInfo != null)
            all -= this.couponInfo.getCouponmoney();
        if (all < 0)
            all = 0;
        tvAll.setText(String.format("￥%s", all));
    }

    /**
     * 计算总价格
     */

    private String getTotalMoney() {
        // The same month plus VIP sum as computation, without the coupon, returned as text for
        // totalmoney.
        int monthMoney = Integer.parseInt(monthFeeInfo.getMoney());
        int vipMoney = monthFeeInfo.getVipmoney();

        int all = monthMoney + vipMoney;
        return String.valueOf(all);
    }


    /**
     * Index 0 is "暂不续费" and index i is i months, so a picker index equals the month count. With
     * size 12 there are 13 entries, and index 3 is "3个月". This lets option1 be sent straight to
     * getMonthFee.
     */
    private ArrayList<String> getRenewData(int size) {
        ArrayList<String> data = new ArrayList<>();
        data.add("暂不续费");
        for (int i = 1; i <= size; i++) {
            data.add(i + "个月");
        }
        return data;
    }


    /**
     * The VIP month count stays as it is and only the monthly count changes. The current count is
     * preselected when it is above zero.
     */
    private void showMonthPicker() {
        getPicker();
        pvView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3) {
                getMonthFee(option1, monthFeeInfo.getRenewalmonthsvip());
            }
        });
        if (monthFeeInfo.getRenewalmonths() > 0)
            pvView.setSelectOptions(monthFeeInfo.getRenewalmonths());
        pvView.show();

    }

    /**
     * Mirrors showMonthPicker, changing only the VIP month count and keeping the current monthly
     * count.
     */
    private void showVipPicker() {
        getPicker();
        pvView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3) {

                getMonthFee(monthFeeInfo.getRenewalmonths(), option1);
            }
        });
        if (monthFeeInfo.getRenewalmonthsvip() > 0)
            pvView.setSelectOptions(monthFeeInfo.getRenewalmonthsvip());
        pvView.show();

    }

    /**
     * The picker is built once, with up to 12 months, no wrap-around and a fixed title.
     */
    private void getPicker() {
        if (pvView == null) {
            pvView = new OptionsPickerView(getActivity());
            pvView.setPicker(getRenewData(12));
            pvView.setCyclic(false);
            pvView.setTitle("请选择");
        }
    }

    /**
     * The root view must be focusable and focused to receive key events. On back-key release an
     * open picker is closed and the event is consumed. Returning false lets the activity handle
     * back as usual. Each resume sets a new listener, replacing the previous one.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // 监听到返回按钮点击事件
                    if (pvView != null && pvView.isShowing()) {
                        pvView.dismiss();
                        return true;
                    }
                }
                return false;

            }
        });
    }

}

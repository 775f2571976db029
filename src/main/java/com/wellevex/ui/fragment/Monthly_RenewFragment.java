/*
 * Lets the user renew a monthly parking plan: it asks the server for the fee of the chosen number
 * of months, then shows the start date, the new end date, the total and the amount due after any
 * coupon. Picking a month count in the drop-down list writes the number into a read-only field,
 * and that field's text watcher sends a new fee request. Each reply reaches the shared handler,
 * which replaces the stored plan, recomputes the amounts and requests the coupons for the park.
 * Confirming builds a payment model from the displayed amounts and opens the payment-method
 * screen.
 */
package com.wellevex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_GetCouponsCanPayApi;
import com.wellevex.api.NA_GetMoneyForMonthlyFeeApi;
import com.wellevex.common.Constants;
import com.wellevex.model.CouponInfo;
import com.wellevex.model.MonthFeeInfo;
import com.wellevex.model.PayForMonthlyModel;
import com.wellevex.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.ui.activity.pay.Pay_SelectCouponActivity;
import com.wellevex.ui.adapter.Monthly_TimeSortAdapter;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.Timehelper;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.CustomProgressDialog;
import com.wellevex.view.RichView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 包月续费页面
 */
public class Monthly_RenewFragment extends Fragment implements View.OnClickListener {
    /**
     * Month count field with typing turned off, so its text changes only through the popup list or
     * setText, and each change sends a fee request.
     */
    private EditText tvMonth;
    private RichView tvVehicleLabel;
    private TextView tvVehicle, tvParkName, tvBeginTime, tvEndTime,
            tvMoney, tvRealMoney, tvCoupon;
    private Drawable go_to;
    private Button btnYes;
    /**
     * Month count of the latest request; onGetFee adds it to the paid-until date to get the end
     * date, and it goes into the payment model.
     */
    private int renewalMonths = 1;
    private Monthly_TimeSortAdapter monthAdapter;
    private PopupWindow monthPop;
    /**
     * Used as msg.what for fee replies in the handler switch, so it must differ from GET_COUPON
     * and Constants.GET_ERROR there.
     */
    private final int REQUEST_CODE_GetMoneyForMonthlyFee = 2;
    /**
     * Serves twice: as msg.what for the coupon-list reply and as the request code for the coupon
     * selection screen.
     */
    private static final int GET_COUPON = 4;            //获取所有优惠券
    private NA_GetMoneyForMonthlyFeeApi getMoneyForMonthlyFeeApi;
    private CustomProgressDialog dialog = null;
    /**
     * Starts as the fragment argument and is replaced by each fee reply, so computation always
     * prices from the latest reply.
     */
    private MonthFeeInfo monthFeeInfo;              //包月信息
    /**
     * Coupon currently applied, or null; computation subtracts its amount and the confirm step
     * sends its id.
     */
    private CouponInfo couponInfo;                  //默认选中的优惠券
    private ArrayList<CouponInfo> couponInfos = new ArrayList<>();

    /**
     * Stores the plan under the "monthFeeInfo" key, which findViews reads back.
     */
    public static Monthly_RenewFragment newInstance(MonthFeeInfo monthFeeInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("monthFeeInfo", monthFeeInfo);
        Monthly_RenewFragment fragment = new Monthly_RenewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monthly_renew, container, false);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        monthFeeInfo = getArguments().getParcelable("monthFeeInfo");
        tvVehicleLabel = (RichView) view.findViewById(R.id.tvVehicleLabel);
        tvVehicle = (TextView) view.findViewById(R.id.tvVehicle);
        tvParkName = (TextView) view.findViewById(R.id.tvParkName);
        tvBeginTime = (TextView) view.findViewById(R.id.tvBeginTime);
        tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
        tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        tvRealMoney = (TextView) view.findViewById(R.id.tvRealMoney);
        btnYes = (Button) view.findViewById(R.id.btnYes);
        tvMonth = (EditText) view.findViewById(R.id.tv_month);
        // TYPE_NULL stops keyboard input, so a click that opens the month popup is the only way to
        // pick a value.
        tvMonth.setInputType(InputType.TYPE_NULL);
        tvCoupon = (TextView) view.findViewById(R.id.tvCoupon);
        tvCoupon.setOnClickListener(this);
        tvVehicleLabel.setText("车牌号");
        tvVehicle.setText(monthFeeInfo.getVehicleno());
        tvParkName.setText(monthFeeInfo.getParkname());
        // Shows the first ten characters of the paid-until value; this same text is later sent as
        // the payment model's tilldate.
        tvBeginTime.setText(monthFeeInfo.getTilldate().substring(0, 10));
        // Sends a first request for one month; the setText("1") below then sends another through
        // the watcher, and the second one closes the first one's dialog.
        getMoneyForMonthly(1);
        btnYes.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        monthAdapter = new Monthly_TimeSortAdapter(getActivity(), 12);
        tvMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String item = s.toString();
                // Set before the request so that onGetFee computes the end date with the same
                // count, e.g. picking "3" gives paid-until plus 3 months.
                renewalMonths = Integer.parseInt(item);
                getMoneyForMonthly(renewalMonths);
            }
        });
        tvMonth.setText("1");
        // Arrow shown on the coupon field when it is enabled; bounds are set because
        // setCompoundDrawables draws only with bounds already set.
        go_to = ContextCompat.getDrawable(getActivity(), R.drawable.user_goto);
        go_to.setBounds(0, 0, go_to.getMinimumWidth(), go_to.getMinimumHeight());
        //默认不可用
        enableCoupon(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
                PayForMonthlyModel model = new PayForMonthlyModel();
                // Confirm does nothing until a fee reply has filled the total.
                if (!TextUtils.isEmpty(tvMoney.getText().toString())) {
                    // substring(1) strips the currency sign that computation puts first, e.g.
                    // "￥300" gives "300"; a total below 1 stops payment with a toast.
                    String money = tvMoney.getText().toString().substring(1);
                    if (Integer.parseInt(money) < 1) {
                        ToastUtils.showWithShortTime("费用获取错误，请与物业确认，不能进行月租续费。", getActivity());
                        break;
                    }
                    String orderDesc = String.format("%s在%s缴纳月租费", Timehelper.GetDateTime(), monthFeeInfo.getParkname());
                    model.parkcode = monthFeeInfo.getParkcode();
                    model.carno = monthFeeInfo.getVehicleno();
                    // totalmoney is the price before the coupon and ordermoney the price after it,
                    // e.g. 300 and 280 with a 20-yuan coupon.
                    model.totalmoney = tvMoney.getText().toString().substring(1);
                    model.ordermoney = tvRealMoney.getText().toString().substring(1);
                    model.tilldate = tvBeginTime.getText().toString();
                    model.renewalmonths = String.valueOf(renewalMonths);
                    model.orderdesc = orderDesc;
                    model.paysupports = monthFeeInfo.getPaysupports();
                    // Without a coupon, couponId is left unset.
                    if (couponInfo != null) {
                        model.couponId = couponInfo.getCouponid();
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), Pay_PayWayActivity.class);
                    intent.putExtra("type", Constants.TYPE_PAYFORMONTHLY);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("obj", model);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
                break;
            case R.id.tv_month:
                showMonthPopupWindow(v);
                break;
            case R.id.tvCoupon:
                // Sends the usable coupons as Gson JSON along with the current choice; the result
                // comes back in onActivityResult under GET_COUPON.
                Intent intent = new Intent(getActivity(), Pay_SelectCouponActivity.class);
                intent.putExtra("couponList", new Gson().toJson(couponInfos));
                intent.putExtra("couponInfo", couponInfo);
                startActivityForResult(intent, GET_COUPON);
                break;
        }
    }

    //获取月租费用
    private void getMoneyForMonthly(int months) {
        // The fee API is created once and reused, and it reports to this fragment's handler.
        if (getMoneyForMonthlyFeeApi == null)
            getMoneyForMonthlyFeeApi = new NA_GetMoneyForMonthlyFeeApi(handler, getActivity().getApplication());
        // Each request closes the earlier dialog and replaces it, and the handler dismisses
        // whichever one is current.
        if (dialog != null) dialog.dismiss();
        dialog = DialogUtils.getCustomDialog("加载数据中……", getActivity());
        HashMap<String, Object> params = new HashMap<>();
        params.put("parkcode", monthFeeInfo.getParkcode());
        params.put("carno", monthFeeInfo.getVehicleno());
        params.put("tilldate", monthFeeInfo.getTilldate());
        params.put("renewalmonths", months);
        getMoneyForMonthlyFeeApi.get(params, REQUEST_CODE_GetMoneyForMonthlyFee);
    }

    /**
     * Handles each fee reply: stores the new plan so computation uses its money, enables confirm,
     * then requests the coupons for the park, whose reply goes through enableCoupon.
     */
    private void onGetFee(MonthFeeInfo monthFeeInfo) {
        this.monthFeeInfo = monthFeeInfo;
        // End date is the reply's paid-until date plus renewalMonths.
        tvEndTime.setText(Timehelper.addMonth(monthFeeInfo.getTilldate(), renewalMonths));
        computation();
        btnYes.setEnabled(true);
        btnYes.setBackgroundResource(R.drawable.bg_button);
        //停车场优惠券
        NA_GetCouponsCanPayApi api = new NA_GetCouponsCanPayApi(handler, getActivity().getApplication());
        api.get(GET_COUPON, monthFeeInfo.getParkcode(), "", Constants.TYPE_PAYFORMONTHLY);
    }

    //月份选择分割线-----------------------------------------------------------------

    private void showMonthPopupWindow(final View view) {
        // The popup is built once and reused; its select listener keeps the view passed on that
        // first call.
        if (monthPop == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwin_rent_month, null);
            ListView listView = (ListView) contentView.findViewById(R.id.listView);
            listView.setAdapter(monthAdapter);
            monthAdapter.setSelectListener(new Monthly_TimeSortAdapter.OnItemSelectListener() {
                @Override
                public void onSelect(String item) {
                    // Dismisses first, then sets the text, which fires the watcher and so requests
                    // the fee for the picked month.
                    monthPop.dismiss();
                    ((EditText) view).setText(item);
                }
            });
            // The popup is 60 dp wide, and its height fits the list.
            monthPop = new PopupWindow(contentView, ToolsUtils.dp2px(getActivity(), 60), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            monthPop.setBackgroundDrawable(new BitmapDrawable());
        }
        monthPop.showAsDropDown(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selection leaves the current coupon as it is.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case GET_COUPON:
                CouponInfo couponInfo = data.getParcelableExtra("couponInfo");
                //避免重复选一个优惠券
                if (this.couponInfo == null || !couponInfo.getCouponid().equals(this.couponInfo.getCouponid())) {
                    setCoupon(couponInfo);
                }
                break;
        }
    }

    /**
     * When enabling, the current coupon is kept only if the fresh list contains it and is cleared
     * otherwise, then setCoupon refreshes the label and amounts; disabling clears the coupon and
     * hides the arrow.
     */
    private void enableCoupon(boolean enable) {
        if (enable) {
            tvCoupon.setText("请选择优惠券");
            tvCoupon.setClickable(true);
            tvCoupon.setCompoundDrawables(null, null, go_to, null);
            if (!couponInfos.contains(couponInfo))
                couponInfo =null;
            setCoupon(couponInfo);
        } else {
            couponInfo = null;
            tvCoupon.setText("暂无可用优惠券");
            tvCoupon.setClickable(false);
            tvCoupon.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * A null coupon or one with an empty id shows the prompt; otherwise the discount is shown.
     * Both cases recompute the amounts.
     */
    private void setCoupon(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
        if (couponInfo == null || TextUtils.isEmpty(couponInfo.getCouponid()))
            tvCoupon.setText("请选择优惠券");
        else
            tvCoupon.setText(String.format("优惠%s元", couponInfo.getCouponmoney()));
        computation();
    }

    //计算实收金额
    private void computation() {
        // Example: money "300" with a 20-yuan coupon shows ￥300 and ￥280; with a 350-yuan coupon
        // the due amount is clamped to ￥0.
        int money = Integer.parseInt(monthFeeInfo.getMoney());
        tvMoney.setText(String.format("￥%s", money));
        if (couponInfo != null) {
            money -= couponInfo.getCouponmoney();
        }
        money = money < 0 ? 0 : money;
        tvRealMoney.setText(String.format("￥%s", money));
    }

    /**
     * Gets every API reply, told apart by msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply after the page has been left is dropped.
            if (getActivity() == null) return;
            // Every other reply closes the loading dialog, whatever its type.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            switch (msg.what) {
                case Constants.GET_ERROR:
                    ToastUtils.showWithShortTime(msg.obj.toString(), getActivity());
                    break;
                case REQUEST_CODE_GetMoneyForMonthlyFee:
                    // The fee reply carries a MonthFeeInfo that replaces the stored plan.
                    onGetFee((MonthFeeInfo) msg.obj);
                    break;
                case GET_COUPON:                                //获取优惠券
                    // Replaces the coupon list; a null or empty list disables the coupon field and
                    // clears the choice.
                    couponInfos = (ArrayList<CouponInfo>) msg.obj;
                    enableCoupon(couponInfos != null && couponInfos.size() > 0);
                    break;
            }
        }
    };
}

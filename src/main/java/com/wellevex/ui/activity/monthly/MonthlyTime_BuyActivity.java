/*
 * Shows a time-slot monthly parking offer, lets the user pick a number of months, a plate and a
 * coupon, and passes the order on to payment. Each resume requests the offer detail by the sale id
 * in the "info" extra. The reply reaches the handler, where handleData fills the views, requests
 * plates and payable coupons, and writes the minimum month count into tvMonth. That text change
 * drives the month, the end date and the totals. The pay button opens a notice dialog, and
 * agreeing to it runs pay, which reads the amounts, end date and plate back from the views.
 */
package com.wellevex.ui.activity.monthly;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_GetCarnosApi;
import com.wellevex.api.NA_GetCouponsCanPayApi;
import com.wellevex.api.NA_GetMonthlyTimeDetailApi;
import com.wellevex.common.Constants;
import com.wellevex.model.CouponInfo;
import com.wellevex.model.MonthTimeForSale;
import com.wellevex.model.MonthlyTimeDetailInfo;
import com.wellevex.model.PayForMonthlyTimeModel;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.activity.Park_AddressActivity;
import com.wellevex.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.ui.activity.pay.Pay_SelectCouponActivity;
import com.wellevex.ui.adapter.Monthly_TimeSortAdapter;
import com.wellevex.ui.dialog.Monthly_TimeNoticeDialog;
import com.wellevex.ui.dialog.Monthly_TimeSelectCarDialog;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.Timehelper;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MonthlyTime_BuyActivity extends BaseActivity implements
        View.OnClickListener, Monthly_TimeNoticeDialog.OnAgreeListener {

    /**
     * Several of these views also hold state: pay reads the totals, end date and plate from their
     * text rather than from fields.
     */
    private TextView tvShowAddress,tvParkName, tvParkAddress, tvTime, tvFee, tvExtraFee,
            tvDeadline,tvBeginTime,tvEndTime,tvMoney,tvAll,tvCar,tvCoupon;
    private Button btnPay;
    private EditText tvMonth;

    /**
     * GET_COUPON is both the handler code for the coupon list reply and the request code for the
     * coupon picker screen.
     */
    private static final int GET_CAR = 3;
    private static final int GET_COUPON = 4;
    /**
     * Cleared and refilled on each GET_CAR reply, so repeated loads do not pile up duplicate
     * plates.
     */
    private List<String> carList = new ArrayList<String>();
    private PopupWindow monthPop;
    private Monthly_TimeSortAdapter adapter;
    /**
     * Set only by the tvMonth text watcher, and multiplied by the monthly fee in computation.
     */
    private int month;
    /**
     * Null until the first detail reply, and onClick ignores every click until then.
     */
    private MonthlyTimeDetailInfo detail;
    private Drawable go_to;
    /**
     * The chosen coupon, or null for none; computation subtracts its amount from the total.
     */
    private CouponInfo couponInfo;
    private ArrayList<CouponInfo> couponInfos = new ArrayList<>();
    /**
     * Per activity instance, so the automatic redirect to add a vehicle happens at most once per
     * screen.
     */
    private boolean carWarned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_time_act_buy);
        initTopBar();
        findViews();

    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes the detail, plates and coupons after returning from
        // the add-vehicle or coupon screens, and handleData resets the month to its minimum each
        // time.
        super.onResume();
        loadDetail();
    }

    private void initTopBar() {
        // The left header button closes the screen; the right one does nothing.
        BaseHeader header = (BaseHeader) findViewById(R.id.headerContainer);
       header.setMiddleLabel("订单详情");
        header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }

            @Override
            public void onRightBtnClick() {
            }
        });
    }

    private void findViews(){
        tvParkName = (TextView) findViewById(R.id.tvParkName);
        tvShowAddress = (TextView) findViewById(R.id.tvShowAddress);
        tvParkAddress = (TextView) findViewById(R.id.tvParkAddress);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvFee = (TextView) findViewById(R.id.tvFee);
        tvExtraFee = (TextView) findViewById(R.id.tvExtraFee);
        tvMonth = (EditText) findViewById(R.id.tv_month);
        // Keyboard input is turned off, so the month only changes through handleData and the month
        // popup; clicks open the popup instead. Nor is it restored after a rotation, before detail
        // has arrived; the reload on resume sets it again.
        tvMonth.setInputType(InputType.TYPE_NULL);
        tvMonth.setSaveEnabled(false);
        tvDeadline = (TextView) findViewById(R.id.tv_deadline);
        tvBeginTime = (TextView) findViewById(R.id.tvBeginTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvAll = (TextView) findViewById(R.id.tvAll);
        tvCar = (TextView)findViewById(R.id.tvCar);
        tvCoupon = (TextView)findViewById(R.id.tvCoupon);
        btnPay = (Button)findViewById(R.id.btnPay);

        tvShowAddress.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        tvCar.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        tvCoupon.setOnClickListener(this);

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
                month = Integer.parseInt(item);
                tvEndTime.setText(Timehelper.getTargetDateTime(detail.getNow(), month));

                computation();//计算金额
            }
        });

        // setCompoundDrawables uses the drawable's bounds as they are, so they must be set here
        // before enableCoupon shows the arrow.
        go_to = ContextCompat.getDrawable(this, R.drawable.user_goto);
        go_to.setBounds(0, 0, go_to.getMinimumWidth(), go_to.getMinimumHeight());
        // The coupon row starts disabled and is enabled only when a non-empty coupon list arrives.
        enableCoupon(false);
    }

    private void loadDetail() {

        // The "info" extra must be present; its sale id keys the detail request.
        MonthTimeForSale.MonthlyTimeInfo item = getIntent().getParcelableExtra("info");

        NA_GetMonthlyTimeDetailApi api = new NA_GetMonthlyTimeDetailApi(handler,
                getApplication());
        // The detail reply comes back to the handler as message 1.
        api.get(item.getSaleid());
        // Shows the name from the extra until the detail reply replaces it.
        tvParkName.setText(item.getParkname());
    }

    private void handleData(MonthlyTimeDetailInfo detail){

        // This must come before tvMonth.setText below, because the text watcher calls
        // detail.getNow() and computation reads the monthly fee.
        this.detail = detail;

        tvParkName.setText(detail.getParkname());
        tvParkAddress.setText(detail.getParkaddr());
        tvTime.setText(detail.getDesc());

        // A latitude or longitude of "0" hides the map link; onClick parses both as doubles only
        // when that link is tapped.
        if(detail.getLat().equals("0") || detail.getLng().equals("0")){
            tvShowAddress.setVisibility(View.GONE);
        }else{
            tvShowAddress.setVisibility(View.VISIBLE);
        }
        tvExtraFee.setText(detail.getOvertimefee());
        tvFee.setText(String.format("%s元/月",detail.getMonthfee()));
        // The start is the current time plus zero months.
        tvBeginTime.setText(Timehelper.getTargetDateTime(detail.getNow(),0));
        tvDeadline.setVisibility(View.VISIBLE);
        String deadline = Timehelper.getParseDate(detail.getDeadline());
        tvDeadline.setText(String.format("活动截止到%s", deadline));

        //获取车牌
        NA_GetCarnosApi carnosApi = new NA_GetCarnosApi(handler,
                getApplication(), GET_CAR);
        // Plates arrive as a GET_CAR message.
        carnosApi.getOwner();
        //可用优惠券
        new NA_GetCouponsCanPayApi(handler, getApplication()).get(GET_COUPON, detail.getParkcode(), "", 5);

        // With months on offer, writing the minimum into tvMonth fires the watcher. For example, a
        // minimum of 1 sets month to 1, sets the end date to now plus 1 month, and computes the
        // totals.
        if(detail.getMaxnum() > 0){
            adapter = new Monthly_TimeSortAdapter(this,detail.getMaxnum(),detail.getMinnum());
            tvMonth.setText(""+detail.getMinnum());

            btnPay.setEnabled(true);
            btnPay.setBackgroundResource(R.drawable.bg_button);
        }else{
            // Month 0 gives a zero total and disables pay; the adapter is not created here, so on
            // a first load the month popup will not open.
            tvMonth.setText("0");
            btnPay.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Blocks every action until a detail with a sale id has been loaded.
        if(detail==null|| TextUtils.isEmpty(detail.getSaleid())){
            ToastUtils.showWithShortTime("停车场不存在",this);
            return;
        }
        switch (v.getId()) {
            case R.id.btnPay:
                // A plate is required before the notice dialog; agreeing in that dialog reaches
                // pay through onAgree.
                if (TextUtils.isEmpty(tvCar.getText().toString())) {
                    ToastUtils.showWithShortTime("请选择车辆", this);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("parkname", tvParkName.getText().toString());
                    bundle.putString("parkaddr", tvParkAddress.getText().toString());
                    bundle.putString("monthfee", tvFee.getText().toString());
                    bundle.putString("desc", tvTime.getText().toString());
                    bundle.putString("overfee", tvExtraFee.getText().toString());

                    Monthly_TimeNoticeDialog rentNoticeDialog = Monthly_TimeNoticeDialog.newInstance(bundle);
                    rentNoticeDialog.show(getFragmentManager(), "notice");
                }
                break;
            case R.id.tv_month:
                showMonthPopupWindow(v);
                break;
            case R.id.tvCoupon:
                Intent intent = new Intent(this, Pay_SelectCouponActivity.class);
                // The coupon list goes as JSON and the current choice as a parcelable; the result
                // returns through onActivityResult under GET_COUPON.
                intent.putExtra("couponList", new Gson().toJson(couponInfos));
                intent.putExtra("couponInfo", couponInfo);
                startActivityForResult(intent, GET_COUPON);
                break;
            case R.id.tvShowAddress:
                Bundle bundle = new Bundle();
                bundle.putString("name", detail.getParkname());
                bundle.putDouble("lat", Double.parseDouble(detail.getLat()));
                bundle.putDouble("lng", Double.parseDouble(detail.getLng()));

                RedirectUtil.redirect(this, Park_AddressActivity.class, bundle);
                break;
            case R.id.tvCar:
                // carList is created with the activity and only cleared and refilled, so an empty
                // list is the usual case here; it sends the user to add a vehicle.
                if (carList == null || carList.size() == 0) {
                    showCarWarn();
                } else {
                    // The dialog gets the plates, the sale id and the current plate; setCar writes
                    // a chosen plate into tvCar.
                    Monthly_TimeSelectCarDialog dialog = Monthly_TimeSelectCarDialog.newInstance(carList,detail.getSaleid(),tvCar.getText().toString());
                    dialog.show(getSupportFragmentManager(), "car");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Overriding dispatchMessage handles every message here directly. The handler uses the looper
     * of the thread that builds the activity, so view updates run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case GET_COUPON:
                    couponInfos = (ArrayList<CouponInfo>) msg.obj;

                    // A null or empty coupon list turns the coupon row off and clears the
                    // selection.
                    enableCoupon(couponInfos != null && couponInfos.size() > 0);
                    break;
                case 1:
                    MonthlyTimeDetailInfo detail = (MonthlyTimeDetailInfo) msg.obj;
                    handleData(detail);
                    break;
                case GET_CAR:
                    carList.clear();
                    List<String> list = (List<String>) msg.obj;
                    carList.addAll(list);
                    // With no registered vehicles, the user is sent to add one, once, so coming
                    // back without adding one does not send them there again.
                    if ((carList == null || carList.size() == 0) && !carWarned) {
                        carWarned = true;
                        showCarWarn();
                    }
                    break;
                case Constants.GET_ERROR:
                    // Error replies carry their message text in obj, which is shown as a toast.
                    ToastUtils.showWithShortTime(msg.obj.toString(), MonthlyTime_BuyActivity.this);
                    break;
            }
        }
    };

    /**
     * Runs only after the notice dialog is accepted, so detail is loaded and computation has
     * already formatted both amounts.
     */
    public void pay() {
        PayForMonthlyTimeModel model = new PayForMonthlyTimeModel();
        model.parkcode = detail.getParkcode();

        String total = tvMoney.getText().toString();
        // Both amounts start with the "¥" that computation writes. For example, a fee of 300 for 2
        // months gives "¥600", so totalmoney is "600"; a 50 coupon makes tvAll "¥550", so
        // ordermoney is "550".
        total = total.substring(1);//去掉"¥"符号
        model.totalmoney = total;
        String money = tvAll.getText().toString();
        money = money.substring(1);
        model.ordermoney = money;
        model.tilldate = tvEndTime.getText().toString();
        model.carno = tvCar.getText().toString();
        // Sent as text, the same count used for the end date and totals.
        model.renewalmonths = ""+month;
        String desc = String.format("于%s在%s购买时段月租", Timehelper.GetDateTime(),detail.getParkname());
        model.orderdesc = desc;
        model.saleid = detail.getSaleid();
        model.paysupports = detail.getPaysupports();
        if(couponInfo != null){
            model.couponId = couponInfo.getCouponid();
        }

        Intent intent = new Intent();
        intent.setClass(this, Pay_PayWayActivity.class);
        intent.putExtra("type", Constants.TYPE_PAYFORMONTHTIME);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("obj", model);
        intent.putExtras(mBundle);
        startActivity(intent);
        // Finishing after the hand-off keeps this screen out of the back stack.
        finish();
    }

    /**
     * The redirect passes no extra data to the add-vehicle screen.
     */
    private void showCarWarn(){
       RedirectUtil.redirectToUser_AddVehicleActivity(this,null);
    }


    public void setCar(String carno){
        tvCar.setText(carno);
    }


    private void showMonthPopupWindow(final View view){
        // The popup is built once, with the adapter present at that time, and reused on later
        // taps.
        if (monthPop == null ) {
            if (adapter == null) {
                return;
            }
            View content = LayoutInflater.from(this).inflate(
                    R.layout.popwin_rent_month, null);
            ListView listView = (ListView) content.findViewById(R.id.listView);
            if(adapter != null){
                listView.setAdapter(adapter);
            }else{
                return;
            }
            adapter.setSelectListener(new Monthly_TimeSortAdapter.OnItemSelectListener() {
                @Override
                public void onSelect(String item) {
                    // setText on the month field fires the text watcher, which recomputes the end
                    // date and totals.
                    monthPop.dismiss();

                    ((EditText) view).setText(item);
                }
            });

            monthPop = new PopupWindow(content, ToolsUtils.dp2px(this, 60),
                    LayoutParams.WRAP_CONTENT, true);
            // A background lets the focusable popup close on a touch outside it on older platform
            // versions.
            monthPop.setBackgroundDrawable(new BitmapDrawable());
        }

        monthPop.showAsDropDown(view);

    }

    @Override
    public void onAgree() {
        pay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a confirmed coupon choice is handled; a choice with the same coupon id as the
            // current one skips relabeling and recomputing.
            if(resultCode == RESULT_OK){
                if (requestCode == GET_COUPON) {
                    CouponInfo couponInfo = data.getParcelableExtra("couponInfo");
                    if (this.couponInfo == null || !couponInfo.getCouponid().equals(this.couponInfo.getCouponid())) {
                        setCoupon(couponInfo);
                    }
                }
            }
    }

    /**
     * When enabled, the previous choice survives only if the new list still contains it, then
     * setCoupon relabels the row and recomputes the totals.
     */
    private void enableCoupon(boolean enabled){
        if(enabled){
            tvCoupon.setText("请选择优惠券");
            tvCoupon.setClickable(true);
            tvCoupon.setCompoundDrawables(null, null, go_to, null);
            if (!couponInfos.contains(couponInfo)) {
                couponInfo = null;
            }
            setCoupon(couponInfo);
        }else{
            couponInfo = null;
            tvCoupon.setText("暂无可用优惠券");
            tvCoupon.setClickable(false);
            tvCoupon.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * A null coupon, or one with an empty id, shows the prompt label instead of an amount.
     */
    private void setCoupon(CouponInfo couponInfo){
        this.couponInfo = couponInfo;
        if (couponInfo == null || TextUtils.isEmpty(couponInfo.getCouponid())) {
            tvCoupon.setText("请选择优惠券");
        } else {
            tvCoupon.setText(String.format("优惠%s元", couponInfo.getCouponmoney()));
        }
        computation();
    }

    private void computation(){
        // The pre-coupon total is the monthly fee times the months, shown in tvMoney. Example: a
        // fee of 200 for 3 months gives ¥600.
        int total = detail.getMonthfee()*month;
        tvMoney.setText(String.format("¥%s",total));

        if(couponInfo != null){
            total -= couponInfo.getCouponmoney();
        }
        // A coupon worth more than the total would give a negative amount, so it is clamped.
        // Example: 100 minus a 150 coupon shows ¥0.
        if(total < 0){
            total = 0;
        }
         tvAll.setText(String.format("¥%s",total));
    }

}

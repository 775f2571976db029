/*
 * Shows the details of one monthly-parking record passed in under the "monthInfo" extra, and lets
 * the user change authorized vehicles or renew. onCreate sets up the header and views, then
 * initData fills the fields and starts an asynchronous park POI lookup. That reply, the
 * vehicle-binding check started by the change button and the fee lookup started by the pay button
 * all come back through the shared handler, which closes any progress dialog and acts on msg.what.
 * A vehicle change goes through Monthly_AuthorizationActivity and returns an updated record in
 * onActivityResult. Renewals open Monthly_RenewActivity, either directly or after the fee lookup,
 * depending on monthlysort.
 */
package com.wellevex.ui.activity.monthly;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_GetMoneyForMonthlyFeeApi;
import com.wellevex.api.NA_GetPoiApi;
import com.wellevex.api.NA_IsMonthlyCarBindMobileApi;
import com.wellevex.common.Constants;
import com.wellevex.model.MonthFeeInfo;
import com.wellevex.model.MonthlyCarInfo;
import com.wellevex.model.ParkPoiInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.activity.Park_AddressActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.view.BaseHeader;

import java.util.HashMap;

public class Monthly_DetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Message codes tested by the handler's switch, so each must differ from the other codes it
     * tests; OPT_VEHICLE is instead the request code for the authorization screen, matched in
     * onActivityResult.
     */
    private static final int GET_IS_CAR_MOBILE = 3;
    private static final int GET_PARK_POI = 2;
    private static final int OPT_VEHICLE = 1; // 车辆

    /**
     * What code for the fee lookup reply; it is final with a constant initializer, so it can serve
     * as a case label in the handler.
     */
    private final int REQUEST_CODE_GetMoneyForMonthlyFee = 4;

    private TextView tvParkName, tvShowAddress, tvParkAddress, tvVehicleNo,
            tvLotNo, tvTime, tvFee, tvExtraFee, tvValidTime;
    private Button btnPay;
    private LinearLayout layoutLot, layoutOvertimeFee, layoutMonthFee;
    /**
     * Record being shown; it is read from the intent in initData and replaced when the
     * authorization screen returns one, so later clicks use the newest copy.
     */
    private MonthlyCarInfo info;
    /**
     * Stays null until the POI reply arrives; the address click does nothing before then.
     */
    private ParkPoiInfo poiInfo;
    /**
     * Both APIs are created on first use and reused for later clicks.
     */
    private NA_IsMonthlyCarBindMobileApi isMonthlyCarBindMobileApi;
    private NA_GetMoneyForMonthlyFeeApi getMoneyForMonthlyFeeApi;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Dismissed before any case runs, so the progress dialog opened by onClick or
            // getMoneyForMonthly closes on success and on error alike.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            super.dispatchMessage(msg);
            switch (msg.what) {
            case Constants.GET_ERROR:
                DialogUtils.showConfirmDialog(Monthly_DetailActivity.this,
                        msg.obj.toString());
                break;
            case GET_PARK_POI:
                poiInfo = (ParkPoiInfo) msg.obj;
                tvParkAddress.setText(poiInfo.getParkadr());
                // The map link is hidden only when both coordinates are exactly 0: lat 0 with lng
                // 0 gives GONE, while lat 0 with lng 114 still shows it.
                tvShowAddress.setVisibility(poiInfo.getLat() == 0
                        && poiInfo.getLng() == 0 ? View.GONE : View.VISIBLE);
                tvParkAddress.setVisibility(View.VISIBLE);
                break;
            case GET_IS_CAR_MOBILE:
                // An arg1 of 0 opens the authorization screen; any other value shows a notice
                // instead and opens nothing.
                switch (msg.arg1) {
                case 0:
                    Intent intent = new Intent(Monthly_DetailActivity.this,
                            Monthly_AuthorizationActivity.class);
                    intent.putExtra("info", info);
                    // Started for a result so that onActivityResult can take the edited record
                    // back.
                    startActivityForResult(intent, OPT_VEHICLE);
                    break;
                default:
                    DialogUtils.showConfirmDialog(Monthly_DetailActivity.this,
                            "你的手机号和物业登记不一致，不能授权其他车牌，请到物业修改信息！",
                            "知道啦", null, false);
                    break;
                }
                break;
                case REQUEST_CODE_GetMoneyForMonthlyFee:
                    // Reply to the fee lookup made for sort 0; the renewal screen receives the fee
                    // under monthFeeInfo and the record under carInfo, with monthSort 0.
                    MonthFeeInfo monthFeeInfo = (MonthFeeInfo) msg.obj;
                    Intent intent = new Intent(Monthly_DetailActivity.this,Monthly_RenewActivity.class);
                    intent.putExtra("monthSort", 0);
                    intent.putExtra("monthFeeInfo", monthFeeInfo);
                    intent.putExtra("carInfo", info);
                    startActivity(intent);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_act_detail);
        initTopBar();
        findViews();
        initData();
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("月租详情");
        baseHeader.setRightBtnImageView(R.drawable.monthly_help);
        baseHeader
                .setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

                    @Override
                    public void onRightBtnClick() {
                        startActivity(new Intent(Monthly_DetailActivity.this,
                                Monthly_DetailRuleActivity.class));
                    }

                    @Override
                    public void onLeftBtnClick() {
                        finish();
                    }
                });
    }

    private void findViews() {
        tvParkName = (TextView) findViewById(R.id.tvParkName);
        tvShowAddress = (TextView) findViewById(R.id.tvShowAddress);
        tvParkAddress = (TextView) findViewById(R.id.tvParkAddress);
        tvVehicleNo = (TextView) findViewById(R.id.tvVehicleNo);
        tvLotNo = (TextView) findViewById(R.id.tvLotNo);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvFee = (TextView) findViewById(R.id.tvFee);
        tvExtraFee = (TextView) findViewById(R.id.tvExtraFee);
        tvValidTime = (TextView) findViewById(R.id.tvValidTime);
        Button btnChange = (Button) findViewById(R.id.btnChange);
        btnPay = (Button) findViewById(R.id.btnPay);
        layoutLot = (LinearLayout) findViewById(R.id.layoutLot);
        layoutOvertimeFee = (LinearLayout) findViewById(R.id.layoutOvertimeFee);
        layoutMonthFee = (LinearLayout) findViewById(R.id.layoutMonthFee);

        tvShowAddress.setOnClickListener(this);
        btnChange.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    private void initData() {
        // The caller must supply this extra, because every later step dereferences info.
        info = getIntent().getParcelableExtra("monthInfo");
        NA_GetPoiApi api = new NA_GetPoiApi(handler, getApplication());
        // Asynchronous; the address fields are filled later in the GET_PARK_POI branch.
        api.get(GET_PARK_POI, info.getParkcode());

        // Only sort 0 shows a lot number, falling back to a fixed label when the description is
        // empty.
        if (info.getMonthlysort() == 0) {
            String lotNo = TextUtils.isEmpty(info.getSpacedesc()) ? "无固定车位"
                    : info.getSpacedesc();
            // One trailing comma is trimmed, e.g. "A12,B3," becomes "A12,B3".
            if (lotNo.endsWith(","))
                lotNo = lotNo.substring(0, lotNo.length() - 1);
            tvLotNo.setText(lotNo);
        }
        // Sorts above 2 show the time description and fee rows, hide the lot row, and show the pay
        // button only when canrenew is 1; sorts 1 and 2 keep the layout defaults.
        if (info.getMonthlysort() > 2) {
            tvTime.setText(info.getMonthlytimedesc());
            layoutLot.setVisibility(View.GONE);
            btnPay.setVisibility(info.getCanrenew() == 1 ? View.VISIBLE
                    : View.GONE);
            layoutOvertimeFee.setVisibility(View.VISIBLE);
            layoutMonthFee.setVisibility(View.VISIBLE);
        }

        tvParkName.setText(info.getParkname());
        tvValidTime.setText(info.getTilldate());
        tvVehicleNo.setText(getVehicleList());
        // The fee text is whatever getMonthfee returns, followed by the per-month unit.
        tvFee.setText(String.format("%s元/月", info.getMonthfee()));
        tvExtraFee.setText(info.getOvertimefee());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnChange:
            // Reused across clicks; the dialog is assigned before the query so that the handler
            // can close it when the reply arrives.
            if (isMonthlyCarBindMobileApi == null) {
                isMonthlyCarBindMobileApi = new NA_IsMonthlyCarBindMobileApi(
                        handler, getApplication());
            }
            dialog = DialogUtils.getCustomDialog("查询中", this);
            isMonthlyCarBindMobileApi.query(info.getCarno(),
                    info.getParkcode(), GET_IS_CAR_MOBILE);
            break;
        case R.id.tvShowAddress:
            // Ignored until the POI has loaded; the map screen gets the shown park name and the
            // coordinates.
            if (poiInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putString("name", tvParkName.getText().toString());
                bundle.putDouble("lat", poiInfo.getLat());
                bundle.putDouble("lng", poiInfo.getLng());
                RedirectUtil.redirect(this, Park_AddressActivity.class, bundle);
            }
            break;
        case R.id.btnPay:
            // States 1, 2 and 3 each show a notice and stop; any other state goes on to renew.
            if (info.getState() == 1) {
                DialogUtils.showConfirmDialog(Monthly_DetailActivity.this,
                        "停车场已停止合作关系，建议联系物业咨询");
            } else if (info.getState() == 2) {
                DialogUtils.showConfirmDialog(Monthly_DetailActivity.this,
                        "停车场已离线，暂时无法续费，请稍后再试");
            } else if (info.getState() == 3) {
                DialogUtils.showConfirmDialog(Monthly_DetailActivity.this,
                        "停车场暂未开通月租续费功能，建议联系物业开通");
            } else {
				// Sort 0 needs the fee fetched first, and the renewal screen is then opened from
				// the handler; other sorts open it at once with monthSort 1 and the record under
				// monthInfo.
				if (info.getMonthlysort() == 0) {
                    getMoneyForMonthly(info);
                } else {
                    Intent intent = new Intent(Monthly_DetailActivity.this,
                            Monthly_RenewActivity.class);
                    intent.putExtra("monthSort", 1);
                    intent.putExtra("monthInfo", info);
                    startActivity(intent);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 根据所选车辆查询相应月租信息
     */
    private void getMoneyForMonthly(MonthlyCarInfo monthlyCarInfo) {
        // Builds the fee query from the record's park code, car number and till date; the reply
        // comes back with what REQUEST_CODE_GetMoneyForMonthlyFee.
        if (getMoneyForMonthlyFeeApi == null)
            getMoneyForMonthlyFeeApi = new NA_GetMoneyForMonthlyFeeApi(
                    handler, getApplication());

        dialog = DialogUtils.getCustomDialog("加载数据中……", this);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("parkcode", monthlyCarInfo.getParkcode());
        params.put("carno", monthlyCarInfo.getCarno());
        params.put("tilldate", monthlyCarInfo.getTilldate());
        // Fixed values are sent on every request: 1 for renewalmonths and 0 for renewalmonthsvip.
        params.put("renewalmonths", 1);
        params.put("renewalmonthsvip", 0);

        getMoneyForMonthlyFeeApi.get(params, REQUEST_CODE_GetMoneyForMonthlyFee);

    }

    /**
     * Joins the main car number and the app-created numbers with "、", skipping a number that
     * already occurs in the text built so far (a substring test), then drops the final separator.
     * For example, carno A1 with [A1, B2] gives "A1、", then "A1、B2、", and returns "A1、B2".
     * getCreatedbyapp must not be null, or the loop throws.
     */
    private String getVehicleList() {
        StringBuilder sb = new StringBuilder();
        sb.append(info.getCarno()).append("、");
        for (String no : info.getCreatedbyapp()) {
            if (!sb.toString().contains(no))
                sb.append(no).append("、");
        }
        return sb.substring(0, sb.length() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the authorization screen with data replaces the record;
        // any other result leaves the current record and its vehicle list as they are.
        if (resultCode == RESULT_OK && requestCode == OPT_VEHICLE && data != null) {
            info = data.getParcelableExtra("info");
            tvVehicleNo.setText(getVehicleList());
        }
    }

}

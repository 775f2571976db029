/*
 * Lists the user's monthly-rent cars and sends each pay tap to the right renewal flow. onResume
 * calls loadData, which asks NA_GetMonthlyCarsApi for the cars. Replies come back on the shared
 * handler, which first closes whichever progress dialog the last request put in the dialog field
 * and then switches on msg.what. A car-list reply refills carInfos in place and switches between
 * the list and the empty layout. A fee reply opens Monthly_RenewActivity with the car remembered
 * from the last pay tap, and an error reply stops the pull-refresh spinner and shows the message
 * in a dialog.
 */
package com.wellevex.ui.activity.monthly;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_GetMoneyForMonthlyFeeApi;
import com.wellevex.api.NA_GetMonthlyCarsApi;
import com.wellevex.common.Constants;
import com.wellevex.model.MonthFeeInfo;
import com.wellevex.model.MonthlyCarInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.adapter.Monthly_CarAdapter;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;
import com.wellevex.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 月租缴费主界面
 *
 */
public class Monthly_MainActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * The two request codes also serve as msg.what values in the handler switch, so they must stay
     * distinct from each other and from Constants.GET_ERROR.
     */
    private final int REQUEST_CODE_GetMoneyForMonthlyFee = 3;
    private static final int GET_MONTHLY_CAR = 2;

    private BaseHeader baseHeader;
    private CustomProgressDialog dialog;
    private TextView tvLoadError;
    private NA_GetMonthlyCarsApi getMonthlyCarsApi;
    private NA_GetMoneyForMonthlyFeeApi getMoneyForMonthlyFeeApi;
    private XListView listView;
    private Monthly_CarAdapter carAdapter;
    private ArrayList<MonthlyCarInfo> carInfos;
    /**
     * Car whose pay button was tapped last; onPay sets it, and it is read when the fee reply
     * arrives, because that reply carries only the fee data.
     */
    private MonthlyCarInfo carInfo;
    private LinearLayout layoutEmpty;

    /**
     * Overrides dispatchMessage itself, so every message sent here, posted runnables included, is
     * handled only by this switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
            case GET_MONTHLY_CAR:
                tvLoadError.setVisibility(View.GONE);
                onGetMonthlyCar(msg);
                break;
            case REQUEST_CODE_GetMoneyForMonthlyFee:
                MonthFeeInfo monthFeeInfo = (MonthFeeInfo) msg.obj;
                Intent intent = new Intent(Monthly_MainActivity.this, Monthly_RenewActivity.class);
                // monthSort 0 tells Monthly_RenewActivity to read monthFeeInfo and pick the
                // regular or VIP renewal fragment.
                intent.putExtra("monthSort", 0);
                intent.putExtra("monthFeeInfo", monthFeeInfo);
                if (carInfo != null) {
                    intent.putExtra("carInfo", carInfo);
                }
                startActivity(intent);
                break;
            case Constants.GET_ERROR:
                listView.stopRefresh();
                DialogUtils.showConfirmDialog(Monthly_MainActivity.this, msg.obj.toString());
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_act_main);

        initTopBar();
        findViews();
        zhuge("月租续费", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void initTopBar() {
        baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("月租服务");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                // Settings open only while at least one car is listed; onGetMonthlyCar does not
                // remove the header icon when the list empties, so this check covers that case.
                if (carInfos == null || carInfos.size() <= 0) {
                    return;
                }
                RedirectUtil.redirectToMonthly_SettingActivity(Monthly_MainActivity.this);
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
    }

    private void findViews() {
        tvLoadError = (TextView) findViewById(R.id.tv_load_error);
        listView = (XListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.hideFooter();
        listView.setXListViewListener(this);
        View view = View.inflate(this, R.layout.stick_header_monthly, null);
        listView.addHeaderView(view);
        // carInfos is the same list object the adapter holds, so onGetMonthlyCar must change it in
        // place rather than reassign it.
        carInfos = new ArrayList<MonthlyCarInfo>();
        carAdapter = new Monthly_CarAdapter(this, carInfos);
        carAdapter.setOnMonthRenewListener(new Monthly_CarAdapter.OnMonthRenewListener() {

            @Override
            public void onPay(MonthlyCarInfo carInfo) {
                Monthly_MainActivity.this.carInfo = carInfo;
                // Checks run in order. monthlysort 2 goes to the QR code screen whatever the
                // state, and states 1, 2 and 3 only show a notice. Otherwise monthlysort 0 first
                // fetches the fee, and any other sort opens the renew screen directly with
                // monthSort 1. For example, sort 0 with state 0 calls getMoneyForMonthly.
                if (2 == (carInfo.getMonthlysort())) {
                    RedirectUtil.redirectToQRcodeActivity(Monthly_MainActivity.this);
                } else if (carInfo.getState() == 1) {
                    DialogUtils.showConfirmDialog(Monthly_MainActivity.this, "停车场已停止合作关系，建议联系物业咨询");
                } else if (carInfo.getState() == 2) {
                    DialogUtils.showConfirmDialog(Monthly_MainActivity.this, "停车场已离线，暂时无法续费，请稍后再试");
                } else if (carInfo.getState() == 3) {
                    DialogUtils.showConfirmDialog(Monthly_MainActivity.this, "停车场暂未开通月租续费功能，建议联系物业开通");
                } else {
                    if (carInfo.getMonthlysort() == 0) {
                        getMoneyForMonthly(carInfo);
                    } else {
                        Intent intent = new Intent(Monthly_MainActivity.this, Monthly_RenewActivity.class);
                        intent.putExtra("monthSort", 1);
                        intent.putExtra("monthInfo", carInfo);
                        startActivity(intent);
                    }
                }
            }
        });
        listView.setAdapter(carAdapter);

        layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
        TextView tvPay = (TextView) findViewById(R.id.tv_pay);
        TextView tvRent = (TextView) findViewById(R.id.tv_rent);
        tvPay.setOnClickListener(this);
        tvRent.setOnClickListener(this);
    }

    private void loadData() {
        if (getMonthlyCarsApi == null) {
            getMonthlyCarsApi = new NA_GetMonthlyCarsApi(handler, getApplication());
        }
        // Each load puts a new dialog in the field; the handler closes it when the reply or error
        // comes back.
        dialog = new CustomProgressDialog(this, "加载中");
        getMonthlyCarsApi.get(GET_MONTHLY_CAR);
    }

    private void onGetMonthlyCar(Message msg) {
        listView.stopRefresh();
        // Expects msg.obj to be a non-null list of MonthlyCarInfo.
        ArrayList<MonthlyCarInfo> mCarInfos = (ArrayList<MonthlyCarInfo>) msg.obj;
        carInfos.clear();
        carInfos.addAll(mCarInfos);
        carAdapter.notifyDataSetChanged();
        layoutEmpty.setVisibility(carInfos.size() == 0 ? View.VISIBLE : View.GONE);
        // A non-empty list shows the list and the header settings icon. An empty one hides the
        // list and shows the empty layout with its pay and rent links.
        if(carInfos.size()>0){
        	layoutEmpty.setVisibility(View.GONE);
        	 listView.setVisibility(View.VISIBLE);
        	 baseHeader.setRightBtnImageView(R.drawable.header_setting);
        }else{
        	layoutEmpty.setVisibility(View.VISIBLE);
       	 	listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(XListView xListView) {
        loadData();
    }

    @Override
    public void onLoadMore(XListView xListView) {
    }

    private void getMoneyForMonthly(MonthlyCarInfo monthInfo) {
        if (getMoneyForMonthlyFeeApi == null) {
            getMoneyForMonthlyFeeApi = new NA_GetMoneyForMonthlyFeeApi(handler, getApplication());
        }
        dialog = DialogUtils.getCustomDialog("加载数据中……", this);

        // Both renewal counts are sent as 0; the reply's MonthFeeInfo goes on unchanged to
        // Monthly_RenewActivity.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("parkcode", monthInfo.getParkcode());
        params.put("carno", monthInfo.getCarno());
        params.put("tilldate", monthInfo.getTilldate());
        params.put("renewalmonths", 0);
        params.put("renewalmonthsvip", 0);
        getMoneyForMonthlyFeeApi.get(params, REQUEST_CODE_GetMoneyForMonthlyFee);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_pay:
            Monthly_GuideActivity.start(this);
            break;
        case R.id.tv_rent:
        	RedirectUtil.redirectToMonthRent_MainActivity(this);
            break;
        default:
            break;
        }
    }

}

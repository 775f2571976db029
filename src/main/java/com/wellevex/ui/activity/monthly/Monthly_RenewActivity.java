/*
 * Hosts one renewal fragment, chosen from the extras sent by the monthly main screen. monthSort 0
 * needs a monthFeeInfo extra. It adds Monthly_RenewFragment when isvippark is 0, or
 * Monthly_VipRenewFragment with the carInfo extra otherwise, both through the support fragment
 * manager. Any other monthSort adds Monthly_TimeRenewFragment, tagged monthTime, through the
 * platform fragment manager.
 */
package com.wellevex.ui.activity.monthly;

import android.app.Fragment;
import android.os.Bundle;

import com.wellevex.R;
import com.wellevex.model.MonthFeeInfo;
import com.wellevex.model.MonthlyCarInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.dialog.Monthly_TimeNoticeDialog;
import com.wellevex.ui.fragment.Monthly_RenewFragment;
import com.wellevex.ui.fragment.Monthly_TimeRenewFragment;
import com.wellevex.ui.fragment.Monthly_VipRenewFragment;
import com.wellevex.view.BaseHeader;

public class Monthly_RenewActivity extends BaseActivity implements Monthly_TimeNoticeDialog.OnAgreeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_act_renew);

        initTopBar();

        int monthSort = getIntent().getIntExtra("monthSort", 0);
        if (monthSort == 0) {
            MonthFeeInfo monthFeeInfo = getIntent().getParcelableExtra("monthFeeInfo");
            // Throws if monthFeeInfo is missing, because getParcelableExtra then returns null.
            if (monthFeeInfo.getIsvippark() == 0) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_container, Monthly_RenewFragment.newInstance(monthFeeInfo), "month").commit();
            } else {
                // The caller adds carInfo only when it has one, so this may be null.
                MonthlyCarInfo carInfo = getIntent().getParcelableExtra("carInfo");
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_container, Monthly_VipRenewFragment.newInstance(monthFeeInfo, carInfo), "month")
                        .commit();
            }
        } else {
            MonthlyCarInfo monthInfo = getIntent().getParcelableExtra("monthInfo");
            getFragmentManager().beginTransaction()
            .add(R.id.fl_container, Monthly_TimeRenewFragment.newInstance(monthInfo), "monthTime")
            .commit();

        }
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("订单详情");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
    }

    @Override
    public void onAgree() {
        // Looks up the time fragment in the platform fragment manager because that is where
        // onCreate added it. When a support-manager fragment is showing, the lookup finds nothing
        // and the agree is ignored.
        Fragment fragment = getFragmentManager().findFragmentByTag("monthTime");
        if (fragment != null && fragment instanceof Monthly_TimeRenewFragment) {
            ((Monthly_TimeRenewFragment) fragment).pay();
        }

    }
}

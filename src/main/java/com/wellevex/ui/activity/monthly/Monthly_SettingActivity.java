/*
 * Shows the monthly-fee expiry reminder setting and keeps a local copy of it in LocalStorage.
 * onCreate shows a loading dialog and requests the config list. The handler closes the dialog and,
 * on success, works out the reminder days and stores them before updating the label. onResume
 * fills the label from LocalStorage first, so the cached value shows until the reply arrives.
 * Tapping the label opens Monthly_SettingNotifyActivity with the stored days, using SETTING_TIME
 * as the request code.
 */
package com.wellevex.ui.activity.monthly;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.V3_GetConfigInfoApi;
import com.wellevex.common.Constants;
import com.wellevex.model.ConfigInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;

import java.util.List;

public class Monthly_SettingActivity extends BaseActivity {

    /**
     * Used both as the handler's success code for the config reply and as the request code for the
     * notify screen.
     */
    private static final int SETTING_TIME = 1;
    private CustomProgressDialog dialog = null;
    private TextView tvNotify;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dismiss();
            switch (msg.what) {
            case SETTING_TIME:
                onGetConfigInfoSuccess(msg);
                break;
            case Constants.GET_ERROR:
                ToastUtils.showWithShortTime(msg.obj.toString(), Monthly_SettingActivity.this);
                break;
            default:
                break;
            }
        }

    };

    @SuppressWarnings("unchecked")
    private void onGetConfigInfoSuccess(Message msg) {
        List<ConfigInfo> configInfos = (List<ConfigInfo>) msg.obj;
        if (configInfos == null || configInfos.size() == 0) {
            return;
        }
        ConfigInfo configTime = ToolsUtils.getConfigInfoByClassName(configInfos, "MonthlyFee", "DaysForMonthlyFeeNotify");
        ConfigInfo configInfo = ToolsUtils.getConfigInfoByClassName(configInfos, "Notification", "MonthlyFeeNotify");
        // Yields -1 (off) unless both config entries exist and the day value is non-empty.
        // Otherwise the value must be integer text, or parseInt throws. For example, "3" stores 3
        // and the label reads 提前3天提醒.
        int time = configInfo == null || configTime == null || TextUtils.isEmpty(configTime.getValue()) ? -1 : Integer.parseInt(configTime.getValue());
        LocalStorage.setMonthlyNotify(this, time);
        // A missing switch entry sets the off label directly; otherwise the label is rebuilt from
        // the value just stored.
        if (configInfo == null) {
            tvNotify.setText("关闭");
        } else {
            tvNotify.setText(getTime());
        }
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_act_setting);
        initTopBar();

        findViews();
        getConfigInfo();
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("到期提醒");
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
    protected void onResume() {
        super.onResume();
        tvNotify.setText(getTime());
    }

    private void findViews() {
        tvNotify = (TextView) findViewById(R.id.tvNotify);
        tvNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Monthly_SettingActivity.this, Monthly_SettingNotifyActivity.class);
                // Passes -1 when reminders are off; the notify screen uses it to preselect the
                // close option or a list row.
                intent.putExtra("time", LocalStorage.monthlyNotify(Monthly_SettingActivity.this));
                startActivityForResult(intent, SETTING_TIME);
            }
        });
    }

    private void getConfigInfo() {
        dialog = DialogUtils.getCustomDialog("加载中……", this);
        new V3_GetConfigInfoApi(handler, getApplication()).getData();
    }

    private String getTime() {
        int time = LocalStorage.monthlyNotify(this);
        // -1 maps to the off text, 7 to the one-week text, and any other count n to a text naming
        // n days.
        return time == -1 ? "关闭" : (time == 7 ? "提前一周提醒" : "提前" + time + "天提醒");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == SETTING_TIME) {
            // Shows the content text returned by the notify screen; onResume runs after this and
            // resets the label from LocalStorage.
            tvNotify.setText(data.getStringExtra("content"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so the handler does not touch views after destroy, and closes the
        // loading dialog those replies would have closed.
        handler.removeCallbacksAndMessages(null);
        dismiss();
    }
}

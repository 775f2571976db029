/*
 * Lets the user turn monthly-fee expiry reminders off or pick a lead time, saving the choice on
 * the server and then in LocalStorage. Turning reminders off sends one switch update. Choosing a
 * row sends a switch-on update and a config update with the days. Each reply sets a flag on the
 * shared handler and calls update, which closes the screen only once the replies it needs have
 * arrived.
 */
package com.wellevex.ui.activity.monthly;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.wellevex.R;
import com.wellevex.api.NA_SetConfigInfoApi;
import com.wellevex.api.NA_SetSwitchInfoApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.adapter.MonthlyNotifyAdapter;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;

public class Monthly_SettingNotifyActivity extends BaseActivity implements MonthlyNotifyAdapter.OnNotifySelectListener {

    private static final int REQUEST_CODE_UPDATE = 2;
    private static final int REQUEST_CODE_UPDATE_TIME = 3;

    /**
     * Set when the switch update replies and when the config update replies. They are never reset,
     * so update reads them as everything received so far.
     */
    private boolean isSwitch;
    private boolean isUpdate;
    private ScrollView scrollView;
    private CustomProgressDialog dialog = null;
    private NA_SetConfigInfoApi setConfigInfoApi;
    private NA_SetSwitchInfoApi setSwitchInfoApi;
    private MonthlyNotifyAdapter adapter;
    private ImageView ivSelect;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismiss();
            switch (msg.what) {
            case REQUEST_CODE_UPDATE:
                isSwitch = true;
                update();
                break;
            case REQUEST_CODE_UPDATE_TIME:
                isUpdate = true;
                update();
                break;
            case Constants.GET_ERROR:
                ToastUtils.showWithShortTime(msg.obj.toString(), Monthly_SettingNotifyActivity.this);
                break;
            default:
                break;
            }
        }
    };

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_act_notifysetting);

        initTopBar();
        findViews();
    }

    private void findViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        RelativeLayout layoutClose = (RelativeLayout) findViewById(R.id.layoutClose);
        ListView listView = (ListView) findViewById(R.id.listView);
        ivSelect = (ImageView) findViewById(R.id.ivSelect);
        // -1 means off: the close checkmark shows and the adapter gets -2 as its start index. A
        // stored 3 gives index 2.
        int time = getIntent().getIntExtra("time", -1);
        ivSelect.setVisibility(time == -1 ? View.VISIBLE : View.GONE);
        adapter = new MonthlyNotifyAdapter(this, time - 1);
        adapter.setSelectListener(this);
        listView.setAdapter(adapter);

        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivSelect.setVisibility(View.VISIBLE);
                adapter.resetStatus();
                setSwitchInfo(1);
            }
        });

        // Posted so the scroll runs after the views are laid out, keeping the page at its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("到期提醒设置");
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

    /**
     * Validates first; on failure no request is sent and no dialog is shown. Closes any open
     * dialog before opening a new one, because onSelect sends two requests back to back and the
     * field holds only one.
     */
    private void setSwitchInfo(int switchInfo) {
        if (!validateAuth()) {
            return;
        }
        String type = "MonthlyFeeNotify";
        if (setSwitchInfoApi == null) {
            setSwitchInfoApi = new NA_SetSwitchInfoApi(handler, getApplication());
        }
        dismiss();
        dialog = DialogUtils.getCustomDialog("操作中……", this);
        setSwitchInfoApi.update(type, switchInfo, REQUEST_CODE_UPDATE);
    }

    private boolean validateAuth() {
        // True only with a network connection and a logged-in user; without login it also opens
        // the login screen.
        boolean isValid = false;
        App app = (App) getApplication();
        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            if (app.isLogin()) {
                isValid = true;
            } else {
                RedirectUtil.redirectToLoginActivity(this);
            }
        }

        return isValid;
    }

    private void setConfigInfo(String configValue) {
        if (!validateAuth()) {
            return;
        }
        if (setConfigInfoApi == null) {
            setConfigInfoApi = new NA_SetConfigInfoApi(handler, getApplication());
        }
        dismiss();
        dialog = DialogUtils.getCustomDialog("操作中……", this);
        setConfigInfoApi.setConfigInfo("MonthlyFee", "DaysForMonthlyFeeNotify", configValue, REQUEST_CODE_UPDATE_TIME);
    }

    private void update() {
        int time;
        // Off needs only the switch reply, with the close checkmark still visible. A lead time
        // needs both replies, and its day count comes from the adapter, not from the value sent.
        // Any other mix returns and waits for the next reply.
        if (ivSelect.getVisibility() == View.VISIBLE && isSwitch) {
            time = -1;
        } else if (isSwitch && isUpdate) {
            time = adapter.getSelectTime();
        } else {
            return;
        }
        ToastUtils.showWithShortTime("操作成功", this);
        LocalStorage.setMonthlyNotify(this, time);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so update cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
        dismiss();
    }

    @Override
    public void onSelect(int position) {
        ivSelect.setVisibility(View.GONE);
        setSwitchInfo(0);
        setConfigInfo(Integer.toString(position == 6 ? position + 1 : position));
    }

}

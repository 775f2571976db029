/*
 * Shows one switch that mirrors the VerifingCode configuration and sends changes to the server.
 * onCreate sets the switch off and then queries the config list. The GET_CONFIGS reply sets the
 * switch from whether the item exists, and only after that does sendOnChange let user toggles send
 * updates. A GET_ERROR reply after loading flips the switch back without sending another update.
 */
package com.wellevex.ui.activity.sys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;

import cn.thankall.switchbutton.SwitchButton;

import com.wellevex.R;
import com.wellevex.api.NA_SetSwitchInfoApi;
import com.wellevex.api.V3_GetConfigInfoApi;
import com.wellevex.common.Constants;
import com.wellevex.model.ConfigInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;

import java.util.List;

/**
 * 防盗身份设置：出场是否需要防盗验证码（配置项 VerifingCode）
 */
public class AntiTheft_IdentityActivity extends BaseActivity {

	/**
	 * Reply codes for the handler; its switch also needs them distinct from Constants.GET_ERROR.
	 */
	private static final int GET_CONFIGS = 4;
	private static final int UPDATE_SWITCH = 5;

	private SwitchButton switchVerify;
	/**
	 * 读取到配置前，程序设置开关不发送更新
	 */
	private boolean sendOnChange = false;
	private NA_SetSwitchInfoApi setSwitchInfoApi;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CONFIGS:
				List<ConfigInfo> configLists = (List<ConfigInfo>) msg.obj;
				// 有 Notification/VerifingCode 配置项即为开启
				ConfigInfo configInfo = ToolsUtils.getConfigInfoByClassName(configLists,
						Constants.CONFIG_CLASSNAME_NOTIFICATION, Constants.CONFIG_VERIFINGCODE);
				// Runs while sendOnChange is still false, so reflecting the server state does not
				// send an update.
				switchVerify.setChecked(configInfo != null);
				sendOnChange = true;
				break;
			case UPDATE_SWITCH:
				ToastUtils.showWithShortTime("操作成功", mContext);
				break;
			case Constants.GET_ERROR:
				ToastUtils.showWithShortTime(msg.obj.toString(), mContext);
				// 失败时开关回到原来的状态
				if (sendOnChange) {
					// The flag is cleared around the flip so the listener does not send the
					// reverted value. For example, the user turns the switch on, the update fails,
					// and the switch goes back to off with no second request.
					sendOnChange = false;
					switchVerify.setChecked(!switchVerify.isChecked());
					sendOnChange = true;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antitheft_act_identity);
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("防盗身份设置");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onLeftBtnClick() {
				finish();
			}

			@Override
			public void onRightBtnClick() {
			}
		});
		switchVerify = (SwitchButton) findViewById(R.id.switchVerify);
		// Set before the listener is attached, so this initial state never triggers it.
		switchVerify.setChecked(false);
		switchVerify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With no network a message is shown and no update is sent; the switch keeps its
				// new position.
				if (sendOnChange && NetWorkUtils.isNetWorkConnectedWithTips(AntiTheft_IdentityActivity.this)) {
					if (setSwitchInfoApi == null) {
						setSwitchInfoApi = new NA_SetSwitchInfoApi(handler, getApplication());
					}
					// 0 为开启（保留配置项），1 为关闭
					setSwitchInfoApi.update(Constants.CONFIG_VERIFINGCODE, isChecked ? 0 : 1, UPDATE_SWITCH);
				}
			}
		});
		// If offline at start, configs never load and sendOnChange stays false, so toggles on this
		// screen send nothing.
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			new V3_GetConfigInfoApi(handler, getApplication()).query(GET_CONFIGS);
		}
	}
}

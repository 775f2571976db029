/*
 * Lets the user turn entrance, exit and checkout notifications on or off with three switches
 * backed by server settings. onCreate builds the switches in the off state, then requests the
 * config list; the reply arrives in handler with what GET_CONFIGS and sets each switch. After
 * that, each user toggle sends its key with 1 or 0 through NA_SetSwitchInfoApi, whose reply comes
 * back to the same handler as REQUEST_CODE_UPDATE. configsLoaded keeps the switches from sending
 * updates until the loaded values have been applied.
 */
package com.wellevex.ui.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;

import cn.thankall.switchbutton.AuListener;
import cn.thankall.switchbutton.SwitchButton;

import com.wellevex.R;
import com.wellevex.api.NA_SetSwitchInfoApi;
import com.wellevex.api.V3_GetConfigInfoApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.ConfigInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;

import java.util.List;

public class Message_SettingActivity extends BaseActivity {

	/**
	 * 更新开关设置的请求码
	 */
	private final int REQUEST_CODE_UPDATE = 2;
	
	/**
	 * Stays false until the first config reply is applied; the change listeners send nothing while
	 * it is false.
	 */
	private boolean configsLoaded = false;

	private SwitchButton entranceNotifySwitch;
	private SwitchButton exitNotifySwitch;
	private SwitchButton checkoutNotifySwitch;

	private BaseHeader baseHeader;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_act_setting);
		this.context = this;
		initTopBar();
		findViews();
		getConfigInfos();
	}

	private V3_GetConfigInfoApi getConfigInfoApi;
	
	/**
	 * 获得消息设置参数
	 */
	private void getConfigInfos() {
		// Created on first use and reused; its results are posted to handler.
		if (getConfigInfoApi == null) {
			getConfigInfoApi = new V3_GetConfigInfoApi(handler,
					getApplication());
		}
		getConfigInfoApi.query(GET_CONFIGS);
	}

	/**
	 * 读取个人设置参数
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void onGetConfigInfosSuccess(Message msg) {
		List<ConfigInfo> configLists = (List<ConfigInfo>) msg.obj;

		// Looks up each entry under class "Notification" by the same key names that setSwitchInfo
		// later sends.
		ConfigInfo entranceNotifyConfigInfo = ToolsUtils.getConfigInfoByClassName(configLists, "Notification", "EntranceNotify");
		ConfigInfo exitNotifyConfigInfo = ToolsUtils.getConfigInfoByClassName(configLists, "Notification","ExitNotify");
		ConfigInfo checkoutNotifyConfigInfo = ToolsUtils.getConfigInfoByClassName(configLists, "Notification","CheckoutNotify");

		// A switch is on when no config entry is found for its key, e.g. no EntranceNotify entry
		// turns entranceNotifySwitch on.
		entranceNotifySwitch.setChecked(entranceNotifyConfigInfo == null);
		exitNotifySwitch.setChecked(exitNotifyConfigInfo == null);
		checkoutNotifySwitch.setChecked(checkoutNotifyConfigInfo == null);

		// Set only after the setChecked calls above, so the listeners they fire skip setSwitchInfo
		// and loading never writes values back to the server.
		configsLoaded = true;
	}

	private void findViews() {
		entranceNotifySwitch = (SwitchButton) findViewById(R.id.rg1);
		exitNotifySwitch = (SwitchButton) findViewById(R.id.rg2);
		checkoutNotifySwitch = (SwitchButton) findViewById(R.id.rg3);

		// The switches start off before any listener is attached, so this initial state triggers
		// no update.
		entranceNotifySwitch.setChecked(false);
		exitNotifySwitch.setChecked(false);
		checkoutNotifySwitch.setChecked(false);

		// The switch consults allow(), which returns true only when the network is connected and
		// the user is logged in.
		entranceNotifySwitch.setAuListener(new AuListener() {

			@Override
			public boolean allow() {
				return validateAuth();
			}
		});

		entranceNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (configsLoaded) {
					// Checked sends 1 and unchecked sends 0 under the key "EntranceNotify".
					setSwitchInfo("EntranceNotify", isChecked ? 1 : 0);
				}
			}
		});

		exitNotifySwitch.setAuListener(new AuListener() {

			@Override
			public boolean allow() {
				return validateAuth();
			}
		});

		exitNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (configsLoaded) {
					setSwitchInfo("ExitNotify", isChecked ? 1 : 0);
				}
			}
		});

		checkoutNotifySwitch.setAuListener(new AuListener() {

			@Override
			public boolean allow() {
				return validateAuth();
			}
		});

		checkoutNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (configsLoaded) {
					setSwitchInfo("CheckoutNotify", isChecked ? 1 : 0);
				}
			}
		});
	}

	/**
	 * Kept distinct from REQUEST_CODE_UPDATE (2) so handler can tell a config reply from an update
	 * reply.
	 */
	public static final int GET_CONFIGS = 4;

	private NA_SetSwitchInfoApi setSwitchInfoApi;

	private void setSwitchInfo(String key, int value) {
		if (setSwitchInfoApi == null) {
			setSwitchInfoApi = new NA_SetSwitchInfoApi(handler,
					getApplication());
		}
		// A successful update comes back with what REQUEST_CODE_UPDATE and shows the 操作成功 toast.
		setSwitchInfoApi.update(key, value, REQUEST_CODE_UPDATE);
	}

	private void initTopBar() {
		baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("消息设置");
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
	 * Shared by both API objects; it dispatches each reply on msg.what and ignores unknown codes.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println(msg.obj.toString());
			switch (msg.what) {
			case Constants.GET_ERROR:
				// Shows the error text carried in msg.obj.
				ToastUtils.showWithShortTime(msg.obj.toString(), context);
				break;
			case REQUEST_CODE_UPDATE:
				ToastUtils.showWithShortTime("操作成功", context);
				break;
			case GET_CONFIGS:
				onGetConfigInfosSuccess(msg);
				break;
			default:
				break;
			}
		}
	};

	private boolean validateAuth() {
		boolean ret = false;
		App app = (App) getApplication();
		// When there is no network, ret stays false and there is no login redirect; with a network
		// but no login, it opens the login screen and still returns false.
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			if (app.isLogin()) {
				ret = true;
			} else {
				RedirectUtil.redirectToLoginActivity(this);
			}
		}
		return ret;
	}

}

/*
 * Edits one profile field, chosen by the caller's "type" extra, and uses the "title", "hint" and
 * "content" extras for the header, the hint and the prefilled text. On save, updateUserInfo
 * validates the text. A plate is returned to the caller directly, while a nickname, licence or
 * name goes to the update API. That reply comes back on the handler under the same type code, and
 * handlerResult writes the value into the account loaded in onStart, stores it and closes the
 * screen. A delayed message also focuses the field and opens the keyboard shortly after the views
 * are built.
 */
package com.wellevex.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.V3_UserUpdateApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料详细修改界面
 */
public class User_InfoSettingActivity extends BaseActivity {
	private Bundle bundle;
	private int type;

	private LinearLayout layoutInfo;
	private EditText etxContent;
	private TextView etxRule;

	private Account account;
	private CustomProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_act_setting);

		bundle = getIntent().getExtras();
		// Extras must be present, since getExtras() returns null for an intent without them. type
		// selects the field: 4 nickname, 5 driving licence, 6 name, 1 a plate handed back to the caller.
		type = bundle.getInt("type");

		initTopBar();
		findViews();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel(bundle.getString("title"));
		baseHeader.setRightText("保存");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {
				ToolsUtils.hideKeyboard(etxContent);
				updateUserInfo();
			}

			@Override
			public void onLeftBtnClick() {
				ToolsUtils.hideKeyboard(etxContent);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		account = App.getInstance().getAccount();
	}

	private void findViews() {
		layoutInfo = (LinearLayout) findViewById(R.id.layout_info);
		layoutInfo.setVisibility(View.VISIBLE);

		
		etxContent = (EditText) findViewById(R.id.info_content);
		etxRule = (TextView) findViewById(R.id.info_rule);
		etxContent.setHint(bundle.getString("hint"));
		String content = bundle.getString("content", "");
		
		// A driver licence gets a visible-password input type and an 18-character limit. Other
		// fields get a 10-character limit only when the prefilled text is shorter than 11
		// characters, so a longer existing value is not cut: a 12-character value gets no limit.
		if (type == 5) {
			etxContent.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			etxContent.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(18)});
		} else if (content.length() < 11) {
			etxContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}
		
		etxContent.setText(content);
		// Puts the cursor after the prefilled text.
		etxContent.setSelection(content.length());

		// After 400 ms the handler's case 111 focuses the field and shows the keyboard.
		handler.sendEmptyMessageDelayed(111, 400);
	}

	private void updateUserInfo() {
		String content = etxContent.getText().toString(); // 要提交的参数
		// 1.判断类型
		// 2.判断参数是否合理，否值提示
		// 3.提交参数修改

		switch (type) {
		case 1: // 车牌（Info_SettingActivity 添加授权车辆），以 "content" 返回给调用者
			// Upper-casing first lets lowercase letters pass: "京a12345" becomes "京A12345" and
			// matches one Chinese character, five digits or capitals, then one final character
			// from the allowed class.
			content = content.toUpperCase();
			if (!content.matches("^[\\u4E00-\\u9FA5][\\dA-Z]{5}[\\dA-Z|学|领]{1}$")) {
				ToastUtils.showWithShortTime("车牌格式不正确", this);
			} else {
				// Nothing is sent to the server for a plate; the caller reads the "content" extra
				// from the result.
				setResult(RESULT_OK, new Intent().putExtra("content", content));
				finish();
			}
			break;

		case 4: // 昵称
			if (TextUtils.isEmpty(content)) {
				ToastUtils.showWithShortTime("昵称不能为空!", this);
			} else if (content.length() > 10) {
				ToastUtils.showWithShortTime("昵称过长!", this);
			} else {
				updateUserInfo(content, "", "", 4); // 更新API
			}
			break;

		case 5:// 驾驶证
			if (TextUtils.isEmpty(content)) {
				ToastUtils.showWithShortTime("驾驶证编号输入错误!", this);
			} else {
				updateUserInfo("", "", content, 5); // 更新API
			}
			break;

		case 6: // 姓名
			if (TextUtils.isEmpty(content)) {
				ToastUtils.showWithShortTime("姓名不能为空!", this);
			} else if (content.length() > 10) {
				ToastUtils.showWithShortTime("姓名过长!", this);
			} else {
				updateUserInfo("", content, "", 6); // 更新API
			}
			break;
		}
	}

	/**
	 * Shows a progress dialog and sends only the field being edited, with the others as empty
	 * strings. The type is passed through, and the handler's cases 4 to 6 match these same codes.
	 */
	private void updateUserInfo(String nickname, String realname, String driverNo, int type) {
		dialog = DialogUtils.getCustomDialog("操作中……", this);
		new V3_UserUpdateApi(handler, getApplication()).update(type, "" ,realname, driverNo, nickname);
	}

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every message, including the keyboard message 111, closes the progress dialog if one
			// is showing.
			dismiss();

			switch (msg.what) {

			case 4: // 昵称
			case 5 : // 驾驶证号码 成功
			case 6: // 姓名
				handlerResult(msg);
				break;

			case Constants.GET_ERROR:
				ToastUtils.showWithShortTime(msg.obj.toString(), User_InfoSettingActivity.this);
				break;
			case 111:
				etxContent.requestFocus();
				ToolsUtils.showKeyboard(etxContent);
				break;
			default:
				break;
			}
		};
	};

	protected void handlerResult(Message msg) {
		// The reply object is a map keyed by the field name that each case below reads.
		Map<String, String> params = (HashMap<String, String>) msg.obj;
		switch (msg.what) {
		case 4: // 昵称
			String nickName = params.get("nickname");
			account.setNickname(nickName);
			ToastUtils.showWithShortTime("昵称修改成功", this);
			break;

		case 5 : // 驾驶证号码 成功
			String driverlicence = params.get("driverlicence");
			account.setDriverlicence(driverlicence);
			ToastUtils.showWithShortTime("驾驶证号码修改成功", this);
			break;

		case 6: // 姓名
			String realname = params.get("realname");
			account.setRealname(realname);
			ToastUtils.showWithShortTime("姓名修改成功", this);
			break;

		default:
			break;
		}
		// Runs for every reply routed here and stores the changed account by its id, which relies
		// on onStart having loaded account first.
		account.update(account.getId());
		// Going back closes this screen after a successful save.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending keyboard message and any queued replies, so they do not reach views
		// after destroy.
		handler.removeCallbacksAndMessages(null);
	}
}

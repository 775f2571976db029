/*
 * Forwards to the feedback web page, passing the network type, app version, mobile number and
 * source as query parameters, and then closes itself.
 */
package com.wellevex.ui.activity.user;

import android.os.Bundle;

import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToolsUtils;

/**
 * 问题反馈：打开反馈网页（与用户中心的“意见反馈”同一页面）
 */
public class User_Setting_FeedBack extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A guest sends an empty mobile, so the query ends "mobile=&source=2".
		String mobile = RedirectUtil.isLogin(this) ? App.getInstance().getAccount().getMobile() : "";
		String url = Constants.FEED_BACK_URL
				+ String.format("?networkType=%s&versionName=%s&mobile=%s&source=2",
						NetWorkUtils.getConnectedTypeName(this), ToolsUtils.getVersionName(this), mobile);
		RedirectUtil.toEboWebClientActivity(this, url);
		// Finishing right away means this screen never stays in the back stack behind the web
		// page.
		finish();
	}
}

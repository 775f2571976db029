/*
 * Supplies a stored HTML page to a UI handler. When offline, it posts the stored page. When
 * online, it shows a loading dialog and asks HtmlMainApi for the page, sending the stored version
 * number; the reply comes to the private handler. A good reply replaces the stored page and
 * version before the new content is posted, and a failure posts the stored page instead. Each post
 * carries requestCode as what and the HTML string as obj.
 */
package com.wellevex.dao;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellevex.api.HtmlMainApi;
import com.wellevex.model.MainHtml;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.view.CustomProgressDialog;

import org.json.JSONObject;

public class MainHtmlDao {
	private Context context;
	private Handler uiHandler;
	private int requestCode;
	private static final int GET_SUCCESS = 1;
	private CustomProgressDialog dialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissDialog();
			if (msg.what == GET_SUCCESS) {
				onGetDataSuccess(msg);
			} else {
				// If no page is stored, nothing is posted at all.
				sendLocalMessage();
			}
		}
	};

	public MainHtmlDao(Context context, Handler uiHandler, int requestCode) {
		this.context = context;
		this.uiHandler = uiHandler;
		this.requestCode = requestCode;
	}

	private void onGetDataSuccess(Message msg) {
		refreshCache(msg);
	}

	private void refreshCache(Message msg) {
		try {
			JSONObject dataObj = (JSONObject) msg.obj;
			MainHtml mainHtml = new MainHtml(dataObj.getString("html"));
			// Clearing the table first leaves the new page as the only row, and findFirst later
			// returns that row.
			MainHtml.deleteAll(MainHtml.class, "");
			mainHtml.saveThrows();
			LocalStorage.setCache(context, "main_html_version", dataObj.getString("version"));
			sendMessage(mainHtml.getContent());
		} catch (Exception e) {
			// A reply lacking the page or its version shows whatever page is cached.
			sendLocalMessage();
		}
	}

	private void sendLocalMessage() {
		MainHtml mainHtml = MainHtml.findFirst(MainHtml.class);
		if (mainHtml != null) {
			sendMessage(mainHtml.getContent());
		}
	}

	private void sendMessage(String htmlContent) {
		Message uiMessage = uiHandler.obtainMessage();
		uiMessage.what = requestCode;
		uiMessage.obj = htmlContent;
		uiHandler.sendMessage(uiMessage);
	}

	public void getHtml() {
		int version = getVersionCode();
		if (!NetWorkUtils.isNetWorkConnectedWithTips(context)) {
			sendLocalMessage();
		} else {
			dialog = DialogUtils.getCustomDialog("加载中", context);
			new HtmlMainApi(handler, (Application) context.getApplicationContext()).getHtml(GET_SUCCESS, version);
		}
	}

	private int getVersionCode() {
		String versionStr = LocalStorage.getCache(context, "main_html_version");
		int version = 0;
		if (!TextUtils.isEmpty(versionStr)) {
			// A stored version that is not a number makes Integer.valueOf throw here, before any
			// request is sent.
			version = Integer.valueOf(versionStr);
		}
		// A saved version with no stored page is reset to 0. For example, a cached version of 3
		// with an empty table sends 0.
		if (version != 0) {
			MainHtml mainHtml = MainHtml.findFirst(MainHtml.class);
			if (mainHtml == null) {
				version = 0;
			}
		}
		return version;
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

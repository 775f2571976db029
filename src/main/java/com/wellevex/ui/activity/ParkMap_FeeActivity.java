/*
 * Shows a park's fee page in a WebView. The Intent supplies park name, code and owner: the name
 * titles the header, and the code and owner form the query on PARK_FEE_URL. A loading dialog
 * opened before the load is dismissed when progress reaches 100 or when the activity is destroyed,
 * and Back first steps back through the WebView's history.
 */
package com.wellevex.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevex.R;
import com.wellevex.common.Constants;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.view.BaseHeader;

/**
 * 停车场收费标准
 */
public class ParkMap_FeeActivity extends BaseActivity {

	private WebView webView;
	private String parkname;
	private String parkcode;
	private int parkowner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parkmap_act_fee);
		Intent intent = getIntent();
		parkname = intent.getStringExtra("parkname");
		parkcode = intent.getStringExtra("parkcode");
		// Defaults to 0 when the extra is missing, and that 0 is still sent in the URL.
		parkowner = intent.getIntExtra("parkowner", 0);
		initTopBar();
		loadFee();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel(parkname);
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onLeftBtnClick() {
				finish();
			}

			@Override
			public void onRightBtnClick() {
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadFee() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// dialog is the field inherited from BaseActivity; the null check covers the
				// offline case, where no dialog was created.
				if (newProgress == 100 && dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		// With no network a tip is shown and nothing loads, so the page stays blank and dialog
		// stays null.
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			dialog = DialogUtils.getCustomDialog("加载中……", this);
			webView.loadUrl(Constants.PARK_FEE_URL + "?parkcode=" + parkcode + "&parkowner=" + parkowner);
		}
	}

	@Override
	public void onBackPressed() {
		// Walks back through pages opened inside the WebView before leaving the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}

/*
 * Shows a web page of member privileges inside a WebView, built from the privilege base URL plus
 * account values and intent extras, and keeps every link inside that same view. The page client
 * records each starting URL in currentUrl. The JavaScript bridge reads currentUrl to decide
 * whether dialling and opening another page are allowed. The client also copies each finished
 * page's title into the header. Scripts reach the activity through the ebopark bridge object to
 * close it, open anti-theft, dial a number, or open another web page with credentials appended.
 * Back walks the web history before closing the screen.
 */
package com.wellevex.ui.activity.monthly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevex.R;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.view.BaseHeader;

public class Monthly_VipPrivilegeActivity extends BaseActivity {

	private WebView webView;
	private Handler handler = new Handler();
	/**
	 * Written on the UI thread by onPageStarted and read by bridge methods, which run on a
	 * different thread, hence volatile.
	 */
	private volatile String currentUrl;
	@SuppressLint({ "SetJavaScriptEnabled" ,"AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brower);

		final BaseHeader header = (BaseHeader) findViewById(R.id.headerContainer);
		header.setMiddleLabel("会员特权");
		header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				onBackPressed();
			}
		});

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				header.setMiddleLabel(view.getTitle());
			}
		});
		// Defaults to 0 when the caller passed no isVip extra.
		int isvip=getIntent().getIntExtra("isVip", 0);
		Account account =App.getInstance().getAccount();
		// Values are concatenated without URL encoding, and a missing string extra is written as
		// the text null.
		String url = Constants.PrivilegeUrl + "?mobile="+App.getInstance().getAccount().getMobile()+"&carno="+getIntent().getStringExtra("carNo")+"&isvip="+isvip+"&city="+getIntent().getStringExtra("city")+"&parkcode="+getIntent().getStringExtra("parkcode")+"&token="+account.getToken()+"&privatekey="+account.getPrivatekey();
		webView.loadUrl(url);
		webView.addJavascriptInterface(new JSInterface(), "ebopark");

	}

	/**
	 * True only when url has the same scheme and host as Constants.PrivilegeUrl, compared without
	 * case. Path, port and query are ignored, and a null url or a page without a host gives false.
	 */
	private boolean isPrivilegePage(String url) {
		if (url == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri base = Uri.parse(Constants.PrivilegeUrl);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme());
	}

	/**
	 * Callers open the page through this so that the extras read in onCreate are present.
	 */
	public static void start(Context context,int isVip, String carNo,String city,String parkcode) {
		Intent starter = new Intent(context, Monthly_VipPrivilegeActivity.class);
		starter.putExtra("isVip", isVip);
		starter.putExtra("carNo", carNo);
		starter.putExtra("city", city);
		starter.putExtra("parkcode", parkcode);
		context.startActivity(starter);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/** js调用Android方法的接口 **/
	class JSInterface {

		@JavascriptInterface
		public void goingTobeVip() {
			finish();
		}
		
		@JavascriptInterface
		public void goingToAntiThief(){
			RedirectUtil.redirectToAntiTheftActivity(Monthly_VipPrivilegeActivity.this);
		}
		
		@JavascriptInterface
		public void callPhone(String mobile){
			// Dials only while the WebView is on a page from the privilege host. ACTION_CALL
			// places the call directly rather than opening the dialer, and it needs the call
			// permission.
			if (!isPrivilegePage(currentUrl)) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void getCarnos(){
			// Bridge calls arrive off the main thread, so the WebView call is posted to the
			// handler created on the UI thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl("javascript:test(ff)");
				}
			});
		}
		@JavascriptInterface
		public void goToUwash(String url){
			if (url == null || !isPrivilegePage(currentUrl)) {
				return;
			}
			Account account=App.getInstance().getAccount();
			if (RedirectUtil.isOwnHost(url)) {
				if(url.indexOf("?")!=-1){
					url+="&";
				}else{
					url+="?";
				}
				url+="token="+account.getToken()+"&privatekey="+account.getPrivatekey()+"&mobile="+account.getMobile();
			}
			RedirectUtil.toWapActivity(Monthly_VipPrivilegeActivity.this, url);
		}
	}
}

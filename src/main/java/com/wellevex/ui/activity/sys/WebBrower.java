/*
 * Shows the web page named by the starting Intent's "url" extra in a WebView, with the "title"
 * extra in the header, and appends the account token to that address as a query parameter.
 * onCreate reads the extras and registers the WeChat API. onStart sets up the WebView each time
 * but loads the page only while nothing is loaded yet. Links open inside the same WebView, except
 * tel: links, which go to the dialer. Each page start updates the url field. The "ebopark"
 * JavaScript bridge checks that field with RedirectUtil.isOwnHost before it sends a share request
 * to WeChat.
 */
package com.wellevex.ui.activity.sys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevex.R;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.ImageUtils;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WebBrower extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brower);
		setTitle("");
		Intent intent = getIntent();
		titleString = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		// The API is created and registered with the app id once per screen, so that later sendReq
		// calls from the JavaScript bridge can reach WeChat.
		wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
		wxApi.registerApp(Constants.WX_APP_ID);
		initTopBar();
		
	}

	private void initTopBar() {
		baseHeader = (BaseHeader) this.findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel(titleString);
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {

			}
			@Override
			public void onLeftBtnClick() {
				WebBrower.this.finish();
			}
		});
	}
	private BaseHeader baseHeader;
	private String titleString;

	/** 当前页面的地址：先是要打开的地址，之后随页面开始加载更新；JS 接口只应答本应用自己的页面 */
	private volatile String url;

	private IWXAPI wxApi;

	@Override
	protected void onStart() {
		super.onStart();
		loadViews();
	}

	private CustomProgressDialog dialog = null;

	private WebView webView;
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void loadViews() {
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A progress of 100 means the page has finished loading. The dialog is created
				// only on the first load, so it can be null here.
				if (newProgress == 100) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// ACTION_DIAL only fills in the dialer and does not place the call. Returning true
				// in both branches stops the WebView from handling the link itself.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				}
				else{
					// Every other link loads in this WebView rather than in an external browser.
					// The bridge is added again under the same name "ebopark".
					view.loadUrl(url);
					webView.addJavascriptInterface(new JSInterface(), "ebopark");
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Tracks the page that is loading now, so that callShare checks the host of the
				// current page and not the one first opened.
				WebBrower.this.url = url;
				super.onPageStarted(view, url, favicon);
			}
		});
		// onStart runs again on each return to the screen; the page already loaded stays as it is.
		if (webView.getUrl() == null && NetWorkUtils.isNetWorkConnectedWithTips(WebBrower.this)) {
			dialog = DialogUtils.getCustomDialog("加载中……", WebBrower.this);
			// For example, "…/p?a=1" becomes "…/p?a=1&token=T" and "…/p" becomes "…/p?token=T".
			// This needs a non-null "url" extra.
			if(url.contains("?") && url.contains("="))
				url += "&token="+App.getInstance().getAccount().getToken();
			else
				url += "?token="+App.getInstance().getAccount().getToken();

			webView.loadUrl(url);
			webView.addJavascriptInterface(new JSInterface(), "ebopark");
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first and closes the screen only when there is no
		// history left.
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	class JSInterface {

		@JavascriptInterface
		public void callShare(String url, String title, String scene) {
			// Calls are ignored unless the page now shown is on a host that RedirectUtil.isOwnHost
			// accepts.
			if (!RedirectUtil.isOwnHost(WebBrower.this.url)) {
				return;
			}
			if (!wxApi.isWXAppInstalled()) {
				ToastUtils.showWithShortTime("未安装微信客户端！", WebBrower.this);
			} else if (!wxApi.isWXAppSupportAPI()) {
				ToastUtils.showWithShortTime("微信版本不支持", WebBrower.this);
			} else {
				WXWebpageObject webPageObject = new WXWebpageObject();
				webPageObject.webpageUrl = url.trim();
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = webPageObject;
				msg.title = title;
				// The launcher icon, converted to bytes, is the thumbnail of every share.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				msg.thumbData = ImageUtils.Bitmap2Bytes(bmp);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds labels this request.
				req.transaction = String.valueOf(System.currentTimeMillis());
				// The page passes the scene as text. "1" matches
				// SendMessageToWX.Req.WXSceneTimeline.
				req.scene = Integer.valueOf(scene);
				req.message = msg;
				wxApi.sendReq(req);
			}
		}

		@JavascriptInterface
		public void callShareSecondParameter(String url, String title) {
			// Shares with the scene fixed at "1".
			callShare(url, title, "1");
		}
	}
}

/*
 * Shows the referral-reward page in a WebView and lets that page start a share to WeChat. The page
 * address is fetched from the server first. Its host then decides which later links stay inside
 * the WebView. For the app's own hosts, the user's token and private key are appended as query
 * parameters. Once loaded, the page can call the JavaScript object named ebopark, whose methods
 * build a web-page share request and send it through the WeChat API registered in onCreate.
 */
package com.wellevex.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevex.R;
import com.wellevex.api.GetDataListener;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.ImageUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.VolleyWrapper;
import com.wellevex.view.BaseHeader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 推荐有奖
 */
public class User_RecommendActivity extends BaseActivity {
	private WebView webView;
	private IWXAPI wxApi;
	/**
	 * Host of the fetched page; it is null until the fetch succeeds, and while it is null no link
	 * counts as in-page.
	 */
	private String pageHost;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brower);

		BaseHeader header = (BaseHeader) findViewById(R.id.headerContainer);
		header.setMiddleLabel("推荐有奖");
		header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onLeftBtnClick() {
				finish();
			}

			@Override
			public void onRightBtnClick() {

			}
		});

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every branch handles the link itself and the method returns true, so the WebView
				// never follows a link on its own. tel: opens the dialer and same-host links load
				// here. Anything else goes to another app, or is dropped if no app can open it.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else if (isPageHost(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// 无可处理该链接的应用
					}
				}
				return true;
			}
		});

		// 推广页地址
		VolleyWrapper.getInstance(getApplication()).postJSONWithSign(Constants.ServiceURL + "/CouponV2/GetRecommendUrl", new GetDataListener() {
			@Override
			public void onSuccess(Object data) {
				try {
					JSONObject result = new JSONObject(data.toString());
					// A non-zero state or any parse error goes to onError, which does nothing, so
					// the page stays empty.
					if (result.getInt("state") != 0) {
						onError("error");
						return;
					}
					String url = result.getString("result");
					pageHost = Uri.parse(url).getHost();
					// Credentials are appended only when RedirectUtil.isOwnHost accepts the
					// fetched URL.
					if (RedirectUtil.isOwnHost(url)) {
						url += "?token=" + App.getInstance().getAccount().getToken() + "&privatekey="
								+ App.getInstance().getAccount().getPrivatekey();
					}
					webView.loadUrl(url);
					// The bridge is registered only after a successful fetch.
					webView.addJavascriptInterface(new JSInterface(), "ebopark");
				} catch (Exception e) {
					onError(e.getMessage());
				}
			}

			@Override
			public void onError(Object error) {
			}

			@Override
			public void getData() {

			}
		});

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
		// 将应用的appid注册到微信
		wxApi.registerApp(Constants.WX_APP_ID);
	}

	private boolean isPageHost(String url) {
		String host = Uri.parse(url).getHost();
		return pageHost != null && host != null && pageHost.equalsIgnoreCase(host);
	}

	class JSInterface {
		@JavascriptInterface
		public void callShare(String url, String title, String scene) {
			// Checked in order: client installed, then API supported; a request is built and sent
			// only when both pass.
			if (!wxApi.isWXAppInstalled()) {// 判断是否安装微信客户端
				ToastUtils.showWithShortTime("未安装微信客户端！", User_RecommendActivity.this);
			} else if (!wxApi.isWXAppSupportAPI()) {// 判断客户端版本是否支持API
				ToastUtils.showWithShortTime("微信版本不支持", User_RecommendActivity.this);
			} else {// 发送数据
				WXWebpageObject webPageObject = new WXWebpageObject();
				webPageObject.webpageUrl = url.trim();
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = webPageObject;
				msg.title = title;
				// The launcher icon is the thumbnail for every share.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				msg.thumbData = ImageUtils.Bitmap2Bytes(bmp);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time gives each request a distinct transaction id.
				req.transaction = String.valueOf(System.currentTimeMillis());
				// scene must be a decimal integer string; anything else makes Integer.valueOf
				// throw NumberFormatException.
				req.scene = Integer.valueOf(scene);
				req.message = msg;
				wxApi.sendReq(req);
			}
		}

		@JavascriptInterface
		public void callShareSecondParameter(String url, String title) {
			// Fixes scene to 1, which is SendMessageToWX.Req.WXSceneTimeline in the WeChat SDK.
			callShare(url, title, "1");
		}
	}
}

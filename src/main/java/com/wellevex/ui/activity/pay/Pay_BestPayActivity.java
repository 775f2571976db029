/*
 * Opens the Bestpay payment page in a WebView by POSTing the order fields from the info extra as a
 * form body to a fixed server address. The WebView keeps all navigation to itself. The page
 * reports its result by calling yipaycallback through the ebopark bridge, which stores the code as
 * this activity's result. The caller receives that result when the screen finishes, through back
 * or the header's left button.
 */
package com.wellevex.ui.activity.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevex.R;
import com.wellevex.model.BestPayInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.view.BaseHeader;

import cz.msebera.android.httpclient.util.EncodingUtils;

public class Pay_BestPayActivity extends BaseActivity {

	private WebView webView;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brower);

		BaseHeader header = (BaseHeader) findViewById(R.id.headerContainer);
		header.setMiddleLabel("翼支付");
		header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				finish();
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
		});
		String postData = getPostData();
		// postUrl expects an application/x-www-form-urlencoded body as bytes, so the string from
		// getPostData is encoded as UTF-8 first.
		webView.postUrl("http://192.168.0.187:4000/index.php/Home/Pay/yizhifu", EncodingUtils.getBytes(postData, "utf-8"));
		webView.addJavascriptInterface(new JSInterface(), "ebopark");

	}

	/**
	 * Each value goes through Uri.encode so that characters such as & or = inside a field cannot
	 * split the name=value pairs; for example a value a&b is sent as a%26b. info and getPostData()
	 * are read without checks, so the info extra is required.
	 */
	private String getPostData() {
		BestPayInfo info = getIntent().getParcelableExtra("info");
		String payWebUrl = info.getPayweburl();
		return "payweburl=" + Uri.encode(payWebUrl) + "&MERCHANTID=" + Uri.encode(info.getPostData().getMERCHANTID()) + "&SUBMERCHANTID="
				+ Uri.encode(info.getPostData().getSUBMERCHANTID()) + "&ORDERSEQ=" + Uri.encode(info.getPostData().getORDERSEQ())
				+ "&ORDERREQTRANSEQ=" + Uri.encode(info.getPostData().getORDERREQTRANSEQ()) + "&ORDERDATE="
				+ Uri.encode(info.getPostData().getORDERDATE()) + "&ORDERAMOUNT=" + Uri.encode(info.getPostData().getORDERAMOUNT())
				+ "&PRODUCTAMOUNT=" + Uri.encode(info.getPostData().getPRODUCTAMOUNT()) + "&ATTACHAMOUNT="
				+ Uri.encode(info.getPostData().getATTACHAMOUNT()) + "&CURTYPE=" + Uri.encode(info.getPostData().getCURTYPE()) + "&ENCODETYPE="
				+ Uri.encode(info.getPostData().getENCODETYPE()) + "&MERCHANTURL=" + Uri.encode(info.getPostData().getMERCHANTURL())
				+ "&BACKMERCHANTURL=" + Uri.encode(info.getPostData().getBACKMERCHANTURL()) + "&BUSICODE="
				+ Uri.encode(info.getPostData().getBUSICODE()) + "&PRODUCTID=" + Uri.encode(info.getPostData().getPRODUCTID()) + "&TMNUM="
				+ Uri.encode(info.getPostData().getTMNUM()) + "&CUSTOMERID=" + Uri.encode(info.getPostData().getCUSTOMERID()) + "&PRODUCTDESC="
				+ Uri.encode(info.getPostData().getPRODUCTDESC()) + "&MAC=" + Uri.encode(info.getPostData().getMAC()) + "&DIVDETAILS="
				+ Uri.encode(info.getPostData().getDIVDETAILS()) + "&PEDCNT=" + Uri.encode(info.getPostData().getPEDCNT()) + "&CLIENTIP="
				+ Uri.encode(info.getPostData().getCLIENTIP()) + "&TIMESTAMP=" + Uri.encode(info.getPostData().getTIMESTAMP());
	}

	@Override
	public void onBackPressed() {
		// Web history is walked first, so stepping back inside the payment flow does not close the
		// payment screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/** js调用Android方法的接口 **/
	class JSInterface {

		@JavascriptInterface
		public void yipaycallback(String code) {
			Intent data = new Intent();
			data.putExtra("RETNCODE", code);
			setResult(RESULT_OK, data);
		}
	}
}

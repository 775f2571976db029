package com.wellevex.ui.activity.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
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
		webView.postUrl("http://192.168.0.187:4000/index.php/Home/Pay/yizhifu", EncodingUtils.getBytes(postData, "utf-8"));
		webView.addJavascriptInterface(new JSInterface(), "ebopark");

	}

	private String getPostData() {
		BestPayInfo info = getIntent().getParcelableExtra("info");
		String pyalurl = info.getPayweburl();
		String postData = "payweburl=" + pyalurl + "&MERCHANTID=" + info.getPostData().getMERCHANTID() + "&SUBMERCHANTID="
				+ info.getPostData().getSUBMERCHANTID() + "&ORDERSEQ=" + info.getPostData().getORDERSEQ()
				+ "&ORDERREQTRANSEQ=" + info.getPostData().getORDERREQTRANSEQ() + "&ORDERDATE="
				+ info.getPostData().getORDERDATE() + "&ORDERAMOUNT=" + info.getPostData().getORDERAMOUNT()
				+ "&PRODUCTAMOUNT=" + info.getPostData().getPRODUCTAMOUNT() + "&ATTACHAMOUNT="
				+ info.getPostData().getATTACHAMOUNT() + "&CURTYPE=" + info.getPostData().getCURTYPE() + "&ENCODETYPE="
				+ info.getPostData().getENCODETYPE() + "&MERCHANTURL=" + info.getPostData().getMERCHANTURL()
				+ "&BACKMERCHANTURL=" + info.getPostData().getBACKMERCHANTURL() + "&BUSICODE="
				+ info.getPostData().getBUSICODE() + "&PRODUCTID=" + info.getPostData().getPRODUCTID() + "&TMNUM="
				+ info.getPostData().getTMNUM() + "&CUSTOMERID=" + info.getPostData().getCUSTOMERID() + "&PRODUCTDESC="
				+ info.getPostData().getPRODUCTDESC() + "&MAC=" + info.getPostData().getMAC() + "&DIVDETAILS="
				+ info.getPostData().getDIVDETAILS() + "&PEDCNT=" + info.getPostData().getPEDCNT() + "&CLIENTIP="
				+ info.getPostData().getCLIENTIP() + "&TIMESTAMP=" + info.getPostData().getTIMESTAMP();
		return postData;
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
		public void yipaycallback(String code) {
			Intent data = new Intent();
			data.putExtra("RETNCODE", code);
			setResult(RESULT_OK, data);
		}
	}
}

/*
 * Hosts a web page in an EboWebClient view and bridges it to native code. The CommonJsPresenter is
 * exposed to page scripts as the object "ebo". This activity implements ICommonView, so the
 * presenter can show toasts, load URLs, close the screen and ask whether the current page is the
 * app's own. The url field starts as the intent's "url" extra and then follows each page that
 * starts loading. Payment results reach the presenter's payPresenter in two ways: through
 * onActivityResult, and through a PAY_SUCCESS broadcast that is received only between onStart and
 * onStop.
 */
package com.wellevex.hybrid.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.wellevex.R;
import com.wellevex.common.Constants;
import com.wellevex.hybrid.presenter.CommonJsPresenter;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;

public class EboWebClientActivity extends BaseActivity implements ICommonView,
		EboWebClient.Listener {

	private EboWebClient webView;
	/** 当前页面的地址：先是要打开的地址，之后随页面开始加载更新；JS 接口在它自己的线程上读 */
	private volatile String url;
	private CommonJsPresenter commonJsPresenter = null;

	private static int ON_PAY_SUCCESS = 10;
	private BaseHeader header;
    /**
     * Registered in onStart and unregistered in onStop, so pay-success broadcasts sent while the
     * screen is stopped are not seen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Constants.PAY_SUCCESS)){
                onPaySuccess();
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebo_web_client);
		webView = (EboWebClient) findViewById(R.id.webView);
		url = getIntent().getStringExtra("url");
		// The presenter must exist before initWebView runs, because initWebView registers it as
		// the page's JavaScript interface.
		commonJsPresenter = new CommonJsPresenter(this);
		initTopBar();
		initWebView();
	}

    @Override
    protected void onStart()
    {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(Constants.PAY_SUCCESS);
        this.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        this.unregisterReceiver(receiver);
    }


	private void initTopBar() {
		header = (BaseHeader) findViewById(R.id.headerContainer);
		header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				// When the current URL contains "#close", the header back button closes the screen
				// instead of stepping back through web history.
				if(webView.getUrl().indexOf("#close")!=-1){
					finish();
				}else{
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				}
			}
		});
	}

	/**
	 * Back is handled here only while the web view has history; otherwise the key goes to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			if(webView.getUrl().indexOf("#close")!=-1){
				finish();
				return true;
			}
			if(webView.canGoBack()){
				webView.goBack();
				return true;
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void initWebView() {
		webView.setListener(this, this);
		webView.addJavascriptInterface(commonJsPresenter, "ebo");
		// The dialog is dismissed once onProgressChanged reports 100.
		dialog = DialogUtils.getCustomDialog("加载中……", this);
		webView.loadUrl(url);
	}

	@Override
	public void showToast(String msg) {
		ToastUtils.showWithShortTime(msg, EboWebClientActivity.this);
	}

	CustomProgressDialog dialog;

	@Override
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public Context getCt() {
		return this;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		header.setMiddleLabel(title);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			dismissDialog();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url) {
		// Keeps url in step with the page now loading, so isOwnPage judges the page actually shown
		// rather than the first address.
		this.url = url;
	}

	@Override
	public boolean isOwnPage() {
		return RedirectUtil.isOwnHost(url);
	}

	/** 加载新界面回调 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		webView.onActivityResult(requestCode, resultCode, data);
		// Payment results are read only while the presenter holds a payPresenter; any exception
		// thrown there is logged, not rethrown.
		if (commonJsPresenter.payPresenter != null) {
			try {
				onPayActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				AppLog.e(e);
			}
		}
	}

	/**
	 * Only RESULT_OK is handled, and the "pay_result" extra chooses the outcome, compared without
	 * case. "success" confirms the order, while "fail" and "cancel" both cancel it. Any other
	 * value only shows the generic notice toast.
	 */
	private void onPayActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			data.getExtras();
			String payResult = data.getExtras().getString("pay_result");
			String msg = "支付通知";
			if ("success".equalsIgnoreCase(payResult)) {
				msg = "支付成功！";
				if (commonJsPresenter.payPresenter != null) {
					commonJsPresenter.payPresenter.confirmOrder();
				}

			} else if ("fail".equalsIgnoreCase(payResult)) {
				msg = "支付失败！";
				if (commonJsPresenter.payPresenter != null) {
					commonJsPresenter.payPresenter.cancelOrder();
				}
			} else if ("cancel".equalsIgnoreCase(payResult)) {
				msg = "支付取消";
				if (commonJsPresenter.payPresenter != null) {
					commonJsPresenter.payPresenter.cancelOrder();
				}
			}
			ToastUtils.showWithShortTime(msg, EboWebClientActivity.this);
		}
	}

	/** 支付成功的业务逻辑处理 */
	private void onPaySuccess() {
		if (commonJsPresenter.payPresenter != null) {
			commonJsPresenter.payPresenter.getGift();
		}
	}

	@Override
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void close() {
		finish();
	}
}

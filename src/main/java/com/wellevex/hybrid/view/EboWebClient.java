/*
 * Sets itself up in the constructor, so declaring it in a layout is enough. Until setListener is
 * called, no callbacks are delivered and file choosing is refused. Picking a file takes two steps:
 * onShowFileChooser keeps the page's callback and starts a system chooser, and the host's
 * onActivityResult, forwarded here, hands the chosen Uri to that callback and clears it.
 */
package com.wellevex.hybrid.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 承载 H5 页面的 WebView：开启 JavaScript 和 DOM 存储，链接在本控件内打开，
 * 标题、加载进度和开始加载的页面地址回调给 Listener，网页选择文件时由宿主 Activity 转交 onActivityResult。
 */
public class EboWebClient extends WebView {

	/**
	 * This request code identifies the chooser result in onActivityResult, so the host must not
	 * reuse it for its own requests.
	 */
	private static final int REQUEST_FILE_CHOOSER = 0x5101;

	private Activity activity;
	private Listener listener;
	/**
	 * The page's pending callback. It is non-null only between starting a chooser and receiving
	 * its result.
	 */
	private ValueCallback<Uri[]> fileCallback;

	public EboWebClient(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open the dialer with the number filled in, and every other URL loads
				// in this view. Returning true means the system does not also handle the link.
				if (url.startsWith("tel:")) {
					getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (listener != null) {
					listener.onPageStarted(view, url);
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (listener != null) {
					listener.onReceivedTitle(view, title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (listener != null) {
					listener.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
					FileChooserParams params) {
				// Without a host activity there is nothing to start the chooser from, so returning
				// false leaves the request unhandled.
				if (activity == null) {
					return false;
				}
				// A callback still pending from an earlier chooser is answered with null before it
				// is replaced, so that request does not stay open.
				if (fileCallback != null) {
					fileCallback.onReceiveValue(null);
				}
				fileCallback = callback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// Any MIME type is accepted, and CATEGORY_OPENABLE limits the results to content
				// that can be opened as a stream.
				intent.setType("*/*");
				activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_CHOOSER);
				return true;
			}
		});
	}

	public void setListener(Activity activity, Listener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** 宿主 Activity 的 onActivityResult 需转交到这里，用于网页选择文件 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results belonging to other requests, or arriving with no pending callback, are ignored.
		if (requestCode != REQUEST_FILE_CHOOSER || fileCallback == null) {
			return;
		}
		Uri[] result = null;
		// A cancelled pick, or one with no Uri, still answers the page, with null.
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			result = new Uri[] { data.getData() };
		}
		fileCallback.onReceiveValue(result);
		// Clearing the field marks the handshake as finished, so the next chooser starts fresh.
		fileCallback = null;
	}

	public interface Listener {
		void onReceivedTitle(WebView view, String title);

		void onProgressChanged(WebView view, int newProgress);

		void onPageStarted(WebView view, String url);
	}
}

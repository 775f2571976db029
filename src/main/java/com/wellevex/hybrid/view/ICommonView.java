/*
 * Operations a hosting web screen offers its presenter: toasts, the loading dialog, navigation,
 * closing and a page-origin check.
 */
package com.wellevex.hybrid.view;

import android.content.Context;

public interface ICommonView {

	public void showToast(String msg);

	public Context getCt();

	public void dismissDialog();

	public void loadUrl(String url);

	public void close();

	/** 当前页面是否本应用自己的页面；JS 接口只应答这些页面 */
	public boolean isOwnPage();

}

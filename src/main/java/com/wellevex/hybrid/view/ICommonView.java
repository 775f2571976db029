package com.wellevex.hybrid.view;

import android.content.Context;

public interface ICommonView {

	public void showToast(String msg);

	public Context getCt();

	public void dismissDialog();

	public void loadUrl(String url);

	public void close();

}

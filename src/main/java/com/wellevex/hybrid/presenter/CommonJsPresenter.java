/*
 * Exposes toasts, screen jumps, login state, credentials, payment and closing to page JavaScript.
 * Each method returns early, or returns a neutral value, unless commonView.isOwnPage holds.
 * Redirects and payments go to the RedirectPresenter and PayPresenter built in the constructor,
 * which share the same view.
 */
package com.wellevex.hybrid.presenter;

import android.webkit.JavascriptInterface;

import com.wellevex.common.App;
import com.wellevex.hybrid.view.ICommonView;
import com.wellevex.model.Account;
import com.wellevex.utils.RedirectUtil;

/** 页面里的 ebo 对象；只应答本应用自己的页面（ICommonView.isOwnPage），别的页面调用时什么也不做 */
public class CommonJsPresenter {

	private ICommonView commonView;

	/**
	 * These are public, so the host can reach the presenters and the order state that PayPresenter
	 * keeps between calls.
	 */
	public RedirectPresenter redirectPresenter;
	public PayPresenter payPresenter;

	public CommonJsPresenter(ICommonView commonView) {
		this.commonView = commonView;
		redirectPresenter = new RedirectPresenter(commonView);
		payPresenter = new PayPresenter(commonView);
	}

	@JavascriptInterface
	public void showToast(String msg) {
		if (!commonView.isOwnPage()) {
			return;
		}
		commonView.showToast(msg);
	}

	@JavascriptInterface
	public void toRecharge() {
		if (!commonView.isOwnPage()) {
			return;
		}
		RedirectUtil.redirectToAccount_ChargeMoneyActivity(commonView.getCt());
	}

	/**
	 * 跳转页面
	 * 
	 * @param page
	 *            1或组合url
	 * @param needLogin
	 *            1表示需要登陆
	 */
	@JavascriptInterface
	public void redirect(String page, String needLogin) {
		if (!commonView.isOwnPage()) {
			return;
		}
		redirectPresenter.redirect(page, needLogin);
	}

	@JavascriptInterface
	public String isLogin() {
		if (!commonView.isOwnPage()) {
			return "false";
		}
		// The boolean is turned into the text true or false for the script.
		return App.getInstance().isLogin() + "";
	}

	@JavascriptInterface
	public String getToken() {
		if (!commonView.isOwnPage()) {
			return "";
		}
		Account account = App.getInstance().getAccount();
		// With no account, the script gets an empty string rather than null.
		return account == null ? "" : account.getToken();
	}

	@JavascriptInterface
	public String getPrivatekey() {
		if (!commonView.isOwnPage()) {
			return "";
		}
		Account account = App.getInstance().getAccount();
		return account == null ? "" : account.getPrivatekey();
	}

	/**
	 * @param command
	 *            含 ebo.pay 时发起支付，含 ebo.close 时关闭
	 */
	@JavascriptInterface
	public void handler(String command) {
		if (!commonView.isOwnPage()) {
			return;
		}
		// Payment is tested first, so a command that contains both markers pays and does not
		// close.
		if (command.indexOf("ebo.pay") != -1) {
			payPresenter.handlerPay(command);
		} else if (command.indexOf("ebo.close") != -1) {
			close();
		}
	}

	@JavascriptInterface
	public void close() {
		if (!commonView.isOwnPage()) {
			return;
		}
		commonView.close();
	}
}

/*
 * Turns a page argument from web pages into navigation. The value -1 closes the view, and text
 * containing http opens a web page. Text containing a brace is read as JSON with a page field, and
 * any other text is parsed as a number naming a native screen. Input that cannot be parsed ends in
 * an invalid-link toast.
 */
package com.wellevex.hybrid.presenter;

import com.wellevex.common.App;
import com.wellevex.hybrid.view.ICommonView;
import com.wellevex.utils.RedirectUtil;

import org.json.JSONObject;

public class RedirectPresenter {

	/** 租车位 **/
	private static final int REDIRECT_LEASING_CARPORT = 1;
	/** 月租车首页 **/
	private static final int REDIRECT_MONTHLY_CARS = 2;
	/** 登录 **/
	private static final int REDIRECT_LOGIN = 3;
	/** 充值 **/
	private static final int REDIRECT_RECHARGE = 4;
	/** 余额 **/
	private static final int REDIRECT_BALANCE = 5;
	/** 优惠券 **/
	private static final int REDIRECT_COUPON = 6;
	/** 找回车牌 **/
	private static final int REDIRECT_FIND_CARNO = 7;
	/** 导航 **/
	private static final int REDIRECT_NAVI = 8;

	private ICommonView commonView;

	public RedirectPresenter(ICommonView commonView) {
		this.commonView = commonView;
	}

	/**
	 * 跳转页面
	 * 
	 * @param page
	 *            1或组合url
	 * @param needlogin
	 *            1表示需要登陆
	 */
	public void redirect(String page, String needlogin) {
		if (page.equals("-1")) {
			commonView.close();
		} else if (page.indexOf("http") != -1) {
			redirectWithUrl(page, needlogin);
		} else {
			try {
				if (page.indexOf("{") != -1) {
					JSONObject obj = new JSONObject(page);
					redirectToNativePageWithParam(obj);
				} else {
					int redirectType = Integer.valueOf(page);
					redirectToNativePage(redirectType);
				}
			} catch (Exception e) {
				commonView.showToast("无效链接");
			}
		}
	}

	/**
	 * 通过url 跳转h5页面
	 */
	private void redirectWithUrl(String url, String needLogin) {
		// Any needLogin other than 1 opens the URL as given. With 1, a logged-out user is sent to
		// login and the URL is not opened, while a logged-in user gets the URL wrapped by
		// RedirectUtil.getWrapUrl.
		if (!needLogin.contentEquals("1")) {
			RedirectUtil.toEboWebClientActivity(commonView.getCt(), url);
		} else {
			if (!App.getInstance().isLogin()) {
				RedirectUtil.redirectToLoginActivity(commonView.getCt());
			} else {
				RedirectUtil.toEboWebClientActivity(commonView.getCt(), RedirectUtil.getWrapUrl(commonView.getCt(), url));
			}
		}
	}

	private void redirectToNativePageWithParam(JSONObject obj) {
		try {
			// A missing page or carno field throws and shows the invalid-link toast.
			int page = obj.getInt("page");
			switch (page) {
			case REDIRECT_FIND_CARNO:
				String carno = obj.getString("carno");
				RedirectUtil.redirectToVehicleNo_GetbackMainActivity(commonView.getCt(), carno);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			commonView.showToast("无效链接");
		}
	}

	private void redirectToNativePage(int redirectType) {
		// REDIRECT_FIND_CARNO has no case here, so the plain value 7 does nothing. It works only
		// through the JSON form carrying carno, and unknown numbers are ignored as well.
		switch (redirectType) {
		case REDIRECT_LEASING_CARPORT:
			RedirectUtil.redirectToMonthRent_MainActivity(commonView.getCt());
			break;
		case REDIRECT_MONTHLY_CARS:
			RedirectUtil.redirectToMonthly_MainActivity(commonView.getCt());
			break;
		case REDIRECT_LOGIN:
			RedirectUtil.redirectToLoginActivity(commonView.getCt());
			break;
		case REDIRECT_RECHARGE:
			RedirectUtil.redirectToAccount_ChargeMoneyActivity(commonView.getCt());
			break;
		case REDIRECT_BALANCE:
			RedirectUtil.redirectToUser_MyBalanceActivity(commonView.getCt());
			break;
		case REDIRECT_COUPON:
			RedirectUtil.redirectToUser_CouponActivity(commonView.getCt());
			break;
		case REDIRECT_NAVI:
			RedirectUtil.redirectToMainParkActivity(commonView.getCt());
			break;
		default:
			break;
		}
	}
}

/*
 * Tests three in-app web screens by playing the page's part through Robolectric's WebView shadow.
 * It calls the JavaScript bridge directly (by reflection in js, or through the CommonJsPresenter),
 * feeds titles and page starts to the chrome and view clients, and reads back the last loaded URL
 * and the intents started. The address last passed to onPageStarted (via shows) decides whether
 * bridge calls are honoured and whether account data is appended, which is why the tests switch
 * between an own address and OUTSIDE. Payments are checked against the model's orders and
 * balances, and login state against App.
 */
package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.hybrid.presenter.CommonJsPresenter;
import com.wellevex.hybrid.view.EboWebClientActivity;
import com.wellevex.stub.Model;
import com.wellevex.ui.activity.WAPActivity;
import com.wellevex.ui.activity.monthly.Monthly_MainActivity;
import com.wellevex.ui.activity.monthly.Monthly_VipPrivilegeActivity;
import com.wellevex.ui.activity.pay.Pay_SuccessActivity;
import com.wellevex.ui.activity.sys.LoginActivity;
import com.wellevex.ui.activity.sys.VehicleNo_GetbackMainActivity;
import com.wellevex.ui.activity.sys.WebBrower;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** K1 the activity page (WAPActivity), K2 EboWebClientActivity and its bridge, K3 WebBrower. */
public class WebTest extends AppTest {

	static <T extends Activity> T open(Class<T> type, String url) {
		// The address travels as the "url" extra; setup runs the whole create-to-resume lifecycle.
		return Robolectric.buildActivity(type, new Intent().putExtra("url", url)).setup().get();
	}

	static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView));
	}

	/** The page's title as the WebView reports it, and what the header then shows. */
	static String titled(Activity a, String title) {
		WebView view = (WebView) a.findViewById(R.id.webView);
		// The shadow WebView loads no real page, so the title callback is called by hand; the
		// header text read right after shows what the activity made of it.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
		return ((TextView) a.findViewById(R.id.header_middle_label)).getText().toString();
	}

	/** The page calls a method of the "ebopark" bridge. */
	static void js(Activity a, String method, String... args) throws Exception {
		// The bridge is found under the name "ebopark". Its method is looked up by name with one
		// String parameter per argument, so the number of arguments picks the signature. A failure
		// inside the method surfaces as an InvocationTargetException.
		Object bridge = web(a).getJavascriptInterface("ebopark");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	static String session(Model model, String mobile) {
		// The account query the app appends to own addresses: token, user id as privatekey, then
		// mobile, in exactly this order because tests compare whole URLs.
		return "token=" + model.user(mobile).token + "&privatekey=" + model.user(mobile).id + "&mobile=" + mobile;
	}

	/** The web view starts showing this page, as after a link or a redirect. */
	static void shows(Activity a, String url) {
		// Passes a null favicon; this is what makes the given address the current page for the
		// bridge's checks.
		web(a).getWebViewClient().onPageStarted((WebView) a.findViewById(R.id.webView), url, null);
	}

	/**
	 * An address outside the app's own host.
	 */
	static final String OUTSIDE = "http://www.partner.example/page";

	static Intent started(Activity from, Class<?> type) {
		// getNextStartedActivity takes the intent off the queue, so successive calls check starts
		// in order; with nothing started, i is null and the call throws.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	static void press(String label) {
		await(() -> dialogShows(label));
		clickInDialog(label);
	}

	@Test
	public void theActivityPageGetsThePlatesAndPaysFromTheWallet() throws Exception {
		String mobile = newMobile();
		login(mobile);
		// The plate is built from the mobile number from index 6 on, so it is distinct per fresh
		// user.
		String carno = "粤B" + mobile.substring(6);
		model.bindPlate(mobile, carno);
		model.setBalance(mobile, 200);
		String url = "http://wx.vendor.example/index.php/Home/Uwash/index";
		WAPActivity wap = open(WAPActivity.class, url);
		assertEquals(url, web(wap).getLastLoadedUrl());
		assertEquals("年检代办", titled(wap, "年检代办"));

		js(wap, "readyToPullData", "A2");
		await(() -> web(wap).getLastLoadedUrl().startsWith("javascript:refresh("));
		// refresh receives, as quoted strings, the plates as a JSON array, an empty array, the
		// balance as a double, token, id and mobile.
		assertEquals("javascript:refresh('[\"" + carno + "\"]','[]','200.0','" + model.user(mobile).token + "','"
				+ model.user(mobile).id + "','" + mobile + "')", web(wap).getLastLoadedUrl());

		// Paying A2 from the wallet (type 3) takes 200 down to 80, so A2 costs 120; the success
		// screen gets type 18.
		js(wap, "pay", "{\"activityId\":\"A2\",\"paymenttype\":3}", "3");
		press("支付");
		await(() -> wap.isFinishing());
		assertEquals("支付成功", toast());
		assertEquals(80.0, model.balance(mobile), 0.001);
		assertEquals(18, started(wap, Pay_SuccessActivity.class).getIntExtra("type", -1));
	}

	@Test
	public void theActivityPageShowsRefusalsAndCancelsUnpaidOrders() throws Exception {
		String mobile = newMobile();
		login(mobile);
		model.setBalance(mobile, 20);
		WAPActivity wap = open(WAPActivity.class, "http://wx.vendor.example/index.php/Home/Uwash/index");

		// An unknown activity is refused by the server, and the page shows the server's message.
		js(wap, "pay", "{\"activityId\":\"A9\",\"paymenttype\":3}", "3");
		await(() -> "数据库不存在该基础数据".equals(toast()));

		js(wap, "pay", "{\"activityId\":\"A2\",\"paymenttype\":3}", "3");
		press("支付");
		await(() -> "余额不足".equals(toast()));
		assertEquals(20.0, model.balance(mobile), 0.001);

		// Counted before the cancelled attempt: cancelling still creates an order, which must then
		// end CANCELLED.
		int before = model.orders.size();
		js(wap, "pay", "{\"activityId\":\"A2\",\"paymenttype\":3}", "3");
		press("取消");
		await(() -> model.orders.size() > before && lastOrder().status == Model.CANCELLED);

		// WeChat answers "cancelled" (the stand-in does unless a test says paid).
		js(wap, "pay", "{\"activityId\":\"A1\",\"paymenttype\":1}", "1");
		press("支付");
		// The WeChat answer arrives only when the entry screen started by the payment is built; it
		// reports a cancel, the order ends CANCELLED and the page stays open.
		Robolectric.buildActivity(WXPayEntryActivity.class, started(wap, WXPayEntryActivity.class)).setup();
		await(() -> lastOrder().activity.equals("A1") && lastOrder().status == Model.CANCELLED);
		assertTrue(!wap.isFinishing());
	}

	/**
	 * Takes the last value in the map's iteration order as the newest order.
	 */
	private Model.Order lastOrder() {
		Model.Order last = null;
		for (Model.Order o : model.orders.values()) last = o;
		return last;
	}

	@Test
	public void theWebClientRedirectsPaysAndTellsThePage() {
		String mobile = newMobile();
		login(mobile);
		model.setBalance(mobile, 100);
		EboWebClientActivity page = open(EboWebClientActivity.class, Constants.WX_URL + "/index.php/Home/Activity/index");
		assertEquals("洗车套餐", titled(page, "洗车套餐"));
		CommonJsPresenter ebo = (CommonJsPresenter) web(page).getJavascriptInterface("ebo");
		// The bridge answers with strings: "true" when logged in, and the user id as privatekey.
		assertEquals("true", ebo.isLogin());
		assertEquals(String.valueOf(model.user(mobile).id), ebo.getPrivatekey());

		// The first argument is a page code ("2"), a JSON object with page and carno, or a URL.
		// With "1" a URL opens in a new web client with the account appended after "?". Text that
		// is none of these gives a toast.
		ebo.redirect("2", "0");
		started(page, Monthly_MainActivity.class);
		ebo.redirect("{\"page\":7,\"carno\":\"粤B12345\"}", "0");
		assertEquals("粤B12345", started(page, VehicleNo_GetbackMainActivity.class).getStringExtra("vehicleNo"));
		ebo.redirect("http://wx.vendor.example/index.php/Home/Order/list", "1");
		assertEquals("http://wx.vendor.example/index.php/Home/Order/list?" + session(model, mobile),
				started(page, EboWebClientActivity.class).getStringExtra("url"));
		ebo.redirect("三", "0");
		await(() -> "无效链接".equals(toast()));

		Model.Order order = model.activityOrder(mobile, "A1");
		// Arguments are joined by "&&": the order JSON, the pay type and a third value. Paying A1
		// takes 100 to 70, and the page then loads the success address with the account.
		ebo.handler("ebo.pay({\"orderno\":\"" + order.no + "\"}&&3&&7)");
		await(() -> web(page).getLastLoadedUrl().startsWith(Constants.WX_URL + "/index.php/Home/Order/activitySuccess"));
		assertEquals(Constants.WX_URL + "/index.php/Home/Order/activitySuccess?" + session(model, mobile),
				web(page).getLastLoadedUrl());
		assertEquals(Model.PAID, order.status);
		assertEquals(70.0, model.balance(mobile), 0.001);

		ebo.handler("ebo.close()");
		assertTrue(page.isFinishing());
	}

	@Test
	public void theWebClientAsksForALogInAndGoesBackAsItsCodeSays() {
		String mobile = newMobile();
		login(mobile);
		EboWebClientActivity page = open(EboWebClientActivity.class, Constants.WX_URL + "/index.php/Home/Activity/index");
		CommonJsPresenter ebo = (CommonJsPresenter) web(page).getJavascriptInterface("ebo");

		// An unpaid order stays unpaid when the wallet is short, and the page hears nothing.
		Model.Order order = model.activityOrder(mobile, "A2");
		// A fresh user has no balance, so A2 stays PENDING and the page loads nothing new.
		ebo.handler("ebo.pay({\"orderno\":\"" + order.no + "\"}&&3&&7)");
		settle();
		assertEquals(Model.PENDING, order.status);
		assertEquals(Constants.WX_URL + "/index.php/Home/Activity/index", web(page).getLastLoadedUrl());

		App.getInstance().logout();
		assertEquals("false", ebo.isLogin());
		// Logged out, both the page code and the own address with "1" lead to the login screen.
		// The Guide address with "0" still opens, unchanged, and "-1" closes the page.
		ebo.redirect("2", "0");
		started(page, LoginActivity.class);
		ebo.redirect("http://wx.vendor.example/index.php/Home/Order/list", "1");
		started(page, LoginActivity.class);
		ebo.redirect("http://wx.vendor.example/index.php/Home/Guide/index", "0");
		assertEquals("http://wx.vendor.example/index.php/Home/Guide/index",
				started(page, EboWebClientActivity.class).getStringExtra("url"));
		ebo.redirect("-1", "0");
		assertTrue(page.isFinishing());

		// Back goes back through the page's history, then closes; a #close page closes at once.
		EboWebClientActivity list = open(EboWebClientActivity.class, Constants.WX_URL + "/index.php/Home/Order/list");
		// Back first walks the page's history (exactly one goBack) and closes the screen once
		// there is none. An address ending "#close" closes at once even with history.
		web(list).setCanGoBack(true);
		click(list, R.id.header_left_btn);
		assertEquals(1, web(list).getGoBackInvocations());
		web(list).setCanGoBack(false);
		click(list, R.id.header_left_btn);
		assertTrue(list.isFinishing());
		EboWebClientActivity closing = open(EboWebClientActivity.class, Constants.WX_URL + "/index.php/Home/Order/done#close");
		web(closing).setCanGoBack(true);
		click(closing, R.id.header_left_btn);
		assertTrue(closing.isFinishing());
	}

	@Test
	public void theBrowserShowsTheTitleAndGivesTheAccountToOwnLinksOnly() throws Exception {
		String mobile = newMobile();
		login(mobile);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		String own = "http://wx.vendor.example/index.php/Home/Recommend/index/uid/" + model.user(mobile).id;
		RedirectUtil.redirectToWebBrower(from, "推荐有奖", own);
		WebBrower page = Robolectric.buildActivity(WebBrower.class, started(from, WebBrower.class)).setup().get();
		assertEquals("推荐有奖", ((TextView) page.findViewById(R.id.header_middle_label)).getText().toString());
		// An own link gets the account query plus a second "&token=". An outside link gets only
		// "?token=".
		assertEquals(own + "?" + session(model, mobile) + "&token=" + model.user(mobile).token, web(page).getLastLoadedUrl());

		String other = "http://www.partner.example/Recommend/index";
		RedirectUtil.redirectToWebBrower(from, "推荐有奖", other);
		WebBrower outside = Robolectric.buildActivity(WebBrower.class, started(from, WebBrower.class)).setup().get();
		assertEquals(other + "?token=" + model.user(mobile).token, web(outside).getLastLoadedUrl());

		js(page, "callShare", own, "推荐有奖", "1");
		assertEquals("未安装微信客户端！", toast());

		// Other links open in the web client; a Recommend link needs a log-in.
		RedirectUtil.redirectToWebBrower(from, "停车指南", "http://wx.vendor.example/index.php/Home/Guide/index");
		// Links other than Recommend open in the web client rather than the browser, with the
		// account appended. After logging out, a Recommend link leads to login.
		assertEquals("http://wx.vendor.example/index.php/Home/Guide/index?" + session(model, mobile),
				started(from, EboWebClientActivity.class).getStringExtra("url"));
		App.getInstance().logout();
		RedirectUtil.redirectToWebBrower(from, "推荐有奖", own);
		started(from, LoginActivity.class);
	}

	@Test
	public void theActivityPageAnswersOnlyItsOwnPagesAndDropsEveryLoadingDialog() throws Exception {
		login(newMobile());
		String own = "http://wx.vendor.example/index.php/Home/Uwash/index";
		WAPActivity wap = open(WAPActivity.class, own);
		// Counted right after opening, so index shown - 1 is the page's loading dialog. Every
		// dialog from there on, including any shown for the redirect, must be hidden once the
		// outside page finishes.
		int shown = ShadowDialog.getShownDialogs().size(); // the last one is the page's loading dialog
		WebView view = (WebView) wap.findViewById(R.id.webView);
		WebViewClient client = web(wap).getWebViewClient();
		client.shouldOverrideUrlLoading(view, "http://www.partner.example/go");
		client.shouldOverrideUrlLoading(view, OUTSIDE); // the link redirects
		shows(wap, OUTSIDE);
		client.onPageFinished(view, OUTSIDE);
		for (Dialog d : ShadowDialog.getShownDialogs().subList(shown - 1, ShadowDialog.getShownDialogs().size())) {
			assertFalse(d.isShowing());
		}

		// The outside page gets no account data, order, call or closing from the bridge; the own page does.
		int orders = model.orders.size();
		// Cleared first so the null check below sees only what the bridge calls might start.
		shadowOf(wap).clearNextStartedActivities();
		js(wap, "readyToPullData", "A2");
		js(wap, "pay", "{\"activityId\":\"A2\",\"paymenttype\":3}", "3");
		js(wap, "callPhone", "95000");
		js(wap, "close");
		settle();
		// No refresh call was loaded for the outside page; the last URL is still
		// "javascript:prepareToInit()".
		assertEquals("javascript:prepareToInit()", web(wap).getLastLoadedUrl());
		assertEquals(orders, model.orders.size());
		assertNull(shadowOf(wap).getNextStartedActivity());
		assertFalse(wap.isFinishing());
		shows(wap, own);
		js(wap, "close");
		assertTrue(wap.isFinishing());
	}

	@Test
	public void theWebClientAnswersOnlyOwnPagesAndGivesTheAccountToOwnAddressesOnly() {
		String mobile = newMobile();
		login(mobile);
		model.setBalance(mobile, 100);
		String own = Constants.WX_URL + "/index.php/Home/Activity/index";
		EboWebClientActivity page = open(EboWebClientActivity.class, own);
		CommonJsPresenter ebo = (CommonJsPresenter) web(page).getJavascriptInterface("ebo");

		// The account joins an own address's query; an outside address, or a pay callback there, gets none.
		ebo.redirect("http://wx.vendor.example/index.php/Home/Order/list?state=1", "1");
		// An address that already has a query gets the account joined with "&".
		assertEquals("http://wx.vendor.example/index.php/Home/Order/list?state=1&" + session(model, mobile),
				started(page, EboWebClientActivity.class).getStringExtra("url"));
		ebo.redirect(OUTSIDE, "1");
		assertEquals(OUTSIDE, started(page, EboWebClientActivity.class).getStringExtra("url"));
		Model.Order order = model.activityOrder(mobile, "A1");
		// A fourth argument gives the address to load after paying. For an outside one, the order
		// is still PAID but the address is loaded without the account.
		ebo.handler("ebo.pay({\"orderno\":\"" + order.no + "\"}&&3&&7&&" + OUTSIDE + ")");
		await(() -> Model.PAID == order.status && OUTSIDE.equals(web(page).getLastLoadedUrl()));

		// The outside page then shown gets nothing from the bridge.
		shows(page, OUTSIDE);
		// On an outside page the token is an empty string and close is ignored; back on the own
		// page the token is returned again.
		assertEquals("", ebo.getToken());
		ebo.handler("ebo.close()");
		assertFalse(page.isFinishing());
		shows(page, own);
		assertEquals(model.user(mobile).token, ebo.getToken());
	}

	@Test
	public void theBrowserAndThePrivilegePageAnswerOnlyOwnPagesAndTheBrowserKeepsItsPage() throws Exception {
		String mobile = newMobile();
		login(mobile);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		RedirectUtil.redirectToWebBrower(from, "推荐有奖", "http://wx.vendor.example/index.php/Home/Recommend/index");
		ActivityController<WebBrower> back = Robolectric.buildActivity(WebBrower.class, started(from, WebBrower.class)).setup();
		// Coming back to the browser keeps its page; an outside page there shares nothing.
		String loaded = web(back.get()).getLastLoadedUrl();
		// A full pause-to-resume cycle must not reload: the last loaded URL is unchanged.
		back.pause().stop().restart().start().resume();
		assertEquals(loaded, web(back.get()).getLastLoadedUrl());
		shows(back.get(), OUTSIDE);
		// The toast count is unchanged, which shows callShare from an outside page did nothing at
		// all.
		int toasts = ShadowToast.shownToastCount();
		js(back.get(), "callShare", OUTSIDE, "推荐有奖", "1");
		assertEquals(toasts, ShadowToast.shownToastCount());

		// The privilege page calls only from its own page, and gives the account to own addresses only.
		Monthly_VipPrivilegeActivity vip = Robolectric.buildActivity(Monthly_VipPrivilegeActivity.class,
				new Intent().putExtra("carNo", "粤B12345")).setup().get();
		shows(vip, OUTSIDE);
		shadowOf(vip).clearNextStartedActivities();
		// callPhone is ignored from an outside page. From PrivilegeUrl it starts an intent with
		// "tel:95000".
		js(vip, "callPhone", "95000");
		assertNull(shadowOf(vip).getNextStartedActivity());
		shows(vip, Constants.PrivilegeUrl);
		js(vip, "callPhone", "95000");
		assertEquals("tel:95000", shadowOf(vip).getNextStartedActivity().getDataString());
		// goToUwash opens the activity page with whatever address it is given, here an outside
		// one.
		js(vip, "goToUwash", OUTSIDE);
		assertEquals(OUTSIDE, started(vip, WAPActivity.class).getStringExtra("url"));
	}
}

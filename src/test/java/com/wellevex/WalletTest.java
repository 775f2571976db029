/*
 * Drives the wallet screens under Robolectric against the shared server model that AppTest
 * provides. Each test logs in a fresh mobile number, seeds the model (balance, coupons, plates),
 * builds a screen and clicks through it. It then checks both what the views show and what the
 * model stored. Results that arrive after a click are waited for with await or settle, and the
 * move to another screen is expected with next. PayTask.testPaid is static state that decides
 * whether a payment succeeds; it is switched on only inside try/finally, so every other test sees
 * failing payments.
 */
package com.wellevex;

import static com.wellevex.PlatesTest.tail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.thankall.switchbutton.SwitchButton;

import com.alipay.sdk.app.PayTask;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.CouponInfo;
import com.wellevex.stub.Model;
import com.wellevex.ui.activity.Account_ChargeMoneyActivity;
import com.wellevex.ui.activity.pay.Coupon_GiftActivity;
import com.wellevex.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.ui.activity.pay.Pay_SuccessActivity;
import com.wellevex.ui.activity.sys.LoginActivity;
import com.wellevex.ui.activity.sys.Login_AddVehicleActivity;
import com.wellevex.ui.activity.user.User_AutoPayRuleActivity;
import com.wellevex.ui.activity.user.User_CouponActivity;
import com.wellevex.ui.activity.user.User_CouponRuleActivity;
import com.wellevex.ui.activity.user.User_MyBalanceActivity;
import com.wellevex.view.XListView;
import com.wellevex.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** E1 balance and auto-pay, E2 recharge, F1 my coupons, F2 gift coupons. */
public class WalletTest extends AppTest {

	/**
	 * When a ListView has header or footer views, getAdapter returns a HeaderViewListAdapter whose
	 * count includes them. Unwrapping leaves only the data rows, so with 20 coupons and the
	 * load-more footer the wrapper counts 21 while rows(list).getCount() is 20.
	 */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	@Test
	public void theBalanceAndTheAutoPaySwitchComeFromTheServer() {
		String mobile = newMobile();
		login(mobile);
		// The balance is seeded before the screen is built, so its first load must already show
		// it, formatted as "￥12.5".
		model.setBalance(mobile, 12.5);
		User_MyBalanceActivity balance = Robolectric.buildActivity(User_MyBalanceActivity.class).setup().get();
		await(() -> "￥12.5".equals(text(balance, R.id.balanceTV)));
		// Lets pending work finish so the switch holds the server's answer before it is read and
		// clicked.
		settle();
		SwitchButton auto = (SwitchButton) balance.findViewById(R.id.attentionSwitch);
		assertFalse(auto.isChecked());
		auto.performClick();
		await(() -> "自动支付已打开".equals(toast()));
		// Switching on stores the auto-pay entry in the user's configs on the server and also sets
		// the app-wide flag.
		assertTrue(model.user(mobile).configs.containsKey("Notification/AutoPayment"));
		assertTrue(App.getInstance().isAutoPay());

		// A second screen instance must read the switch state back from the server; the checked
		// state comes after setup, hence the await.
		User_MyBalanceActivity again = Robolectric.buildActivity(User_MyBalanceActivity.class).setup().get();
		SwitchButton autoAgain = (SwitchButton) again.findViewById(R.id.attentionSwitch);
		await(() -> autoAgain.isChecked());
		autoAgain.performClick();
		await(() -> "自动支付已关闭".equals(toast()));
		// Switching off removes the entry again; for a fresh user no other config exists, so the
		// map must be empty.
		assertTrue(model.user(mobile).configs.isEmpty());

		click(again, R.id.tips);
		User_AutoPayRuleActivity rule = next(again, User_AutoPayRuleActivity.class);
		assertTrue(text(rule, R.id.tvRule).contains("不超过50元"));
		click(again, R.id.charge);
		next(again, Account_ChargeMoneyActivity.class);
	}

	@Test
	public void aRechargeRaisesTheBalanceOnlyWhenPaid() {
		String mobile = newMobile();
		login(mobile);
		// Starting at 5 makes the final 55 prove that exactly one 50 credit was applied.
		model.setBalance(mobile, 5);
		Account_ChargeMoneyActivity charge = Robolectric.buildActivity(Account_ChargeMoneyActivity.class).setup().get();
		await(() -> "充值满100送10元停车券，满300送40元".equals(text(charge, R.id.tvCouponInfo)));
		assertEquals(mobile, text(charge, R.id.edvchargeusername));
		findText(charge.findViewById(R.id.gridView), "50元").performClick();
		click(charge, R.id.btnOk);
		Pay_PayWayActivity way = next(charge, Pay_PayWayActivity.class);
		assertEquals("50", text(way, R.id.tvwfeeofscore));
		way.findViewById(2).performClick(); // Alipay

		// First attempt runs with testPaid false, so the payment fails. Its order (purpose 1, 5000
		// cents for the 50 tile) must end CANCELLED and leave the balance at 5.0.
		click(way, R.id.btnOk);
		await(() -> dialogShows("确认支付？"));
		clickInDialog("支付");
		await(() -> "支付失败".equals(toast()));
		Model.Order unpaid = lastOrder(mobile);
		await(() -> unpaid.status == Model.CANCELLED);
		assertEquals(1, unpaid.purpose);
		assertEquals(5000, unpaid.cents);
		assertEquals(5.0, model.balance(mobile), 0);

		// Reset in finally even if the await times out, since the flag is static and would leak
		// into later tests.
		PayTask.testPaid = true;
		try {
			click(way, R.id.btnOk);
			await(() -> dialogShows("确认支付？"));
			clickInDialog("支付");
			// peekNextStartedActivity leaves the intent queued so it can be taken and checked
			// below.
			await(() -> shadowOf(way).peekNextStartedActivity().getComponent().getClassName().equals(Pay_SuccessActivity.class.getName()));
		} finally {
			PayTask.testPaid = false;
		}
		Intent success = shadowOf(way).getNextStartedActivity();
		assertEquals(Pay_SuccessActivity.class.getName(), success.getComponent().getClassName());
		Model.Order paid = model.order(success.getStringExtra("orderno"));
		// A successful SDK answer alone leaves the order PENDING. Only the provider's notice
		// through notifyPaid credits the balance: 5 + 50 = 55.
		assertEquals(Model.PENDING, paid.status);
		model.notifyPaid(paid.no); // the provider reports the payment
		assertEquals(55.0, model.balance(mobile), 0);

		// WeChat answers through the app's own entry screen; the same action sent from outside the app confirms nothing
		way.findViewById(1).performClick();
		// The order is captured right after the confirm click; the broadcast below, sent from the
		// application context, must not count as a payment.
		click(way, R.id.btnOk);
		await(() -> dialogShows("确认支付？"));
		clickInDialog("支付");
		Model.Order wx = lastOrder(mobile);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.ACTION_WX_PAY).putExtra("errCode", 0));
		next(way, WXPayEntryActivity.class);
		await(() -> wx.status == Model.CANCELLED);
		// The entry screen was already taken by next, so anything still queued may be null, but it
		// must not be the success screen.
		Intent last = shadowOf(way).getNextStartedActivity();
		assertFalse(last != null && last.getComponent().getClassName().equals(Pay_SuccessActivity.class.getName()));
	}

	@Test
	public void rechargeAndAutoPayRefusals() {
		String mobile = newMobile();
		login(mobile);
		User_MyBalanceActivity balance = Robolectric.buildActivity(User_MyBalanceActivity.class).setup().get();
		settle();
		SwitchButton auto = (SwitchButton) balance.findViewById(R.id.attentionSwitch);
		// A fresh user has no balance, so turning auto-pay on is refused: the switch stays off and
		// a dialog offers recharging instead.
		auto.performClick();
		assertFalse(auto.isChecked());
		assertTrue(dialogShows("余额不足，请先充值"));
		clickInDialog("充值");
		Account_ChargeMoneyActivity charge = next(balance, Account_ChargeMoneyActivity.class);
		assertTrue(model.user(mobile).configs.isEmpty());

		click(charge, R.id.btnOk);
		assertEquals("请填入充值金额", toast());
		GridView grid = (GridView) charge.findViewById(R.id.gridView);
		// The grid's last child is the free-amount field; getCount() - 1 is its position.
		EditText own = (EditText) grid.getChildAt(grid.getCount() - 1);
		own.setText("8");
		click(charge, R.id.btnOk);
		assertEquals("充值金额需不低于10元", toast());
		// "030" is accepted as 30, above the minimum of 10, as the pay-way screen later shows
		// "30". The 7-digit account is then refused before any server call.
		own.setText("030");
		type(charge, R.id.edvchargeusername, "1380000");
		click(charge, R.id.btnOk);
		assertEquals("请填入有效的充值账户", toast());
		// A valid but unregistered number passes the local checks; only the server refuses it, at
		// pay time.
		type(charge, R.id.edvchargeusername, newMobile());
		click(charge, R.id.btnOk);
		Pay_PayWayActivity way = next(charge, Pay_PayWayActivity.class);
		assertEquals("30", text(way, R.id.tvwfeeofscore));
		click(way, R.id.btnOk);
		await(() -> "账号不存在".equals(toast()));
	}

	@Test
	public void myCouponsArePagedRefreshedAndShownAsTheServerHoldsThem() {
		String mobile = newMobile();
		login(mobile);
		// 20 usable coupons, then one used and one expired (validity -1), 22 in all. The first
		// page holds 20, newest first, so the last added comes first.
		for (int i = 1; i <= 20; i++) model.addCoupon(mobile, "停车券" + i, 5, "000000", "0", 30);
		model.addCoupon(mobile, "已用券", 8, "000000", "0", 30).used = true;
		model.addCoupon(mobile, "过期券", 3, "440300001", "0", -1);
		User_CouponActivity coupons = Robolectric.buildActivity(User_CouponActivity.class).setup().get();
		XListView list = (XListView) coupons.findViewById(R.id.listview);
		await(() -> rows(list).getCount() == 20);
		CouponInfo expired = (CouponInfo) rows(list).getItem(0);
		// Name, state, park name and viewed flag joined by "/"; the park name is looked up from
		// the park code given to addCoupon.
		assertEquals("过期券/0/福田中心停车场/0", expired.getName() + "/" + expired.getState() + "/" + expired.getParkname() + "/" + expired.getViewed());
		assertEquals(3, ((CouponInfo) rows(list).getItem(1)).getState());

		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the last position of the wrapping adapter, and getView with a null
		// convertView returns that footer view.
		View more = findText(all.getView(all.getCount() - 1, null, list), "点击加载更多");
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The second page brings the remaining 2; the oldest coupon ends up last at index 21, and
		// the footer hides once nothing more is left.
		await(() -> rows(list).getCount() == 22);
		assertEquals("停车券1", ((CouponInfo) rows(list).getItem(21)).getName());
		assertEquals(View.GONE, more.getVisibility());

		model.addCoupon(mobile, "新券", 10, "000000", "0", 30);
		// A 300-pixel pull refreshes from the first page: the count drops back to 20 and the new
		// coupon leads.
		pull(list, 300);
		await(() -> rows(list).getCount() == 20 && "新券".equals(((CouponInfo) rows(list).getItem(0)).getName()));
		// The new coupon has not been seen yet, while one already listed now reports viewed = 1.
		assertEquals(0, ((CouponInfo) rows(list).getItem(0)).getViewed());
		assertEquals(1, ((CouponInfo) rows(list).getItem(1)).getViewed());
		// Removes this user's coupons while holding the model's monitor, so the change doesn't
		// interleave with code that synchronizes on the model.
		synchronized (model) {
			model.coupons.values().removeIf(c -> c.owner == model.user(mobile).id);
		}
		pull(list, 300);
		await(() -> rows(list).getCount() == 0);

		click(coupons, R.id.header_right_text);
		next(coupons, User_CouponRuleActivity.class);

		// A second fresh user has no coupons, so the empty view must become visible.
		login(newMobile());
		User_CouponActivity none = Robolectric.buildActivity(User_CouponActivity.class).setup().get();
		await(() -> none.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theFirstPlateEarnsTheNewUserGiftWhichIsShownAndOfferedForSharing() {
		String mobile = newMobile();
		LoginActivity login = login(mobile);
		Login_AddVehicleActivity add = next(login, Login_AddVehicleActivity.class);
		// The first plate of a new account; its dialog must be dismissed before the add screen
		// finishes and the gift screen follows.
		type(add, R.id.edtvechicleno, tail('G', mobile));
		click(add, R.id.btnnext);
		await(() -> dialogShows("知道了"));
		clickInDialog("知道了");
		await(() -> add.isFinishing());
		Coupon_GiftActivity gift = next(add, Coupon_GiftActivity.class);
		assertEquals("新用户礼包", text(gift, R.id.header_middle_label));
		ListView earned = (ListView) gift.findViewById(R.id.lvCoupons);
		assertEquals(2, earned.getAdapter().getCount());
		assertEquals("新用户停车券", ((CouponInfo) earned.getAdapter().getItem(0)).getName());
		assertNotNull(findText(earned, "新用户月租券"));

		// With WeChat not installed, sharing only shows a toast and the gift screen stays open.
		// Showing the coupons opens the list and finishes the gift screen.
		click(gift, R.id.tv_share);
		assertEquals("未安装微信客户端！", toast());
		assertFalse(gift.isFinishing());
		click(gift, R.id.tv_show);
		next(gift, User_CouponActivity.class);
		assertTrue(gift.isFinishing());
	}

	/** A finger pulls the list down by dy pixels and lets go. */
	private static void pull(ListView list, int dy) {
		// One timestamp is used as both down time and event time for every event. For dy = 300 the
		// moves run at y = 120, 140 … 400 (15 moves), and the release happens at 400.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 100 + dy; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
	}
}

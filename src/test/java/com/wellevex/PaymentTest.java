package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellevex.common.Constants;
import com.wellevex.hybrid.view.EboWebClientActivity;
import com.wellevex.model.BestPayInfo;
import com.wellevex.model.PayForMonthlyTimeModel;
import com.wellevex.stub.Model;
import com.wellevex.ui.activity.Account_MainActivity;
import com.wellevex.ui.activity.MainActivity;
import com.wellevex.ui.activity.pay.Coupon_GiftActivity;
import com.wellevex.ui.activity.pay.Pay_BestPayActivity;
import com.wellevex.ui.activity.pay.Pay_ParkingActivity;
import com.wellevex.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.ui.activity.pay.Pay_SelectCouponActivity;
import com.wellevex.ui.activity.pay.Pay_SelectDeductionActivity;
import com.wellevex.ui.activity.pay.Pay_SuccessActivity;
import com.wellevex.ui.activity.qrcode.QRcodeActivity;
import com.wellevex.view.CustomProgressDialog;
import com.wellevex.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/** D1-D4: paying for parking, third-party pay ways, scan to pay, payment records. */
public class PaymentTest extends AppTest {

	// ------------------------------------------------------------------ D1 pay from the wallet

	@Test
	public void payForParkingFromTheWallet() {
		String mobile = newMobile(), carno = "粤B" + mobile.substring(6);
		login(mobile);
		model.bindPlate(mobile, carno);
		model.setBalance(mobile, 100);
		model.enterPark(carno, "440300001", 130); // 3 started hours at 5 yuan
		model.addDeduction(mobile, "440300001", "两元抵扣券", 0, 2, 10);
		Model.Deduction five = model.addDeduction(mobile, "440300001", "五元抵扣券", 0, 5, 10);
		Model.Coupon coupon = model.addCoupon(mobile, "停车券", 3, "000000", "0", 30);

		ActivityController<MainActivity> homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = homeScreen.get();
		await(() -> text(home, R.id.payValueTv).equals("￥15.0"));
		click(home, R.id.toPayImg);
		Pay_ParkingActivity pay = next(home, Pay_ParkingActivity.class);
		await(() -> text(pay, R.id.tvCoupon).equals("请选择优惠券"));
		assertEquals(carno, text(pay, R.id.tvVehicle));
		assertEquals("15元", text(pay, R.id.tvMoney));
		assertEquals("两元抵扣券", text(pay, R.id.tvDeduction));
		assertEquals("￥13.0", text(pay, R.id.tvAll));

		click(pay, R.id.showEntranceImg);
		await(() -> pay.getFragmentManager().findFragmentByTag("show img") != null);

		choose(pay, R.id.tvDeduction, Pay_SelectDeductionActivity.class, 1);
		assertEquals("五元抵扣券", text(pay, R.id.tvDeduction));
		choose(pay, R.id.tvCoupon, Pay_SelectCouponActivity.class, 0);
		assertEquals("优惠3元", text(pay, R.id.tvCoupon));
		assertEquals("￥7.0", text(pay, R.id.tvAll));

		payWith(pay, 3);
		await(() -> pay.isFinishing());
		assertEquals("支付成功", toast());
		Model.Order order = lastOrder(mobile);
		assertEquals(Model.PAID, order.status);
		assertEquals(700, order.cents);
		assertEquals(93, model.balance(mobile), 0.001);
		assertTrue(coupon.used && five.used);

		Pay_SuccessActivity success = next(pay, Pay_SuccessActivity.class);
		assertEquals("请于15分钟内出场", text(success, R.id.tvPayLabel));
		await(() -> shadowOf(success).peekNextStartedActivity() != null && shadowOf(success).peekNextStartedActivity()
				.getComponent().getClassName().equals(Coupon_GiftActivity.class.getName()));
		next(success, Coupon_GiftActivity.class);
		assertTrue(model.coupons.values().stream().anyMatch(c -> c.owner == model.user(mobile).id && c.name.equals("停车返券")));

		homeScreen.pause().resume();
		await(() -> text(home, R.id.payValueTv).equals("￥0.0"));
	}

	// ------------------------------------------------------------------ D1 rules and refusals

	@Test
	public void amountAfterDeductionAndCouponTooSmallABalanceAnExpiredFeeAndALockedCoupon() throws Exception {
		String mobile = newMobile(), carno = "粤C" + mobile.substring(6);
		login(mobile);
		model.bindPlate(mobile, carno);
		model.setBalance(mobile, 5);
		model.enterPark(carno, "440300001", 130);
		model.addDeduction(mobile, "440300001", "全免券", 1, 0, 10);
		model.addDeduction(mobile, "440300001", "两元券", 0, 2, 10);
		model.addCoupon(mobile, "大额券", 20, "000000", "0", 30);

		Pay_ParkingActivity pay = openPayScreen();
		// a full waiver leaves nothing to pay and no room for a coupon; only the wallet is offered
		assertEquals("全免券", text(pay, R.id.tvDeduction));
		assertEquals("暂无可用优惠券", text(pay, R.id.tvCoupon));
		assertEquals("￥0.0", text(pay, R.id.tvAll));
		assertEquals(Arrays.asList(3), shownPayWays(pay));

		choose(pay, R.id.tvDeduction, Pay_SelectDeductionActivity.class, 1);
		assertEquals("￥13.0", text(pay, R.id.tvAll));
		assertEquals(Arrays.asList(2, 1, 3, 0), shownPayWays(pay));
		// a coupon worth more than what is left brings the amount to 0, not below
		choose(pay, R.id.tvCoupon, Pay_SelectCouponActivity.class, 0);
		assertEquals("￥0.0", text(pay, R.id.tvAll));
		assertEquals(Arrays.asList(3), shownPayWays(pay));
		choose(pay, R.id.tvCoupon, Pay_SelectCouponActivity.class, -1);
		assertEquals("不使用优惠券", text(pay, R.id.tvCoupon));
		assertEquals("￥13.0", text(pay, R.id.tvAll));

		// 13 yuan from a 5 yuan wallet: refused before any order is made
		((RadioGroup) pay.findViewById(R.id.radioGroup_paytype)).check(3);
		click(pay, R.id.btnPay);
		assertTrue(dialogText().contains("你的账户余额不足，立即充值？"));
		clickInDialog("取消");
		assertNull(lastOrder(mobile));

		// a fee quoted more than 60 seconds ago is fetched again first (the quote is dated a minute back;
		// meanwhile an hour passes at the park)
		Field quoted = Pay_ParkingActivity.class.getDeclaredField("oldTime");
		quoted.setAccessible(true);
		quoted.setLong(pay, quoted.getLong(pay) - 61000);
		model.passMinutes(60);
		try {
			click(pay, R.id.btnPay);
			assertTrue(dialogText().contains("信息过期，请重新获取费用"));
			clickInDialog("确定");
			click(pay, R.id.tvDeduction); // tapped while the fee is fetched again: nothing opens
			await(() -> text(pay, R.id.tvMoney).equals("20元"));
		} finally {
			model.passMinutes(-60);
		}
		assertEquals("￥18.0", text(pay, R.id.tvAll));

		// with auto-pay on the best coupon is taken by itself; choosing another locks it to the plate
		model.user(mobile).configs.put("Notification/AutoPayment", new String[] { "Notification", "AutoPayment", "0" });
		Model.Coupon small = model.addCoupon(mobile, "小额券", 1, "000000", "0", 30);
		ActivityController<Pay_ParkingActivity> autoScreen = Robolectric.buildActivity(Pay_ParkingActivity.class).setup();
		Pay_ParkingActivity auto = autoScreen.get();
		await(() -> text(auto, R.id.tvCoupon).equals("优惠20元"));
		choose(auto, R.id.tvCoupon, Pay_SelectCouponActivity.class, 1);
		await(() -> "优惠券修改成功".equals(toast()));
		assertEquals(carno, small.lock);
		assertEquals("优惠1元", text(auto, R.id.tvCoupon));
		// back from the coupon list the screen starts again (its spinner) before the choice arrives; no spinner stays
		choose(auto, R.id.tvCoupon, Pay_SelectCouponActivity.class, 0, () -> autoScreen.pause().stop().restart());
		autoScreen.resume();
		await(() -> !spinnerShows(auto));
	}

	// ------------------------------------------------------------------ D2 third-party pay ways

	@Test
	public void thirdPartyPayWaysAnswerUnpaid() throws Exception {
		String mobile = newMobile(), carno = "粤A" + mobile.substring(6);
		login(mobile);
		model.bindPlate(mobile, carno);
		model.enterPark(carno, "440300001", 130);
		Pay_ParkingActivity pay = openPayScreen();

		// WeChat answers through the app's wxapi entry activity and the com.wellevex.wxpay broadcast
		payWith(pay, 1);
		next(pay, WXPayEntryActivity.class);
		Model.Order wx = lastOrder(mobile);
		await(() -> wx.status == Model.CANCELLED);
		payWith(pay, 2); // Alipay: the order signed by AlipayHelper goes to PayTask
		Model.Order ali = lastOrder(mobile);
		await(() -> ali.status == Model.CANCELLED);
		assertEquals("支付失败", toast());
		payWith(pay, 0); // UnionPay
		Model.Order union = lastOrder(mobile);
		await(() -> union.status == Model.CANCELLED);
		assertEquals("支付取消", toast());
		assertFalse(pay.isFinishing());

		// a paid answer (test switch) is confirmed and leads to the success screen; only the provider's notice pays the order
		WXAPIFactory.testPaid = true;
		try {
			payWith(pay, 1);
			next(pay, WXPayEntryActivity.class);
			await(() -> pay.isFinishing());
		} finally {
			WXAPIFactory.testPaid = false;
		}
		assertEquals(Pay_SuccessActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Model.PENDING, lastOrder(mobile).status);

		// BestPay is offered on the pay-way screen, e.g. when buying a time-period space at a park that takes it
		PayForMonthlyTimeModel buy = new PayForMonthlyTimeModel();
		buy.parkcode = "440100001";
		buy.saleid = "S2001";
		buy.carno = carno;
		buy.renewalmonths = "3";
		buy.totalmoney = buy.ordermoney = "840";
		buy.orderdesc = "购买时段月租";
		buy.paysupports = new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 5));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pay_PayWayActivity.class).putExtra("type", 5).putExtra("obj", buy);
		Pay_PayWayActivity way = Robolectric.buildActivity(Pay_PayWayActivity.class, intent).setup().get();
		((RadioGroup) way.findViewById(R.id.radioGroup_paytype)).check(3); // an empty wallet is refused with no spinner left
		click(way, R.id.btnOk);
		assertEquals("余额不足，请选择其他方式", toast());
		assertFalse(spinnerShows(way));
		((RadioGroup) way.findViewById(R.id.radioGroup_paytype)).check(5);
		click(way, R.id.btnOk);
		await(() -> dialogText().contains("确认支付？"));
		clickInDialog("支付");
		Pay_BestPayActivity best = next(way, Pay_BestPayActivity.class);
		BestPayInfo info = best.getIntent().getParcelableExtra("info");
		Model.Order bestOrder = lastOrder(mobile);
		assertEquals(bestOrder.no, info.getPostData().getORDERSEQ());
		assertEquals("84000", info.getPostData().getORDERAMOUNT());
		assertEquals(Model.PENDING, bestOrder.status);
		Method form = Pay_BestPayActivity.class.getDeclaredMethod("getPostData");
		form.setAccessible(true);
		String posted = (String) form.invoke(best); // a form body: each value encoded
		assertTrue(posted.startsWith("payweburl=" + URLEncoder.encode(info.getPayweburl(), "utf-8") + "&"));
		assertTrue(posted.contains("&PRODUCTDESC=" + URLEncoder.encode("购买时段月租", "utf-8") + "&"));
	}

	// ------------------------------------------------------------------ D3 scan to pay

	@Test
	public void aScannedParkCodeOpensItsPageAndAForeignCodeIsRefused() throws Exception {
		String mobile = newMobile(), carno = "粤D" + mobile.substring(6);
		login(mobile);
		model.bindPlate(mobile, carno);
		QRcodeActivity scan = Robolectric.buildActivity(QRcodeActivity.class).setup().get();

		scan.decodeFrame(frame("https://pay.example.com/park?parkcode=440300001"), 320, 240);
		await(() -> scan.getHandler().hasMessages(R.id.restart_preview));
		assertEquals("无效二维码，请扫描e泊二维码。", toast());
		assertFalse(scan.isFinishing());

		String code = Constants.CouponURL + "?parkcode=440300001";
		scan.decodeFrame(frame(code), 320, 240);
		await(() -> scan.isFinishing());
		Intent page = shadowOf(scan).getNextStartedActivity();
		assertEquals(EboWebClientActivity.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra("url");
		assertTrue(url.startsWith(code + "&carno=" + URLEncoder.encode(carno, "utf-8")) && url.contains("token="));
	}

	// ------------------------------------------------------------------ D4 payment records

	@Test
	public void paidOrdersAreListedPageByPage() {
		String mobile = newMobile(), carno = "粤E" + mobile.substring(6);
		login(mobile);
		model.bindPlate(mobile, carno);
		model.setBalance(mobile, 200);
		model.user(mobile).configs.put("Notification/AutoPayment", new String[] { "Notification", "AutoPayment", "0" });
		for (int i = 0; i < 21; i++) { // 21 stays of an hour, each paid from the wallet at the exit
			model.enterPark(carno, "440300001", 60);
			model.exitPark(carno);
		}
		Account_MainActivity records = Robolectric.buildActivity(Account_MainActivity.class).setup().get();
		ListView trades = list(records, 1);
		await(() -> trades.getAdapter().getCount() == 20 + 2); // the list's own header and footer
		View row = trades.getAdapter().getView(1, null, trades);
		assertEquals("自动支付停车费", ((TextView) row.findViewById(R.id.record_tvTitle)).getText().toString());
		assertEquals("福田中心停车场 " + carno, ((TextView) row.findViewById(R.id.record_tvDetail)).getText().toString());
		assertEquals("-5.00", ((TextView) row.findViewById(R.id.record_tvMoney)).getText().toString());

		View footer = trades.getAdapter().getView(trades.getAdapter().getCount() - 1, null, trades);
		findText(footer, "点击加载更多").performClick();
		await(() -> trades.getAdapter().getCount() == 21 + 2);
		View noRefunds = ((View) list(records, 2).getParent()).findViewById(R.id.record_tvEmpty);
		await(() -> noRefunds.getVisibility() == View.VISIBLE);
	}

	// ------------------------------------------------------------------ helpers

	private Pay_ParkingActivity openPayScreen() {
		Pay_ParkingActivity pay = Robolectric.buildActivity(Pay_ParkingActivity.class).setup().get();
		await(() -> text(pay, R.id.tvMoney).length() > 0);
		settle(); // the coupons follow the fee
		return pay;
	}

	/** Picks a pay way on the pay screen, submits and confirms the order. */
	private static void payWith(Pay_ParkingActivity pay, int way) {
		((RadioGroup) pay.findViewById(R.id.radioGroup_paytype)).check(way);
		click(pay, R.id.btnPay);
		await(() -> dialogText().contains("确认支付？"));
		clickInDialog("支付");
	}

	/** Opens a coupon or deduction list from the pay screen and picks a row (-1: "don't use"). */
	private static void choose(Activity pay, int field, Class<? extends Activity> screen, int row) {
		choose(pay, field, screen, row, () -> {});
	}

	/** As above; back runs after the pick, before the result reaches the pay screen. */
	private static void choose(Activity pay, int field, Class<? extends Activity> screen, int row, Runnable back) {
		click(pay, field);
		Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
		Activity list = Robolectric.buildActivity(screen, pick).setup().get();
		if (row < 0) {
			click(list, R.id.tvNoUse);
		} else {
			ListView rows = (ListView) list.findViewById(R.id.listview);
			shadowOf(rows).populateItems();
			rows.getChildAt(row).performClick();
		}
		back.run();
		shadowOf(pay).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	private static ArrayList<Integer> shownPayWays(Activity pay) {
		ArrayList<Integer> ways = new ArrayList<Integer>();
		if (text(pay, R.id.tvExpansion).equals("更多支付方式")) click(pay, R.id.layout_expansion); // shows them all
		RadioGroup group = (RadioGroup) pay.findViewById(R.id.radioGroup_paytype);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getVisibility() == View.VISIBLE) ways.add((Integer) group.getChildAt(i).getTag());
		}
		return ways;
	}

	private static ListView list(Account_MainActivity records, int type) {
		for (Fragment f : records.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("type") == type) return (ListView) f.getView().findViewById(R.id.record_listView);
		}
		throw new AssertionError("no page " + type);
	}

	/** A camera frame (NV21 size; the luminance plane holds the code) showing a QR code made with zxing. */
	private static byte[] frame(String text) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 240);
		byte[] frame = new byte[320 * 240 * 3 / 2];
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) frame[y * 320 + x] = (byte) (code.get(x, y) ? 16 : 235);
		}
		return frame;
	}

	/** Whether a progress dialog of this screen (its context wraps the screen) is on display. */
	private static boolean spinnerShows(Activity a) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomProgressDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == a) return true;
		}
		return false;
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	private static StringBuilder texts(View v, StringBuilder out) {
		if (v instanceof TextView) out.append('[').append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}

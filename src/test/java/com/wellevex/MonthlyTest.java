/*
 * Robolectric tests cover the monthly parking card screens: the card list, a card's detail and
 * rules, renewal paid from the wallet, authorised plates, the expiry reminder and the VIP trial.
 * Each test seeds AppTest's server model with bound plates, cards at park codes and a wallet
 * balance for a freshly logged-in user. It then builds each screen from the intent the previous
 * screen started, which next takes off the application's queue. The helpers at the end wrap the
 * recurring steps: counting list rows, picking from popups and number pickers, paying from the
 * wallet, and opening the renewal or authorisation screen.
 */
package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wellevex.stub.Model;
import com.wellevex.ui.activity.monthly.Monthly_AuthorizationActivity;
import com.wellevex.ui.activity.monthly.Monthly_DetailActivity;
import com.wellevex.ui.activity.monthly.Monthly_DetailRuleActivity;
import com.wellevex.ui.activity.monthly.Monthly_GuideActivity;
import com.wellevex.ui.activity.monthly.Monthly_MainActivity;
import com.wellevex.ui.activity.monthly.Monthly_RenewActivity;
import com.wellevex.ui.activity.monthly.Monthly_SettingActivity;
import com.wellevex.ui.activity.monthly.Monthly_SettingNotifyActivity;
import com.wellevex.ui.activity.monthly.Monthly_VipPrivilegeActivity;
import com.wellevex.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.ui.activity.pay.Pay_SuccessActivity;
import com.wellevex.ui.activity.sys.Info_SettingActivity;
import com.wellevex.utils.LocalStorage;
import com.wellevex.view.CustomProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.LocalDate;

/** G1-G5: monthly cards, their renewal, authorised plates, the expiry reminder and the VIP trial. */
public class MonthlyTest extends AppTest {
	/**
	 * Counter behind plate(); being static it keeps plates distinct across the tests of one run.
	 */
	private static int plates;

	private static String plate() {
		// Incremented before formatting, so the plates run 粤M00001, 粤M00002 and so on.
		return String.format("粤M%05d", ++plates);
	}

	@Test
	public void cardsShowParkPlateAndEndDateAndOpenTheirDetailAndRules() {
		String mobile = newMobile();
		login(mobile);
		String carno = plate();
		model.bindPlate(mobile, carno);
		// LocalDate.toString gives yyyy-MM-dd, the same text the screens show for the end date.
		String till = LocalDate.now().plusDays(20).toString();
		// Park 440300002 is shown as 南山科技园停车场 at 260元/月, as the detail asserts.
		model.addMonthlyCard(mobile, carno, "440300002", till);

		Monthly_MainActivity main = Robolectric.buildActivity(Monthly_MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		await(() -> count(list) == 1);
		View card = row(list, 0);
		assertEquals("南山科技园停车场", text(card, R.id.car_tvParkName));
		assertEquals("车牌：" + carno, text(card, R.id.car_tvVehicle));
		assertEquals("有效期至：" + till, text(card, R.id.car_tvTillDate));

		card.performClick();
		// Robolectric records a started screen without building it, so the detail is built by hand
		// from the recorded intent.
		Intent open = next(Monthly_DetailActivity.class);
		Monthly_DetailActivity detail = Robolectric.buildActivity(Monthly_DetailActivity.class, open).setup().get();
		assertEquals("南山科技园停车场", text(detail, R.id.tvParkName));
		assertEquals(carno, text(detail, R.id.tvVehicleNo));
		assertEquals(till, text(detail, R.id.tvValidTime));
		assertEquals("260元/月", text(detail, R.id.tvFee));
		// The lot list must not end with a trailing comma.
		assertFalse(text(detail, R.id.tvLotNo).endsWith(","));
		// The address comes from a later request, so it is awaited.
		await(() -> text(detail, R.id.tvParkAddress).equals("深圳市南山区科苑路15号"));
		click(detail, R.id.header_right_btn);
		Robolectric.buildActivity(Monthly_DetailRuleActivity.class, next(Monthly_DetailRuleActivity.class)).setup();

		// A user without cards is offered the guide, which lists the parks renewable in the app.
		login(newMobile());
		Monthly_MainActivity none = Robolectric.buildActivity(Monthly_MainActivity.class).setup().get();
		await(() -> none.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
		click(none, R.id.tv_pay);
		Monthly_GuideActivity guide = Robolectric.buildActivity(Monthly_GuideActivity.class,
				next(Monthly_GuideActivity.class)).setup().get();
		ListView parks = (ListView) guide.findViewById(R.id.id_stickynavlayout_listview);
		await(() -> count(parks) == 2);
		assertEquals("全部", text(guide, R.id.tv_city));
		assertEquals("福田中心停车场", text(row(parks, 0), R.id.park_tvParkName));
		assertEquals("南山科技园停车场", text(row(parks, 1), R.id.park_tvParkName));
	}

	@Test
	public void aRenewalPaidFromTheWalletMovesTheEndDate() {
		String mobile = newMobile();
		login(mobile);
		String carno = plate();
		model.bindPlate(mobile, carno);
		LocalDate till = LocalDate.now().plusDays(20);
		Model.Card k = model.addMonthlyCard(mobile, carno, "440300002", till.toString());
		// 1000 in the wallet; three months at 260 cost 780, leaving 220.
		model.setBalance(mobile, 1000);

		ActivityController<Monthly_MainActivity> mc = Robolectric.buildActivity(Monthly_MainActivity.class).setup();
		ListView list = (ListView) mc.get().findViewById(R.id.listView);
		await(() -> count(list) == 1);
		row(list, 0).findViewById(R.id.car_btnRenew).performClick();
		Monthly_RenewActivity renew = renewScreen();
		await(() -> text(renew, R.id.tvMoney).equals("￥260"));
		// The renewal starts on the card's current end date.
		assertEquals(till.toString(), text(renew, R.id.tvBeginTime));

		click(renew, R.id.tv_month);
		// The month popup lists counts as text; picking "3" makes the fee 3 × 260 = ￥780.
		pick("3");
		await(() -> text(renew, R.id.tvMoney).equals("￥780"));
		assertEquals("￥780", text(renew, R.id.tvRealMoney));
		// The end date is the start plus three calendar months.
		assertEquals(till.plusMonths(3).toString(), text(renew, R.id.tvEndTime));

		click(renew, R.id.btnYes);
		payFromWallet(1000);
		assertEquals(till.plusMonths(3), k.till);
		assertEquals(220, model.balance(mobile), 0.001);

		// Pausing and resuming makes the list fetch the cards again, picking up the new end date.
		mc.pause().resume();
		await(() -> text(row(list, 0), R.id.car_tvTillDate).equals("有效期至：" + till.plusMonths(3)));
	}

	@Test
	public void theRenewalPageLeavesNoLoadingDialogAndOutlivesBeingLeftEarly() {
		Intent open = renewal(newMobile());
		Monthly_RenewActivity renew = Robolectric.buildActivity(Monthly_RenewActivity.class, open).setup().get();
		await(() -> text(renew, R.id.tvMoney).equals("￥260"));
		// Once the fee is shown and queued work has run, no progress dialog may remain.
		settle();
		assertFalse(loading());

		synchronized (model) { // the fee reply comes after the page is left
			// Holding the model's monitor keeps the reply back until this page is set up, paused,
			// stopped and destroyed; the settle after lets the late reply arrive at a destroyed
			// page.
			Robolectric.buildActivity(Monthly_RenewActivity.class, open).setup().pause().stop().destroy();
		}
		settle();
	}

	@Test
	public void renewalsRefusedByTheParkOrTheWalletAndTheVipSum() {
		String mobile = newMobile();
		login(mobile);
		// Three plates at three parks: 440300003 answers offline, 440100001 has no renewal,
		// 440300001 is a VIP park.
		String offline = plate(), closed = plate(), vip = plate();
		for (String p : new String[] { offline, closed, vip }) {
			model.bindPlate(mobile, p);
		}
		String till = LocalDate.now().plusDays(5).toString();
		model.addMonthlyCard(mobile, offline, "440300003", till);
		model.addMonthlyCard(mobile, closed, "440100001", till);
		model.addMonthlyCard(mobile, vip, "440300001", till);
		// 100 in the wallet, below the ￥630 order made later.
		model.setBalance(mobile, 100);

		Monthly_MainActivity main = Robolectric.buildActivity(Monthly_MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		await(() -> count(list) == 3);
		row(list, 0).findViewById(R.id.car_btnRenew).performClick();
		assertTrue(dialogShows("停车场已离线，暂时无法续费，请稍后再试"));
		row(list, 1).findViewById(R.id.car_btnRenew).performClick();
		assertTrue(dialogShows("停车场暂未开通月租续费功能，建议联系物业开通"));

		// At a VIP park months and VIP months are chosen apart; the order is their sum.
		row(list, 2).findViewById(R.id.car_btnRenew).performClick();
		Monthly_RenewActivity renew = renewScreen();
		// Nothing chosen yet, so the sum starts at ￥0.
		await(() -> text(renew, R.id.tvAll).equals("￥0"));
		click(renew, R.id.tvChooseMonthRenew);
		choose(2);
		// Two months at this park come to ￥600, so 300 a month; one VIP month then adds 30 for
		// ￥630.
		await(() -> text(renew, R.id.tvAll).equals("￥600"));
		click(renew, R.id.tvChooseVipRenew);
		choose(1);
		await(() -> text(renew, R.id.tvAll).equals("￥630"));
		assertEquals("2个月", text(renew, R.id.tvChooseMonthRenew));
		assertEquals("1个月", text(renew, R.id.tvChooseVipRenew));
		// Only the month part moves the card's end date, here by two months.
		assertEquals(LocalDate.parse(till).plusMonths(2).toString(), text(renew, R.id.tvMonthDate));

		click(renew, R.id.btnPay);
		Pay_PayWayActivity pay = payWay(100);
		click(pay, R.id.btnOk);
		// 630 against a balance of 100 is refused with a toast, then an offer to top up.
		assertEquals("余额不足，请选择其他方式", toast());
		assertTrue(dialogShows("你的账户余额不足，立即充值？"));
		settle();
		// No order for this user reached the server.
		for (Model.Order o : model.orders.values()) {
			assertFalse(o.user == model.user(mobile).id);
		}
	}

	@Test
	public void anAuthorisedPlateIsAddedAndRemovedOnTheServer() {
		String mobile = newMobile();
		login(mobile);
		String carno = plate(), guest = plate();
		model.bindPlate(mobile, carno);
		Model.Card k = model.addMonthlyCard(mobile, carno, "440300001", LocalDate.now().plusDays(20).toString());
		// A VIP end date makes the card a member, which adding an authorised plate needs.
		k.viptill = LocalDate.now().plusDays(20);

		ActivityController<Monthly_MainActivity> mc = Robolectric.buildActivity(Monthly_MainActivity.class).setup();
		ListView list = (ListView) mc.get().findViewById(R.id.listView);
		await(() -> count(list) == 1);
		Monthly_AuthorizationActivity auth = authScreen(list);

		click(auth, R.id.tvAddVehicle);
		Intent ask = next(Info_SettingActivity.class);
		Info_SettingActivity info = Robolectric.buildActivity(Info_SettingActivity.class, ask).setup().get();
		// Typed in lower case, yet stored and listed as plate() gave it, so it is upper-cased on
		// the way.
		type(info, R.id.info_content, guest.toLowerCase());
		click(info, R.id.header_right_text);
		assertTrue(info.isFinishing());
		// Robolectric does not deliver results between screens, so the info screen's result is
		// handed over by hand.
		shadowOf(auth).receiveResult(ask, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		await(() -> "添加授权车牌成功".equals(toast()));
		assertTrue(k.extra.contains(guest));
		ListView plates = (ListView) auth.findViewById(R.id.listView);
		assertEquals(guest, text(row(plates, 0), R.id.auth_tvVehicle));
		mc.pause().resume();
		// The card list joins the authorised plate after the card's own with 、.
		await(() -> text(row(list, 0), R.id.car_tvVehicle).equals("车牌：" + carno + "、" + guest));

		row(plates, 0).findViewById(R.id.auth_tvDelete).performClick();
		assertTrue(dialogShows("确定删除授权车牌" + guest + "？"));
		clickInDialog("删除");
		await(() -> "删除授权车牌成功".equals(toast()));
		assertTrue(k.extra.isEmpty());
		assertEquals(0, count(plates));
		mc.pause().resume();
		await(() -> text(row(list, 0), R.id.car_tvVehicle).equals("车牌：" + carno));
	}

	@Test
	public void cardsThatCannotBeSharedAnswerWhy() {
		String mobile = newMobile();
		login(mobile);
		String other = plate(), plain = plate(), novip = plate();
		for (String p : new String[] { other, plain, novip }) {
			model.bindPlate(mobile, p);
		}
		String till = LocalDate.now().plusDays(20).toString();
		// The plate is bound to this user but the card belongs to another mobile, which is refused
		// for a phone number that differs from the park's record.
		model.addMonthlyCard(newMobile(), other, "440300001", till);
		// Park 440300002 has no membership feature.
		model.addMonthlyCard(mobile, plain, "440300002", till);
		// A VIP park, but the card has no VIP end date.
		model.addMonthlyCard(mobile, novip, "440300001", till);

		Monthly_MainActivity main = Robolectric.buildActivity(Monthly_MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		await(() -> count(list) == 3);
		row(list, 0).performClick();
		Monthly_DetailActivity detail = Robolectric.buildActivity(Monthly_DetailActivity.class,
				next(Monthly_DetailActivity.class)).setup().get();
		click(detail, R.id.btnChange);
		await(() -> dialogShows("你的手机号和物业登记不一致，不能授权其他车牌，请到物业修改信息！"));

		Monthly_AuthorizationActivity auth = authScreen(list, 1);
		addPlate(auth, plate());
		await(() -> dialogShows("很抱歉，该停车场未开通月租会员功能，不能添加授权车牌!"));

		// Without the membership the app offers the trial, which starts at the renewal screen.
		auth = authScreen(list, 2);
		addPlate(auth, plate());
		await(() -> dialogShows("很抱歉，您不是月租会员，不能授权添加车牌！"));
		clickInDialog("免费试用");
		renewScreen();
		// Taking the trial opens the renewal screen and closes the authorisation screen.
		assertTrue(auth.isFinishing());
	}

	@Test
	public void theExpiryReminderIsSavedAndShownAgainFromTheServer() {
		String mobile = newMobile();
		login(mobile);
		Monthly_SettingActivity setting = Robolectric.buildActivity(Monthly_SettingActivity.class).setup().get();
		settle();
		// A new user has no reminder, shown as 关闭.
		assertEquals("关闭", text(setting, R.id.tvNotify));
		click(setting, R.id.tvNotify);
		Intent ask = next(Monthly_SettingNotifyActivity.class);
		Monthly_SettingNotifyActivity notify = Robolectric.buildActivity(Monthly_SettingNotifyActivity.class, ask).setup().get();
		// Row 3 sets three days ahead, shown later as 提前3天提醒.
		row((ListView) notify.findViewById(R.id.listView), 3).performClick();
		await(() -> notify.isFinishing());
		assertEquals("操作成功", toast());
		// Each config is an array; its third element holds the days.
		assertEquals("3", model.user(mobile).configs.get("MonthlyFee/DaysForMonthlyFeeNotify")[2]);
		assertTrue(model.user(mobile).configs.containsKey("Notification/MonthlyFeeNotify"));

		// -1 clears the locally kept choice, so the next screen takes the value from the server.
		LocalStorage.setMonthlyNotify(RuntimeEnvironment.getApplication(), -1);
		Monthly_SettingActivity again = Robolectric.buildActivity(Monthly_SettingActivity.class).setup().get();
		await(() -> text(again, R.id.tvNotify).equals("提前3天提醒"));

		// Closing removes the reminder on the server.
		click(again, R.id.tvNotify);
		Monthly_SettingNotifyActivity off = Robolectric.buildActivity(Monthly_SettingNotifyActivity.class,
				next(Monthly_SettingNotifyActivity.class)).setup().get();
		// Closing finishes the screen once the server has removed the reminder.
		click(off, R.id.layoutClose);
		await(() -> off.isFinishing());
		assertFalse(model.user(mobile).configs.containsKey("Notification/MonthlyFeeNotify"));
		Monthly_SettingActivity shown = Robolectric.buildActivity(Monthly_SettingActivity.class).setup().get();
		settle();
		assertEquals("关闭", text(shown, R.id.tvNotify));
	}

	@Test
	public void choosingAReminderDayLeavesNoLoadingDialog() {
		login(newMobile());
		Monthly_SettingNotifyActivity notify = Robolectric.buildActivity(Monthly_SettingNotifyActivity.class).setup().get();
		row((ListView) notify.findViewById(R.id.listView), 2).performClick();
		await(() -> notify.isFinishing());
		assertFalse(loading());
	}

	@Test
	public void theVipTrialIsTakenAndTheCardShowsTheMembership() throws Exception {
		String mobile = newMobile();
		login(mobile);
		String carno = plate();
		model.bindPlate(mobile, carno);
		Model.Card k = model.addMonthlyCard(mobile, carno, "440300001", LocalDate.now().plusDays(20).toString());

		Monthly_MainActivity main = Robolectric.buildActivity(Monthly_MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		await(() -> count(list) == 1);
		row(list, 0).findViewById(R.id.car_btnRenew).performClick();
		Monthly_RenewActivity renew = renewScreen();
		// A card at a VIP park that has not tried VIP is offered the trial.
		await(() -> renew.findViewById(R.id.llVipTry).getVisibility() == View.VISIBLE);

		click(renew, R.id.tvShowVipPrivilege);
		Monthly_VipPrivilegeActivity privilege = privilegePage(carno, 0);
		// The page's JavaScript bridge is registered as "ebopark"; goingTobeVip is invoked as page
		// script would, and it closes the page.
		Object page = shadowOf((WebView) privilege.findViewById(R.id.webView)).getJavascriptInterface("ebopark");
		Method goingTobeVip = page.getClass().getMethod("goingTobeVip");
		// The bridge's class may not be public, so access is opened before invoking.
		goingTobeVip.setAccessible(true);
		goingTobeVip.invoke(page);
		assertTrue(privilege.isFinishing());

		click(renew, R.id.tvTryVip);
		// The trial gives seven days of membership.
		await(() -> dialogShows("您已获得7天的免费会员服务，出入场不用刷卡啦，棒棒哒！"));
		clickInDialog("知道了");
		await(() -> renew.findViewById(R.id.llVipDetail).getVisibility() == View.VISIBLE);
		assertTrue(k.tried);
		// The shown VIP date is the model's new VIP end date.
		assertEquals(k.viptill.toString(), text(renew, R.id.tvVipDate));
		assertEquals(View.GONE, renew.findViewById(R.id.llVipTry).getVisibility());
		click(renew, R.id.tvShowVipPrivilege);
		// After the trial the page is opened with isvip=1.
		privilegePage(carno, 1);
	}

	// ------------------------------------------------------------------ shared with MonthlyTimeTest

	/** The rows the list's own adapter holds (headers and footers aside). */
	static int count(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with one header and two cards counts 2; an unwrapped adapter is counted as is.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/** Waits until the screen last started is one of this class and takes its intent. */
	static Intent next(Class<?> type) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// peek leaves intents in the queue while waiting; only a matching intent at the head is
		// taken, so one of another class keeps the wait going.
		await(() -> app.peekNextStartedActivity() != null
				&& type.getName().equals(app.peekNextStartedActivity().getComponent().getClassName()));
		return app.getNextStartedActivity();
	}

	/** Taps the item with this text in the popup list last shown. */
	static void pick(String item) {
		// The latest popup window's list must carry the id listView.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter, and only plain TextView rows are matched by their
			// text.
			View v = list.getAdapter().getView(i, null, list);
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(item)) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + item);
	}

	/** Turns the picker last shown to this option and confirms. */
	static void choose(int option) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The picker is set directly rather than scrolled, and the positive button confirms.
		find(d.getWindow().getDecorView(), NumberPicker.class).setValue(option);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Depth-first search from v, v itself included, giving the first view of the type or null when
	 * there is none.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The pay-way screen just started, once it shows the wallet balance. */
	static Pay_PayWayActivity payWay(double balance) {
		Pay_PayWayActivity pay = Robolectric.buildActivity(Pay_PayWayActivity.class, next(Pay_PayWayActivity.class))
				.setup().get();
		RadioButton wallet = (RadioButton) pay.findViewById(3);
		// %s formats the double as Java prints it, so a balance of 1000 shows as "1000.0".
		await(() -> wallet.getText().toString().equals(String.format("余额支付（余额:%s元）", balance)));
		wallet.performClick();
		return pay;
	}

	/** Pays from the wallet the order just handed to the pay-way screen. */
	static void payFromWallet(double balance) {
		Pay_PayWayActivity pay = payWay(balance);
		click(pay, R.id.btnOk);
		// The payment is confirmed in a dialog and is done once the success screen is started.
		await(() -> dialogShows("确认支付？"));
		clickInDialog("支付");
		next(Pay_SuccessActivity.class);
	}

	/** Whether a loading dialog is still on screen. */
	static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only progress dialogs still showing count; dismissed ones stay in the shown list.
			if (d instanceof CustomProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Logs in with a full-month card of one plate and taps its renewal, as the card list does. */
	private Intent renewal(String mobile) {
		login(mobile);
		String carno = plate();
		model.bindPlate(mobile, carno);
		model.addMonthlyCard(mobile, carno, "440300002", LocalDate.now().plusDays(20).toString());
		// Park 440300002 has renewal without VIP, so the renewal screen shows a plain month fee.
		return tapRenewal();
	}

	/** Taps the renewal of the user's one card in the card list, and gives the renewal screen's intent. */
	static Intent tapRenewal() {
		ListView list = (ListView) Robolectric.buildActivity(Monthly_MainActivity.class).setup().get().findViewById(R.id.listView);
		// The wait expects exactly one card in the list.
		await(() -> count(list) == 1);
		row(list, 0).findViewById(R.id.car_btnRenew).performClick();
		return next(Monthly_RenewActivity.class);
	}

	/** The renewal screen just opened (after the fee lookup, where there is one). */
	private static Monthly_RenewActivity renewScreen() {
		return Robolectric.buildActivity(Monthly_RenewActivity.class, next(Monthly_RenewActivity.class)).setup().get();
	}

	private static Monthly_AuthorizationActivity authScreen(ListView list) {
		return authScreen(list, 0);
	}

	/** The card's detail, then its authorised plates. */
	private static Monthly_AuthorizationActivity authScreen(ListView list, int position) {
		// Authorisation is reached only through the card's detail, whose change button starts it.
		row(list, position).performClick();
		Monthly_DetailActivity detail = Robolectric.buildActivity(Monthly_DetailActivity.class,
				next(Monthly_DetailActivity.class)).setup().get();
		click(detail, R.id.btnChange);
		return Robolectric.buildActivity(Monthly_AuthorizationActivity.class,
				next(Monthly_AuthorizationActivity.class)).setup().get();
	}

	private static void addPlate(Monthly_AuthorizationActivity auth, String carno) {
		click(auth, R.id.tvAddVehicle);
		Intent ask = next(Info_SettingActivity.class);
		Info_SettingActivity info = Robolectric.buildActivity(Info_SettingActivity.class, ask).setup().get();
		type(info, R.id.info_content, carno);
		click(info, R.id.header_right_text);
		// The result is handed over whether or not the info screen finished.
		shadowOf(auth).receiveResult(ask, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
	}

	private static Monthly_VipPrivilegeActivity privilegePage(String carno, int isvip) {
		Monthly_VipPrivilegeActivity page = Robolectric.buildActivity(Monthly_VipPrivilegeActivity.class,
				next(Monthly_VipPrivilegeActivity.class)).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// The plate and the isvip flag are query parameters; the trailing & requires more
		// parameters after isvip.
		assertTrue(url, url.contains("carno=" + carno + "&isvip=" + isvip + "&"));
		return page;
	}
}

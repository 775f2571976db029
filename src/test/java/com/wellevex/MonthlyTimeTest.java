/*
 * Robolectric tests of the time-period monthly card screens: the list of offers near the phone,
 * buying a card and renewing one, all run against the stub model that AppTest shares. Each test
 * logs in a fresh mobile and seeds plates, cards and a balance into the model. It places the phone
 * with locateNearFutian before any list is built, then drives the activities and waits with await
 * for the asynchronous replies. It checks both the screen texts and the model's own records.
 * Several tests hold the model's monitor to make a reply arrive late, then let it through and
 * settle.
 */
package com.wellevex;

import static com.wellevex.MonthlyTest.count;
import static com.wellevex.MonthlyTest.payFromWallet;
import static com.wellevex.MonthlyTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.wellevex.hybrid.view.EboWebClientActivity;
import com.wellevex.stub.Model;
import com.wellevex.ui.activity.monthly.MonthlyTime_BuyActivity;
import com.wellevex.ui.activity.monthly.MonthlyTime_MainActivity;
import com.wellevex.ui.activity.monthly.Monthly_RenewActivity;
import com.wellevex.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;

/** H1-H3: time-period cards for sale near the user, bought and renewed. */
public class MonthlyTimeTest extends AppTest {
	/**
	 * Only ever incremented, so each plate() call within a run gives a plate no earlier call gave.
	 */
	private static int plates;

	private static String plate() {
		// The pre-increment makes the first plate 粤T00001: five zero-padded digits after the
		// prefix.
		return String.format("粤T%05d", ++plates);
	}

	/** The phone's network position: next to the Futian park, about 10 km from the Nanshan one. */
	private static void locateNearFutian() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(22.5405);
		here.setLongitude(114.0560);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Robolectric's shadow LocationManager stores the fix as the network provider's last known
		// location, so a later query of that provider's last location gets these coordinates.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	private static MonthlyTime_MainActivity saleList() {
		MonthlyTime_MainActivity main = Robolectric.buildActivity(MonthlyTime_MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		// The list fills from an asynchronous reply, so callers get the activity only once it has
		// at least one row; they look the list up again by id.
		await(() -> count(list) > 0);
		return main;
	}

	@Test
	public void parksForSaleNearTheUserByCityAndSort() {
		login(newMobile());
		locateNearFutian();
		MonthlyTime_MainActivity main = saleList();
		ListView list = (ListView) main.findViewById(R.id.listView);
		assertEquals("深圳", text(main, R.id.tv_city));
		assertEquals("距离优先", text(main, R.id.tv_sort));
		assertEquals(2, count(list));
		View first = row(list, 0);
		assertEquals("福田中心停车场", text(first, R.id.time_tvParkName));
		assertEquals("150元/月", text(first, R.id.time_tvFee));
		// The near park is under 1 km and shows three digits of metres; the other must read like
		// 10.3km, as the pattern only admits 10.0 to 19.9 km.
		assertTrue(text(first, R.id.time_tvDistance).matches("\\d{3}m"));
		assertTrue(text(row(list, 1), R.id.time_tvDistance).matches("1\\d\\.\\dkm"));

		click(main, R.id.tv_sort);
		pick("价格优先");
		// Sorting by price puts the 120 yuan offer ahead of the 150 yuan one.
		await(() -> text(row(list, 0), R.id.time_tvParkName).equals("南山科技园停车场"));
		assertEquals("120元/月", text(row(list, 0), R.id.time_tvFee));

		click(main, R.id.tv_city);
		pick("广州");
		// Waits for the list to shrink to the single Guangzhou offer.
		await(() -> count(list) == 1);
		assertEquals("天河城停车场", text(row(list, 0), R.id.time_tvParkName));
		assertEquals("广州", text(main, R.id.tv_city));
	}

	@Test
	public void aRefreshBeforeTheFirstPageArrivesStillShowsTheList() {
		login(newMobile());
		locateNearFutian();
		XListView list;
		synchronized (model) { // the server answers once this block ends
			// The position fix asks for the first page, and the list is pulled before it has come.
			MonthlyTime_MainActivity main = Robolectric.buildActivity(MonthlyTime_MainActivity.class).setup().get();
			list = (XListView) main.findViewById(R.id.listView);
			// Called inside the block, so the refresh overlaps the request the position fix made,
			// and both answers come only after the monitor is released.
			main.onRefresh(list);
		}
		// Whatever order the two replies take, the list must end up filled.
		await(() -> count(list) > 0);
		settle();
	}

	@Test
	public void aCardBoughtFromTheWalletIsTheUsersAndTheStockDrops() {
		String mobile = newMobile();
		login(mobile);
		String mine = plate(), taken = plate();
		model.bindPlate(mobile, mine);
		model.bindPlate(mobile, taken);
		// The card at park 440300001 runs ten more days, which makes this plate the one the buy
		// screen refuses.
		model.addMonthlyCard(mobile, taken, "440300001", LocalDate.now().plusDays(10).toString());
		// One card costs 150 a month; two months (300) out of 1000 leave the 700 checked at the
		// end.
		model.setBalance(mobile, 1000);
		Model.Sale sale = model.sales.get("S1001");
		// Saved so the test can check the purchase takes exactly one from the stock.
		int stock = sale.stock;

		locateNearFutian();
		MonthlyTime_MainActivity main = saleList();
		row((ListView) main.findViewById(R.id.listView), 0).performClick();
		MonthlyTime_BuyActivity buy = Robolectric.buildActivity(MonthlyTime_BuyActivity.class,
				MonthlyTest.next(MonthlyTime_BuyActivity.class)).setup().get();
		await(() -> text(buy, R.id.tvAll).equals("¥150"));
		settle();
		click(buy, R.id.btnPay);
		// Paying before a car is chosen is refused with a toast and nothing else.
		assertEquals("请选择车辆", toast());

		// The plate that already holds a card at this park is refused; the other is chosen.
		click(buy, R.id.tvCar);
		// Idling the main looper commits the fragment transaction, so the "car" dialog can be
		// found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog cars = ((android.support.v4.app.DialogFragment) buy.getSupportFragmentManager().findFragmentByTag("car")).getDialog();
		ListView carList = (ListView) cars.findViewById(R.id.list_car);
		// Row 1 is the plate bound second, the taken one; its check is answered asynchronously.
		row(carList, 1).performClick();
		await(() -> "车牌已经是月租车".equals(toast()));
		assertEquals(View.VISIBLE, row(carList, 1).findViewById(R.id.car_tvInvalid).getVisibility());
		row(carList, 0).performClick();
		await(() -> row(carList, 0).findViewById(R.id.car_ivSelect).getVisibility() == View.VISIBLE);
		// The positive button confirms the selected row and writes its plate into tvCar.
		cars.findViewById(R.id.btn_pos).performClick();
		assertEquals(mine, text(buy, R.id.tvCar));

		click(buy, R.id.tv_month);
		pick("2");
		// Two months at 150 give 2 × 150 = ¥300.
		assertEquals("¥300", text(buy, R.id.tvAll));
		String end = text(buy, R.id.tvEndTime);
		// The end date is kept to compare with the bought card's till after payment.
		assertEquals(LocalDate.parse(text(buy, R.id.tvBeginTime)).plusMonths(2).toString(), end);

		// The notice must be ticked before it is accepted.
		click(buy, R.id.btnPay);
		shadowOf(Looper.getMainLooper()).idle();
		// The notice lives in the platform fragment manager, while the car dialog was in the
		// support one.
		Dialog notice = ((DialogFragment) buy.getFragmentManager().findFragmentByTag("notice")).getDialog();
		notice.findViewById(R.id.btnAgree).performClick();
		// Agreeing without the ticked box leaves both the dialog and the screen open.
		assertEquals("请先勾选阅读声明", toast());
		assertTrue(notice.isShowing());
		assertFalse(buy.isFinishing());
		((CheckBox) notice.findViewById(R.id.cbxRead)).setChecked(true);
		notice.findViewById(R.id.btnAgree).performClick();
		assertTrue(buy.isFinishing());

		// The wallet pays 300, taking the balance from 1000 to 700.
		payFromWallet(1000);
		assertEquals(700, model.balance(mobile), 0.001);
		assertEquals(stock - 1, sale.stock);
		Model.Card bought = null;
		for (Model.Card k : model.cards.values()) {
			if (k.carno.equals(mine)) {
				bought = k;
			}
		}
		assertEquals(model.user(mobile).id, bought.user);
		assertEquals("S1001", bought.saleid);
		// The card ends on the date the buy screen showed before payment.
		assertEquals(end, bought.till.toString());
	}

	@Test
	public void thePlateListOutlivesARotationAndAPlateCheckTheClosing() {
		String mobile = newMobile();
		login(mobile);
		String taken = plate();
		model.bindPlate(mobile, plate());
		model.bindPlate(mobile, taken);
		model.addMonthlyCard(mobile, taken, "440300001", LocalDate.now().plusDays(10).toString());
		ActivityController<MonthlyTime_BuyActivity> bc = buyScreen();
		settle();
		click(bc.get(), R.id.tvCar);
		shadowOf(Looper.getMainLooper()).idle();
		// Recreation tears the activity down; the dialog is found again in the new activity's
		// fragment manager and must still list both plates.
		bc.recreate();
		Dialog cars = ((android.support.v4.app.DialogFragment) bc.get().getSupportFragmentManager().findFragmentByTag("car")).getDialog();
		ListView carList = (ListView) cars.findViewById(R.id.list_car);
		assertEquals(2, carList.getAdapter().getCount());

		synchronized (model) { // the check of the taken plate is answered after the dialog is closed
			row(carList, 1).performClick();
			cars.findViewById(R.id.btn_neg).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The late answer arrives after the dialog is gone; the test only needs the app to handle
		// it without failing.
		settle();
	}

	@Test
	public void aUserWithoutPlatesIsSentToAddOneOnlyOnce() {
		login(newMobile());
		ActivityController<MonthlyTime_BuyActivity> bc = buyScreen();
		// Taking the web page start that the plateless buy screen made.
		MonthlyTest.next(EboWebClientActivity.class);
		// Clearing the queue so only a start made on resuming could show up.
		shadowOf(bc.get()).clearNextStartedActivities();
		// Back from the page for adding a plate, without one.
		bc.pause().resume();
		settle();
		// Returning without a plate must not open the page a second time.
		assertNull(shadowOf(bc.get()).getNextStartedActivity());
	}

	@Test
	public void aSoldOutOfferAndADistanceSortWithoutAPositionAreRefused() {
		login(newMobile());
		// No position is set here, so the list comes from the no-position path.
		MonthlyTime_MainActivity main = Robolectric.buildActivity(MonthlyTime_MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		// Without a position the list comes after two seconds, sorted by price.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> count(list) > 0);
		assertEquals("全部", text(main, R.id.tv_city));
		// Every city is listed, so all three offers appear.
		assertEquals(3, count(list));
		assertEquals("价格优先", text(main, R.id.tv_sort));
		assertEquals("南山科技园停车场", text(row(list, 0), R.id.time_tvParkName));
		click(main, R.id.tv_sort);
		pick("距离优先");
		assertTrue(dialogShows("请在系统设置中开启定位服务"));
		// The refused choice leaves the sort label unchanged.
		assertEquals("价格优先", text(main, R.id.tv_sort));

		Model.Sale sale = model.sales.get("S1002");
		int stock = sale.stock;
		try {
			row(list, 0).performClick();
			// The stock is emptied after the row click but before the buy screen asks for the
			// offer, so its reply finds it sold out.
			sale.stock = 0;
			MonthlyTime_BuyActivity buy = Robolectric.buildActivity(MonthlyTime_BuyActivity.class,
					MonthlyTest.next(MonthlyTime_BuyActivity.class)).setup().get();
			await(() -> "时段月租已售罄".equals(toast()));
			click(buy, R.id.btnPay);
			// With the offer refused, paying reports that the park does not exist.
			assertEquals("停车场不存在", toast());
		} finally {
			// Restored in finally because the model is shared, so later tests see the original
			// stock.
			sale.stock = stock;
		}
	}

	@Test
	public void aRenewedTimeCardRunsOnFromItsEnd() {
		String mobile = newMobile();
		login(mobile);
		String carno = plate();
		model.bindPlate(mobile, carno);
		LocalDate till = LocalDate.now().plusDays(10);
		Model.Card k = model.addTimeCard(mobile, carno, "S1002", till.toString());
		model.setBalance(mobile, 500);

		Monthly_RenewActivity renew = Robolectric.buildActivity(Monthly_RenewActivity.class, MonthlyTest.tapRenewal())
				.setup().get();
		// Renewal shows one month of the 120 yuan offer.
		await(() -> text(renew, R.id.tvAll).equals("￥120"));
		assertEquals(till.toString(), text(renew, R.id.tvBeginTime));
		// The renewal starts at the card's current end and runs one month from it.
		assertEquals(till.plusMonths(1).toString(), text(renew, R.id.tvEndTime));
		assertEquals(carno, text(renew, R.id.tvCar));

		click(renew, R.id.btnPay);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog notice = ((DialogFragment) renew.getFragmentManager().findFragmentByTag("notice")).getDialog();
		((CheckBox) notice.findViewById(R.id.cbxRead)).setChecked(true);
		notice.findViewById(R.id.btnAgree).performClick();
		// With the box ticked, agreeing closes the notice.
		assertFalse(notice.isShowing());

		payFromWallet(500);
		// The card's till moves exactly one month: till + 1 month.
		assertEquals(till.plusMonths(1), k.till);
		// 500 - 120 = 380 left in the wallet.
		assertEquals(380, model.balance(mobile), 0.001);
	}

	@Test
	public void aTimeCardRenewalPageOutlivesBeingLeftEarlyAndARotation() {
		String mobile = newMobile();
		login(mobile);
		String carno = plate();
		model.bindPlate(mobile, carno);
		model.addTimeCard(mobile, carno, "S1002", LocalDate.now().plusDays(10).toString());
		Intent open = MonthlyTest.tapRenewal();
		synchronized (model) { // the detail reply comes after the page is left
			// The first page goes through setup, pause, stop and destroy while the model is held,
			// so its detail reply lands on a destroyed page.
			Robolectric.buildActivity(Monthly_RenewActivity.class, open).setup().pause().stop().destroy();
		}
		// Lets that late reply run while the first page is gone.
		settle();

		ActivityController<Monthly_RenewActivity> rc = Robolectric.buildActivity(Monthly_RenewActivity.class, open).setup();
		await(() -> text(rc.get(), R.id.tvAll).equals("￥120"));
		// A second page with the same intent must load and then survive recreation.
		rc.recreate();
		settle();
	}

	/** The buy screen of the offer nearest the user, once its total shows. */
	private static ActivityController<MonthlyTime_BuyActivity> buyScreen() {
		locateNearFutian();
		row((ListView) saleList().findViewById(R.id.listView), 0).performClick();
		ActivityController<MonthlyTime_BuyActivity> bc = Robolectric.buildActivity(MonthlyTime_BuyActivity.class,
				MonthlyTest.next(MonthlyTime_BuyActivity.class)).setup();
		await(() -> text(bc.get(), R.id.tvAll).equals("¥150"));
		// Returned as a controller so tests can recreate, pause or resume the screen.
		return bc;
	}
}

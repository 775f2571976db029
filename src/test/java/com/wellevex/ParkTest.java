/*
 * Robolectric tests of the park map, parking locks and anti-theft screens against the shared stub
 * model. Each test places the phone or logs in a fresh mobile, seeds parks, entries, cards and
 * locks, then builds activities and awaits their asynchronous replies. Rows are counted without
 * list headers and footers. Dialog fragments are found by tag only after the main looper is idled.
 * Several checks read the model under its monitor so the stub server cannot change it mid-read.
 * Results are checked on screen and in the model's records, which the app changes only through its
 * server calls.
 */
package com.wellevex;

import static com.wellevex.SearchTest.locateAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.common.Constants;
import com.wellevex.stub.Model;
import com.wellevex.ui.activity.ParkMap_FeeActivity;
import com.wellevex.ui.activity.ParkMap_MainActivity;
import com.wellevex.ui.activity.Park_AddressActivity;
import com.wellevex.ui.activity.ble.Ble_AddActivity;
import com.wellevex.ui.activity.ble.LockerMainActivity;
import com.wellevex.ui.activity.sys.AntiTheft_IdentityActivity;
import com.wellevex.ui.activity.sys.AntiTheft_SettingActivity;
import com.wellevex.ui.activity.user.UserCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** L1-L3: parks near the position with details, fees and address; parking locks; anti-theft. */
public class ParkTest extends AppTest {

	/** The rows of a list, without the list's own header and footer views. */
	private static int rows(ListView list) {
		// Header and footer views count in the adapter, so they are taken off; a list with no
		// adapter yet counts as empty.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Types the number into the share dialog the lock list shows, and confirms. */
	private static void shareVia(LockerMainActivity lockers, String phone) {
		// Idling commits the dialog fragment the share button showed, so the "shareLock" tag finds
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment share = (DialogFragment) lockers.getSupportFragmentManager().findFragmentByTag("shareLock");
		((EditText) share.getDialog().findViewById(R.id.phoneNum)).setText(phone);
		share.getDialog().findViewById(R.id.shareBtn).performClick();
	}

	private static String plate(String mobile, String letter) {
		// Keeps the mobile from index 7 on and appends the letter, so one user can hold several
		// plates with different letters.
		return "粤S" + mobile.substring(7) + letter;
	}

	// ------------------------------------------------------------------ L1

	@Test
	public void parksNearThePositionShowDetailsFeesAndAddress() {
		// A position close to the Futian park only, so exactly one park is listed.
		locateAt(22.5420, 114.0590);
		ParkMap_MainActivity map = Robolectric.buildActivity(ParkMap_MainActivity.class).setup().get();
		ListView list = (ListView) map.findViewById(R.id.listView);
		await(() -> rows(list) > 0);
		assertEquals(1, rows(list));
		View park = row(list, 0);
		assertEquals("福田中心停车场", text(park, R.id.tvParkName));
		// A distance of tens or hundreds of metres, shown with 米.
		assertTrue(text(park, R.id.tvDistance).matches("\\d{2,3}米"));

		int position = list.getHeaderViewsCount();
		// The position is offset by the header count, so the click lands on the first data row and
		// not on a header.
		list.performItemClick(park, position, position);
		await(() -> map.findViewById(R.id.layoutDetail).getVisibility() == View.VISIBLE);
		assertEquals("福田中心停车场", text(map, R.id.tvDetailName));
		assertEquals("深圳市福田区福华三路88号", text(map, R.id.tvDetailAddr));
		int inside = 0;
		synchronized (model) {
			for (Model.Entry e : model.entries.values()) {
				// Counts the cars at this park with no exit yet; for example, two such entries
				// give 300 - 2 = 298 free.
				inside += e.park.equals("440300001") && e.out == 0 ? 1 : 0;
			}
		}
		// The detail shows free and total spaces, free being total minus cars inside.
		assertEquals("空余车位：" + (300 - inside) + " / 300", text(map, R.id.tvDetailSpace));

		click(map, R.id.btnFee);
		ParkMap_FeeActivity fee = next(map, ParkMap_FeeActivity.class);
		assertEquals("福田中心停车场", text(fee, R.id.header_middle_label));
		// The fee page loads the fee URL with this park's code and owner.
		assertEquals(Constants.PARK_FEE_URL + "?parkcode=440300001&parkowner=1",
				shadowOf((WebView) fee.findViewById(R.id.webView)).getLastLoadedUrl());

		click(map, R.id.btnAddress);
		Park_AddressActivity address = next(map, Park_AddressActivity.class);
		assertEquals("福田中心停车场", text(address, R.id.tvParkName));
		// Latitude and longitude are shown to three decimals.
		assertEquals("纬度：22.541  经度：114.058", text(address, R.id.tvLatLng));
	}

	@Test
	public void farFromEveryParkTheMapSaysNoneIsNear() {
		// A position far from every park, so the empty view is shown instead of rows.
		locateAt(30.6600, 104.0600);
		ParkMap_MainActivity map = Robolectric.buildActivity(ParkMap_MainActivity.class).setup().get();
		await(() -> map.findViewById(R.id.tv_load_empty).getVisibility() == View.VISIBLE);
		assertEquals(0, rows((ListView) map.findViewById(R.id.listView)));
	}

	// ------------------------------------------------------------------ L2

	@Test
	public void aLockIsAddedListedAndSharedWithAMobile() {
		String mobile = newMobile();
		String friend = newMobile();
		login(mobile);
		// Looking the friend up registers the number in the model, unlike the unregistered number
		// used for "未找到用户" later.
		model.user(friend);
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		click(center, R.id.lockerLT);
		ActivityController<LockerMainActivity> controller = Robolectric.buildActivity(LockerMainActivity.class,
				shadowOf(center).getNextStartedActivity()).setup();
		LockerMainActivity lockers = controller.get();
		// A new user's lock list starts empty.
		await(() -> lockers.findViewById(R.id.tv_load_empty).getVisibility() == View.VISIBLE);

		click(lockers, R.id.header_right_text);
		Ble_AddActivity add = next(lockers, Ble_AddActivity.class);
		// The code includes the mobile, so every test run binds a code of its own.
		String code = "LK" + mobile;
		type(add, R.id.edtLockCode, code);
		type(add, R.id.edtLockName, "我的车位");
		click(add, R.id.btnOk);
		await(add::isFinishing);
		assertEquals("添加成功", toast());

		// Back on the list it is reloaded from the server.
		controller.pause().resume();
		ListView list = (ListView) lockers.findViewById(R.id.listView);
		await(() -> rows(list) == 1);
		View lock = row(list, 0);
		assertEquals(code, text(lock, R.id.tvLockName));
		assertEquals("所有者：" + model.user(mobile).nickname + "（" + mobile + "）", text(lock, R.id.tvOwner));

		lock.findViewById(R.id.btnShare).performClick();
		shareVia(lockers, "10812345678");
		// The app rejects this number before any request is sent.
		assertEquals("请收入有效的手机号码！", toast());
		shareVia(lockers, friend);
		await(() -> toast().startsWith("已共享给"));
		assertEquals("已共享给" + model.user(friend).nickname + "（" + friend + "）", toast());
		synchronized (model) {
			Model.Lock bound = null;
			for (Model.Lock l : model.locks) {
				// Codes are unique per mobile, so at most one lock matches; the last match wins.
				bound = l.code.equals(code) ? l : bound;
			}
			assertEquals(model.user(mobile).id, bound.owner);
			// Sharing records the friend's id among the lock's grants, with the owner unchanged.
			assertTrue(bound.grants.contains(model.user(friend).id));
		}
	}

	@Test
	public void lockRefusalsAnswerTheAppsMessages() {
		String mobile = newMobile();
		login(mobile);
		// A neighbour binds this code first, so the user's own attempt is refused.
		model.bindLock(newMobile(), "邻居车位", "LK-TAKEN-" + mobile);
		Ble_AddActivity add = Robolectric.buildActivity(Ble_AddActivity.class).setup().get();
		click(add, R.id.btnOk);
		// The code is checked first, then the name; each missing field has its own toast.
		assertEquals("请输入车位锁编号", toast());
		type(add, R.id.edtLockCode, "LK-TAKEN-" + mobile);
		click(add, R.id.btnOk);
		assertEquals("请输入车位锁名称", toast());
		type(add, R.id.edtLockName, "我的车位");
		click(add, R.id.btnOk);
		await(() -> "车位锁已绑定".equals(toast()));
		// A server refusal keeps the add screen open.
		assertFalse(add.isFinishing());

		// Sharing with a number nobody uses, and cancelling a share that was never made.
		model.bindLock(mobile, "我的车位", "LK-MINE-" + mobile);
		String stranger = newMobile();
		model.user(stranger);
		LockerMainActivity lockers = Robolectric.buildActivity(LockerMainActivity.class).setup().get();
		ListView list = (ListView) lockers.findViewById(R.id.listView);
		await(() -> rows(list) == 1);
		row(list, 0).findViewById(R.id.btnShare).performClick();
		// A fresh number never passed to model.user belongs to no user.
		shareVia(lockers, newMobile());
		await(() -> "未找到用户".equals(toast()));
		row(list, 0).findViewById(R.id.btnCancelShare).performClick();
		shareVia(lockers, stranger);
		// The stranger exists but holds no grant on this lock, so cancelling finds no binding.
		await(() -> "未找到绑定关系".equals(toast()));
	}

	@Test
	public void theShareDialogClosesAtOnceAndKeepsItsTextsOnARotation() {
		String mobile = newMobile();
		login(mobile);
		model.bindLock(mobile, "我的车位", "LK-TURN-" + mobile);
		ActivityController<LockerMainActivity> screen = Robolectric.buildActivity(LockerMainActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.listView);
		await(() -> rows(list) == 1);
		Throwable[] thrown = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any exception from a thread during the close is caught here instead of ending the run;
		// the earlier handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		try {
			row(list, 0).findViewById(R.id.btnShare).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			DialogFragment share = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("shareLock");
			share.getDialog().findViewById(R.id.cancleBtn).performClick();
			settle(); // past the keyboard's 300 ms
			// Closing the share dialog at once must throw nothing, even after the keyboard's
			// delayed work runs.
			assertNull(thrown[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}

		row(list, 0).findViewById(R.id.btnShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating with the dialog open must bring it back with its title and button texts.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment again = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("shareLock");
		assertEquals("共享车位锁", ((TextView) again.getDialog().findViewById(R.id.titleTv)).getText().toString());
		assertEquals("共享", ((TextView) again.getDialog().findViewById(R.id.shareBtn)).getText().toString());
	}

	// ------------------------------------------------------------------ L3

	@Test
	public void aPlateInsideIsArmedAndDisarmedAsTheServerReports() {
		String mobile = newMobile();
		login(mobile);
		String carno = plate(mobile, "A");
		model.bindPlate(mobile, carno);
		// The entry id is kept to read that entry's anti-theft state after arming.
		int entry = model.enterPark(carno, "440300001", 20);
		Model.Card card = model.addMonthlyCard(mobile, carno, "440300001", LocalDate.now().plusMonths(1).toString());
		synchronized (model) {
			// Set under the model's monitor so the stub server never sees a half-made card.
			card.viptill = LocalDate.now().plusMonths(1);
		}
		AntiTheft_SettingActivity theft = Robolectric.buildActivity(AntiTheft_SettingActivity.class).setup().get();
		ListView list = (ListView) theft.findViewById(R.id.listView);
		await(() -> rows(list) == 1);
		assertEquals(carno, text(row(list, 0), R.id.tvCarNo));

		row(list, 0).findViewById(R.id.btnEnable).performClick();
		await(() -> toast() != null && toast().startsWith("已布防"));
		Model.Entry e = model.entries.get(entry);
		// Arming leaves the entry's theft state at 2; disarming below leaves 3.
		assertEquals(2, e.theft);
		assertEquals("已布防  验证码：" + e.vcode, toast());
		// The row's status repeats the toast, including the entry's verification code.
		assertEquals(toast(), text(row(list, 0), R.id.tvStatus));

		row(list, 0).findViewById(R.id.btnDisable).performClick();
		await(() -> "已撤防".equals(toast()));
		assertEquals(3, e.theft);

		// Automatic disarm times, picked and saved.
		for (int hour : new int[] { 22, 7 }) {
			click(theft, R.id.btnAddTime);
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateTime(hour, 30);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Times added as 22:30 then 07:30 are shown sorted ascending and joined with ", ".
		assertEquals("07:30, 22:30", text(theft, R.id.tvTimes));
		click(theft, R.id.btnSaveTime);
		await(() -> "设置成功".equals(toast()));
		// They are stored joined by commas with no spaces.
		assertEquals("07:30,22:30", model.user(mobile).disarmTimes);
	}

	@Test
	public void armingIsRefusedWithoutMembershipEntryOrArming() {
		String mobile = newMobile();
		login(mobile);
		String inside = plate(mobile, "B");
		String outside = plate(mobile, "C");
		model.bindPlate(mobile, inside);
		model.bindPlate(mobile, outside);
		model.enterPark(inside, "440300001", 20);
		AntiTheft_SettingActivity theft = Robolectric.buildActivity(AntiTheft_SettingActivity.class).setup().get();
		ListView list = (ListView) theft.findViewById(R.id.listView);
		await(() -> rows(list) == 2);
		// The two plates come back in no fixed order, so the row of the plate inside is looked up.
		int in = text(row(list, 0), R.id.tvCarNo).equals(inside) ? 0 : 1;

		// The plate outside has no entry record, so arming it is refused.
		row(list, 1 - in).findViewById(R.id.btnEnable).performClick();
		await(() -> "无入场记录".equals(toast()));
		row(list, in).findViewById(R.id.btnEnable).performClick();
		// The plate inside has no monthly card yet.
		await(() -> "很抱歉，您不是月租会员，不能进行车辆布防，请到月租服务页开通会员".equals(toast()));
		Model.Card card = model.addMonthlyCard(mobile, inside, "440300001", LocalDate.now().plusMonths(1).toString());
		synchronized (model) {
			// Membership ending yesterday makes the card expired.
			card.viptill = LocalDate.now().minusDays(1);
		}
		row(list, in).findViewById(R.id.btnEnable).performClick();
		await(() -> "很抱歉，您的会员已过期，不能进行车辆布防，请到月租服务页续费会员".equals(toast()));
		row(list, in).findViewById(R.id.btnDisable).performClick();
		// Disarming a plate that was never armed gives its own message.
		await(() -> "车辆未布防(撤防提示)".equals(toast()));
	}

	@Test
	public void theExitVerificationSwitchIsKeptOnTheServer() {
		String mobile = newMobile();
		login(mobile);
		AntiTheft_IdentityActivity identity = Robolectric.buildActivity(AntiTheft_IdentityActivity.class).setup().get();
		settle();
		click(identity, R.id.switchVerify);
		await(() -> "操作成功".equals(toast()));
		// Switching on stores the verification config for the user on the server.
		assertTrue(model.user(mobile).configs.containsKey("Notification/" + Constants.CONFIG_VERIFINGCODE));

		AntiTheft_IdentityActivity again = Robolectric.buildActivity(AntiTheft_IdentityActivity.class).setup().get();
		// A fresh screen reads the switch back from the server as on.
		await(() -> ((android.widget.CompoundButton) again.findViewById(R.id.switchVerify)).isChecked());
		settle();
		click(again, R.id.switchVerify);
		// Switching off removes the config again.
		await(() -> !model.user(mobile).configs.containsKey("Notification/" + Constants.CONFIG_VERIFINGCODE));
	}
}

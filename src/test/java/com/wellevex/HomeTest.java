/*
 * Drives the logged-in home screen under Robolectric against the stub server set up in AppTest.
 * Tests that need an account log in a fresh number, set server state through model, build
 * MainActivity and wait with await or settle until the replies reach the main looper. The checks
 * cover the plate picker and parking card, the web bridge's token, exits by back key and logout
 * intent, the auto-pay switch against balance and the server's saved setting, location over pause
 * and resume, and update downloads on Wi-Fi.
 */
package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.location.LocationClient;
import com.wellevex.common.App;
import com.wellevex.hybrid.presenter.CommonJsPresenter;
import com.wellevex.service.LocationService;
import com.wellevex.ui.activity.MainActivity;
import com.wellevex.ui.dialog.VersionUpdateDialog;
import com.wellevex.utils.LocalStorage;
import com.wellevex.view.SlideShowView;

import cn.thankall.switchbutton.SmallSwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/** A2: the home screen of a logged-in user. */
public class HomeTest extends AppTest {

	/**
	 * Checks only the view's own visibility flag; unlike isShown, used further down, it ignores
	 * whether a parent is hidden.
	 */
	private static boolean shown(MainActivity main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Two plates are bound and only the first has entered a park. The test expects the 125 passed
	 * to enterPark to read as 2 hours 5 minutes, that is 2 × 60 + 5. The fee pattern accepts a
	 * positive whole amount with a trailing .0, such as ￥10.0, and rejects ￥0.0 or ￥012.0.
	 */
	@Test
	public void homeShowsThePlatesTheParkingAndTheBanner() {
		String mobile = newMobile();
		login(mobile);
		model.bindPlate(mobile, "粤B12345");
		model.bindPlate(mobile, "粤B54321");
		model.enterPark("粤B12345", "440300001", 125);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The parking card is read only once notFee is visible, so the plate and parking replies
		// have been applied by then.
		await(() -> shown(main, R.id.notFee));
		assertEquals("粤B12345", text(main, R.id.selectedCarnoTv));
		assertEquals(model.parks.get("440300001").name, text(main, R.id.main_parkname));
		assertEquals("2小时5分", text(main, R.id.main_parktime));
		assertTrue(text(main, R.id.payValueTv).matches("￥[1-9]\\d*\\.0"));

		// The popup lists both plates and the add row; choosing the second shows it has not entered.
		click(main, R.id.carnoContainerLt);
		// The plate picker opens as a popup window, so its list is found through the application's
		// latest popup and not through the activity's views.
		ViewGroup list = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.carnoListContainer);
		// Rows are tagged by index: the -1 tag is the add row and 1 is the second plate.
		assertNotNull(list.findViewWithTag("carnolist_-1"));
		list.findViewWithTag("carnolist_1").performClick();
		await(() -> shown(main, R.id.notEntrance));
		assertEquals("粤B54321", text(main, R.id.selectedCarnoTv));
		// isShown also checks the parents, so these pass whether the views themselves or the block
		// holding them is hidden.
		assertFalse(main.findViewById(R.id.main_parkname).isShown());
		assertFalse(main.findViewById(R.id.main_parktime).isShown());

		// The slide show holds its ViewPager as its first child; the banner counts as loaded once
		// the adapter has at least one page.
		ViewPager banner = (ViewPager) ((SlideShowView) main.findViewById(R.id.sideShowView)).getChildAt(0);
		await(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
	}

	/**
	 * The JavaScript interface registered as ebo hands out the user's token, and the URL given to
	 * the web view client's page-start callback decides whether later calls get the token or an
	 * empty string.
	 */
	@Test
	public void theHomePagesBridgeAnswersOnlyOwnPages() {
		String mobile = newMobile();
		login(mobile);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView view = (WebView) main.findViewById(R.id.main_webview);
		CommonJsPresenter ebo = (CommonJsPresenter) shadowOf(view).getJavascriptInterface("ebo");
		assertEquals(model.user(mobile).token, ebo.getToken());
		// A link followed from the home page to an outside site gets nothing from the bridge.
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://www.partner.example/page", null);
		assertEquals("", ebo.getToken());
		shadowOf(view).getWebViewClient().onPageStarted(view, "https://app.portal.example/ebo/main/index", null);
		assertEquals(model.user(mobile).token, ebo.getToken());
	}

	/**
	 * settle waits a fixed 700 ms instead of a condition, giving the plate reply time to arrive
	 * before both footers are checked.
	 */
	@Test
	public void aUserWithoutPlatesSeesTheNoPlatesFooter() {
		login(newMobile());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertTrue(shown(main, R.id.notCars));
		assertFalse(shown(main, R.id.footer_top));
	}

	/**
	 * Needs no log-in. The first back press only warns with a toast; a second one right after
	 * finishes. A new intent with the logout extra closes a home screen that is already running.
	 */
	@Test
	public void backTwiceOrALogoutIntentClosesHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出程序", toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());

		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		again.newIntent(new Intent().putExtra("logout", true));
		assertTrue(again.get().isFinishing());
	}

	/**
	 * Without balance the tap is refused: the switch stays off, a dialog opens, and nothing
	 * reaches the user's configs on the server. With a balance of 50 a new home screen is built
	 * and the tap turns auto-pay on in App and on the server. The last step clears only the local
	 * flag; a further home screen turns the switch back on, so the server's saved setting wins.
	 */
	@Test
	public void autoPayNeedsMoneyAndIsSavedOnTheServer() {
		String mobile = newMobile();
		login(mobile);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		SmallSwitchButton ebo = (SmallSwitchButton) main.findViewById(R.id.switchEbo);
		ebo.performClick();
		assertFalse(ebo.isChecked());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(App.getInstance().isAutoPay());
		assertTrue(model.user(mobile).configs.isEmpty());

		model.setBalance(mobile, 50);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		((SmallSwitchButton) main.findViewById(R.id.switchEbo)).performClick();
		await(() -> App.getInstance().isAutoPay());
		assertFalse(model.user(mobile).configs.isEmpty());

		App.getInstance().setAutoPay(false);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> ((SmallSwitchButton) again.findViewById(R.id.switchEbo)).isChecked());
	}

	private static final String RECHARGE = "余额不足，请进行充值，充值后将为你开启自动支付";

	/**
	 * Writes the auto-pay entry straight into the stub server's configs, under the model's monitor
	 * because the server's threads use the same maps.
	 */
	private void autoPayOnServer(String mobile) {
		synchronized (model) {
			model.user(mobile).configs.put("Notification/AutoPayment", new String[]{"Notification", "AutoPayment", "0"});
		}
	}

	/**
	 * With the setting saved on the server and no balance, home shows the switch on and does not
	 * open the recharge dialog.
	 */
	@Test
	public void autoPaySavedOnTheServerShowsOnWithoutMoney() {
		String mobile = newMobile();
		login(mobile);
		autoPayOnServer(mobile);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> App.getInstance().isAutoPay());
		assertTrue(((SmallSwitchButton) main.findViewById(R.id.switchEbo)).isChecked());
		assertFalse(dialogShows(RECHARGE));
	}

	/**
	 * Pausing and resuming the same controller stands for leaving home for the balance screen and
	 * coming back; the server and App are both set as that screen leaves them, and resuming must
	 * not open the recharge dialog.
	 */
	@Test
	public void autoPayTurnedOnElsewhereShowsOnWhenHomeResumes() {
		String mobile = newMobile();
		login(mobile);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		home.pause();
		// Recharged and turned on in the balance screen.
		model.setBalance(mobile, 50);
		autoPayOnServer(mobile);
		App.getInstance().setAutoPay(true);
		home.resume();
		assertFalse(dialogShows(RECHARGE));
		settle();
		assertTrue(((SmallSwitchButton) home.get().findViewById(R.id.switchEbo)).isChecked());
	}

	/**
	 * Reads, through reflection, the private started flag of the LocationClient held by App's
	 * location service.
	 */
	private static boolean locating() throws Exception {
		Field client = LocationService.class.getDeclaredField("client");
		client.setAccessible(true);
		Field started = LocationClient.class.getDeclaredField("started");
		started.setAccessible(true);
		return started.getBoolean(client.get(App.getInstance().locationService));
	}

	/**
	 * No log-in is needed; locating runs after setup, stops on pause and starts again on resume.
	 */
	@Test
	public void homeLocatesOnlyWhileItShows() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(locating());
		home.pause();
		assertFalse(locating());
		home.resume();
		assertTrue(locating());
	}

	/**
	 * Makes the active network a connected Wi-Fi one, has the server offer version code 31 named
	 * 3.1.0, and returns the download manager whose requests the update tests count.
	 */
	private DownloadManager newerVersionOnWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		model.offerVersion(31, "3.1.0", "修复问题");
		return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@Test
	public void aNewerVersionIsDownloadedOnWifi() {
		DownloadManager dm = newerVersionOnWifi();
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> shadowOf(dm).getRequestCount() == 1);
	}

	/**
	 * The download id is looked up by version name in LocalStorage; marking that request failed
	 * makes the next home screen queue another, so the count goes from 1 to 2.
	 */
	@Test
	public void aFailedUpdateDownloadIsStartedAgain() {
		DownloadManager dm = newerVersionOnWifi();
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> shadowOf(dm).getRequestCount() == 1);
		long id = LocalStorage.getApkReferenceByVersionName(RuntimeEnvironment.getApplication(), "3.1.0");
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> shadowOf(dm).getRequestCount() == 2);
	}

	/**
	 * A version dialog shown on home must be gone after recreate; idling the looper lets the
	 * fragment manager finish restoring before the lookup.
	 */
	@Test
	public void anUpdateOfferIsNotRestoredEmptyAfterRotation() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		VersionUpdateDialog.newInstance("新版上线 ", "修复问题", "立即更新", () -> { })
				.show(home.get().getSupportFragmentManager(), "new version");
		home.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(home.get().getSupportFragmentManager().findFragmentByTag("new version"));
	}
}

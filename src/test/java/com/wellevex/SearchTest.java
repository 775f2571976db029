/*
 * Tests marking and finding the parked car, park floor maps and navigation, and also holds dialog,
 * location and QR helpers that other test classes reuse. Marking works by feeding a scanner
 * activity a luminance frame rendered from a park location code, so the app's own decoder parses
 * it. The saved position lives in LitePal tables (`LocationInfo`, `MapVersionInfo`) and in files
 * under the app's files and storage folders, which the tests inspect directly after each step.
 * Results between screens are passed by hand through Robolectric shadows, and asynchronous work is
 * waited out with `await` or by idling the main looper.
 */
package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.wellevex.model.MapVersionInfo;
import com.wellevex.search.LocationInfo;
import com.wellevex.ui.activity.MainActivity;
import com.wellevex.ui.activity.Park_AddressActivity;
import com.wellevex.ui.activity.navi.Navi_GuideActivity;
import com.wellevex.ui.activity.navi.Navi_MainActivity;
import com.wellevex.ui.activity.pay.Coupon_GiftActivity;
import com.wellevex.ui.activity.qrcode.CaptureActivity;
import com.wellevex.ui.activity.search.LS_LocationActivity;
import com.wellevex.ui.activity.search.LS_SearchCarActivity;
import com.wellevex.ui.activity.search.Search_CarMainActivity;
import com.wellevex.ui.activity.search.Search_LocationMainActivity;
import com.wellevex.ui.activity.search.Search_LocationPhotoActivity;
import com.wellevex.ui.activity.search.Search_ShowMapActivity;
import com.wellevex.ui.activity.user.UserCenterActivity;
import com.wellevex.ui.activity.user.User_MapManagementActivity;
import com.wellevex.ui.activity.user.User_SettingActivity;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.QRcodeUtils;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;

/** J1-J4: marking and finding the car by the park's location codes or a photo, park micro-maps, navigation. */
public class SearchTest extends AppTest {

	// ------------------------------------------------------------------ helpers (also used by ParkTest)

	/** Clicks the button labelled exactly so in the dialog shown last. */
	protected static void clickInDialog(String label) {
		// Uses whichever dialog Robolectric saw shown last, so the step that opens the dialog must
		// run first.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View v = find(d.getWindow().getDecorView(), label);
		assertNotNull(label, v);
		v.performClick();
	}

	/** Whether the dialog shown last contains this text. */
	static boolean dialogSays(String text) {
		// `findViewsWithText` matches text containment, ignoring case, so any part of a dialog's
		// message is enough.
		if (ShadowDialog.getLatestDialog() == null) return false;
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/**
	 * Walks the view tree depth-first and returns the first `TextView` whose whole text equals the
	 * label and that has a click listener, so a plain message with the same words is skipped.
	 */
	private static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The phone's network position (what the Baidu location stand-in reads). */
	static void locateAt(double lat, double lng) {
		// The network provider's last known fix is what the position code reads here; the time is
		// set to now so the fix counts as current.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	/** A park's location code as printed on its pillars. */
	static String code(String parkcode, String floor, String des) throws Exception {
		// Floor and description are URL-encoded as UTF-8 so Chinese values survive as query
		// parameters named parkcode, fn and des.
		return "http://wx.vendor.example/qr?parkcode=" + parkcode + "&fn=" + URLEncoder.encode(floor, "UTF-8")
				+ "&des=" + URLEncoder.encode(des, "UTF-8");
	}

	/** A camera frame (its luminance plane) showing a QR code with this text, handed to the scanner. */
	static void scan(CaptureActivity scanner, String text) throws Exception {
		// The UTF-8 hint makes the QR encoder keep Chinese descriptions intact.
		HashMap<com.google.zxing.EncodeHintType, Object> hints = new HashMap<>();
		hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
		// One byte per pixel in row-major order, as the decoder expects a luminance plane; in the
		// 300-wide matrix, pixel (5, 2) lands at index 2 × 300 + 5 = 605.
		byte[] frame = new byte[m.getWidth() * m.getHeight()];
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// Dark modules become 0 and light ones 255, the full contrast the decoder needs to
				// binarise the frame.
				frame[y * m.getWidth() + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		scanner.decodeFrame(frame, m.getWidth(), m.getHeight());
	}

	/** J1 as a user does it: the user center's "mark the car" opens the scanner, a pillar's code is scanned. */
	private Search_LocationMainActivity markCar(String floor, String des) throws Exception {
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		click(center, R.id.markCarportLT);
		LS_LocationActivity scanner = next(center, LS_LocationActivity.class);
		// Every marking helper uses park 440300001, which the map tests below rely on as having a
		// downloadable map.
		scan(scanner, code("440300001", floor, des));
		await(scanner::isFinishing);
		return next(scanner, Search_LocationMainActivity.class);
	}

	// ------------------------------------------------------------------ J1

	@Test
	public void scanningAParkCodeMarksTheCarAndOtherCodesAreRefused() throws Exception {
		login(newMobile());
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		click(center, R.id.markCarportLT);
		LS_LocationActivity scanner = next(center, LS_LocationActivity.class);

		scan(scanner, "http://www.example.com/somewhere-else");
		// A code that is not a park location is refused with a toast, and the scanner stays open
		// and saves nothing.
		await(() -> "无效二维码，请扫描附近的e泊二维码。".equals(toast()));
		assertFalse(scanner.isFinishing());
		assertFalse(QRcodeUtils.existCarLocationInfo());
		// Scanning starts again 3 seconds later.
		assertTrue(scanner.getHandler().hasMessages(R.id.restart_preview));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(scanner.getHandler().hasMessages(R.id.restart_preview));

		scan(scanner, code("440300001", "B1", "B1区023号"));
		await(scanner::isFinishing);
		Search_LocationMainActivity located = next(scanner, Search_LocationMainActivity.class);
		assertEquals("B1", text(located, R.id.tvFloor));
		assertEquals("B1区023号", text(located, R.id.tvDes));

		// Marking again overwrites the one saved position and the screen shows the new one.
		click(located, R.id.btnRemark);
		Intent request = shadowOf(located).getNextStartedActivity();
		// The remark request is started for a result, so the second scanner is built from that
		// exact intent and its result is returned to the same screen.
		LS_LocationActivity again = Robolectric.buildActivity(LS_LocationActivity.class, request).setup().get();
		scan(again, code("440300001", "B2", "B2区101号"));
		await(again::isFinishing);
		shadowOf(located).receiveResult(request, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertEquals("B2区101号", text(located, R.id.tvDes));
		// Marking again replaces the stored row, so one `LocationInfo` stays in the table.
		assertEquals(1, DataSupport.findAll(LocationInfo.class).size());
	}

	@Test
	public void markingByPhotoKeepsThePhotoInsteadOfTheScannedPosition() throws Exception {
		login(newMobile());
		// External storage is reported as mounted so the photo screen has somewhere to store the
		// picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Search_LocationMainActivity located = markCar("B1", "B1区023号");
		click(located, R.id.header_right_text);
		Search_LocationPhotoActivity photo = next(located, Search_LocationPhotoActivity.class);

		// With no photo yet the camera opens; its picture is kept and the scanned position dropped.
		Intent camera = shadowOf(photo).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff336699);
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// `LocalStorage.locationPhoto` returns the stored photo's path; after clearing it returns
		// an empty string.
		String path = LocalStorage.locationPhoto(photo);
		assertTrue(new File(path).exists());
		// Taking a photo drops the scanned position, so no car location record remains.
		assertFalse(QRcodeUtils.existCarLocationInfo());

		// The user center now opens the photo, shown without asking the camera again.
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		click(center, R.id.markCarportLT);
		Search_LocationPhotoActivity shown = next(center, Search_LocationPhotoActivity.class);
		Intent opened = shadowOf(shown).getNextStartedActivity();
		// Either nothing is started or something other than the camera, because a stored photo is
		// shown directly.
		assertTrue(opened == null || !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(opened.getAction()));

		// Found: the photo is removed and the search reward is handed out.
		click(shown, R.id.location_photo_clear);
		assertFalse(new File(path).exists());
		assertEquals("", LocalStorage.locationPhoto(shown));
		await(shown::isFinishing);
		// The reward screen follows once the photo screen finishes.
		next(shown, Coupon_GiftActivity.class);
	}

	// ------------------------------------------------------------------ J2

	@Test
	public void findingTheCarScansTheOwnerAndShowsTheWay() throws Exception {
		String mobile = newMobile();
		login(mobile);
		Search_LocationMainActivity located = markCar("B1", "B1区023号");
		click(located, R.id.btnSearch);
		LS_SearchCarActivity scanner = next(located, LS_SearchCarActivity.class);
		scan(scanner, code("440300001", "B1", "电梯厅C"));
		await(scanner::isFinishing);
		Search_CarMainActivity route = next(scanner, Search_CarMainActivity.class);
		// Both labels join floor and description with a single space.
		assertEquals("B1 B1区023号", text(route, R.id.tvCarLocation));
		assertEquals("B1 电梯厅C", text(route, R.id.tvOwnerLocation));
		// Car and owner are on the same floor, so the route is the same-floor wording built from
		// both descriptions.
		assertEquals("您与爱车同在B1：从电梯厅C出发，前往B1区023号。", text(route, R.id.tvRoute));

		// Scanning again from elsewhere plans again.
		click(route, R.id.btnRescan);
		Intent request = shadowOf(route).getNextStartedActivity();
		// As with remarking, the rescan screen is built from the started intent and its result is
		// handed back to the route screen.
		LS_SearchCarActivity rescan = Robolectric.buildActivity(LS_SearchCarActivity.class, request).setup().get();
		scan(rescan, code("440300001", "B1", "出口A"));
		await(rescan::isFinishing);
		shadowOf(route).receiveResult(request, shadowOf(rescan).getResultCode(), shadowOf(rescan).getResultIntent());
		assertEquals("您与爱车同在B1：从出口A出发，前往B1区023号。", text(route, R.id.tvRoute));

		// Found: both positions are cleared and the search reward is granted.
		click(route, R.id.btnFinish);
		// Finishing clears both positions at once, so the location table ends up empty.
		assertTrue(DataSupport.findAll(LocationInfo.class).isEmpty());
		await(route::isFinishing);
		next(route, Coupon_GiftActivity.class);
		// Gift 2 is recorded for the user as the search reward.
		assertTrue(model.user(mobile).gifts.contains(2));
	}

	@Test
	public void anOwnerCodeOfAnotherFloorOrParkIsNotARoute() throws Exception {
		login(newMobile());
		Search_LocationMainActivity located = markCar("B1", "B1区023号");
		click(located, R.id.btnSearch);
		LS_SearchCarActivity scanner = next(located, LS_SearchCarActivity.class);

		// Another floor: the user is told where to go, and scanning resumes.
		scan(scanner, code("440300001", "B2", "B2区001号"));
		// A code from another floor of the same park brings up a dialog naming both floors, and no
		// owner position is saved.
		await(() -> dialogSays("您的爱车在B1，您在B2，请先到达B1，再执行扫码。"));
		clickInDialog("确定");
		// Confirming the dialog queues a preview restart, so the same scanner can read the next
		// code.
		assertTrue(scanner.getHandler().hasMessages(R.id.restart_preview));
		assertFalse(QRcodeUtils.existOwnerLocationInfo());

		// Another park: the app offers to clear the saved records and goes home.
		scan(scanner, code("440300002", "B1", "B1区001号"));
		// A different park code offers to clear the saved car position instead.
		await(() -> dialogSays("您的爱车不在这个停车场，是否清除爱车位置信息。"));
		clickInDialog("清除");
		assertTrue(DataSupport.findAll(LocationInfo.class).isEmpty());
		// Choosing to clear empties the location table and returns to the main screen.
		next(scanner, MainActivity.class);
	}

	// ------------------------------------------------------------------ J3

	@Test
	public void aParksMapIsDownloadedShownListedAndRemoved() throws Exception {
		login(newMobile());
		Search_LocationMainActivity located = markCar("B1", "B1区023号");
		click(located, R.id.btnMap);
		Search_ShowMapActivity map = next(located, Search_ShowMapActivity.class);
		// With no map downloaded yet, the no-map panel is shown.
		assertEquals(View.VISIBLE, map.findViewById(R.id.location_no_map).getVisibility());

		click(map, R.id.location_download_map);
		ViewPager pager = (ViewPager) map.findViewById(R.id.viewpager);
		await(() -> pager.getAdapter() != null);
		// The downloaded map for this park has two floors, titled B1 and B2 in pager order, and
		// the first page shows B1 with an image.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("B1", pager.getAdapter().getPageTitle(0));
		assertEquals("B2", pager.getAdapter().getPageTitle(1));
		assertEquals(View.GONE, map.findViewById(R.id.location_no_map).getVisibility());
		assertEquals("B1", ((TextView) pager.findViewById(R.id.map_tvFloorName)).getText().toString());
		assertNotNull(((ImageView) pager.findViewById(R.id.map_ivFloor)).getDrawable());
		// Maps are saved under files/map as parkcode_version; here park 440300001 at version 3.
		File file = new File(map.getFilesDir(), "map/440300001_3");
		assertTrue(file.exists());

		// Settings -> offline maps lists it; its row opens the map, where it is deleted.
		User_SettingActivity settings = Robolectric.buildActivity(User_SettingActivity.class).setup().get();
		click(settings, R.id.mapManageC);
		User_MapManagementActivity maps = next(settings, User_MapManagementActivity.class);
		ListView list = (ListView) maps.findViewById(R.id.map_listview);
		// The offline map list has one row, built from the saved `MapVersionInfo`, with the park
		// name and a version label.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("福田中心停车场", ((TextView) row.findViewById(R.id.map_tvParkName)).getText().toString());
		assertEquals("版本：3", ((TextView) row.findViewById(R.id.map_tvVersion)).getText().toString());
		row.performClick();
		Search_ShowMapActivity saved = next(maps, Search_ShowMapActivity.class);
		click(saved, R.id.map_delete);
		clickInDialog("删除");
		// Confirming the delete finishes the map screen and removes both the file and its version
		// record.
		assertTrue(saved.isFinishing());
		assertFalse(file.exists());
		assertTrue(DataSupport.findAll(MapVersionInfo.class).isEmpty());
	}

	@Test
	public void anEntryPushFetchesThatParksMapAndAParkWithoutOneSaysSo() throws Exception {
		login(newMobile());
		UMessage entry = new UMessage();
		entry.title = "车辆入场";
		entry.extra = new HashMap<>();
		// An entry push carries SN, Type 103 and the park code as extras, which leads the app to
		// fetch that park's map.
		entry.extra.put("SN", "1");
		entry.extra.put("Type", "103");
		entry.extra.put("Parkcode", "440300002");
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverMessage(entry);
		File map = new File(RuntimeEnvironment.getApplication().getFilesDir(), "map/440300002_1");
		// The fetch is asynchronous, so the test waits for both the version record and the file
		// named parkcode_1.
		await(() -> !DataSupport.findAll(MapVersionInfo.class).isEmpty() && map.exists());
		MapVersionInfo info = DataSupport.findAll(MapVersionInfo.class).get(0);
		assertEquals("440300002", info.getParkcode());
		assertEquals("1", info.getVersion());

		Search_ShowMapActivity none = Robolectric.buildActivity(Search_ShowMapActivity.class,
				new Intent().putExtra("parkcode", "440100001")).setup().get();
		click(none, R.id.location_download_map);
		await(() -> "获取地图失败！".equals(toast()));
		assertEquals(View.VISIBLE, none.findViewById(R.id.location_no_map).getVisibility());
	}

	@Test
	public void aFailedMapDownloadIsOfferedAgainAndAMapWithoutALengthIsSaved() throws Exception {
		Search_ShowMapActivity map = Robolectric.buildActivity(Search_ShowMapActivity.class,
				new Intent().putExtra("parkcode", "440300002")).setup().get();
		// No map yet: the header's delete offers nothing to delete.
		map.findViewById(R.id.header_right_text).performClick();
		assertFalse(dialogSays("确定删除此地图？"));

		// A file where the map folder belongs: the map cannot be written.
		File folder = new File(map.getFilesDir(), "map");
		// A plain file named map blocks the creation of the map folder, so the download cannot be
		// written.
		assertTrue(folder.createNewFile());
		click(map, R.id.location_download_map);
		await(() -> "获取地图失败！".equals(toast()));
		// After a failure the download button comes back and the progress bar is hidden, so the
		// user can try again.
		assertEquals(View.VISIBLE, map.findViewById(R.id.location_download_map).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.progress_bar).getVisibility());

		// Tried again with room for it: the map, sent with no length, is saved and shown.
		assertTrue(folder.delete());
		click(map, R.id.location_download_map);
		ViewPager pager = (ViewPager) map.findViewById(R.id.viewpager);
		await(() -> pager.getAdapter() != null);
		// The served map has no length header, yet the file is still saved and the pager built.
		assertTrue(new File(folder, "440300002_1").exists());
	}

	@Test
	public void aDamagedMapFileEndsTheLoading() throws Exception {
		MapVersionInfo info = new MapVersionInfo();
		info.setParkcode("440300002");
		info.setParkname("南山科技园停车场");
		info.setVersion("1");
		// A version record with an empty map file makes the screen try to load a map that cannot
		// be read.
		info.saveThrows();
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "map");
		assertTrue(folder.mkdirs() && new File(folder, "440300002_1").createNewFile());
		Robolectric.buildActivity(Search_ShowMapActivity.class, new Intent().putExtra("parkcode", "440300002")).setup();
		await(() -> "该停车场没有地图数据".equals(toast()));
		// The loading dialog is gone once the no-map-data toast appears, so the failed load does
		// not leave it spinning.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ------------------------------------------------------------------ J4

	@Test
	public void navigationPlansFromThePositionToTheParkAndOpensTheGuide() {
		Bundle park = new Bundle();
		park.putString("name", "福田中心停车场");
		park.putDouble("lat", 22.5410);
		park.putDouble("lng", 114.0580);
		// The park's name and coordinates are passed as extras that the address screen reads.
		Intent intent = new Intent().putExtras(park);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// No position yet: nothing is planned.
		Park_AddressActivity blind = Robolectric.buildActivity(Park_AddressActivity.class, intent).setup().get();
		// `settle()` lets the screen's location request finish before the button is pressed.
		settle();
		click(blind, R.id.btnNavi);
		// With no fix yet, navigation is refused with a toast and starts nothing.
		assertEquals("正在定位，请稍后再试", toast());
		assertNull(shadowOf(blind).getNextStartedActivity());

		// The same intent is reused after setting a position, so only the location differs between
		// the two screens.
		locateAt(22.5300, 114.0500);
		Park_AddressActivity address = Robolectric.buildActivity(Park_AddressActivity.class, intent).setup().get();
		settle();
		assertEquals("福田中心停车场", text(address, R.id.tvParkName));
		click(address, R.id.btnNavi);
		Navi_MainActivity navi = next(address, Navi_MainActivity.class);
		// The navigation screen finishes right after starting the guide.
		assertTrue(navi.isFinishing());
		Navi_GuideActivity guide = next(navi, Navi_GuideActivity.class);
		// The start point is the fix from `locateAt`, printed with six decimals, e.g. 22.53 as
		// 22.530000.
		assertEquals("导航中\n起点：起点（22.530000, 114.050000）", text(guide, R.id.tvRoute));
	}
}

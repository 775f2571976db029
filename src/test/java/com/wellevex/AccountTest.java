/*
 * Robolectric tests that drive the account screens against the model kept by AppTest, which holds
 * users, sent codes and uploads: the user centre, the profile editor, changing the bound mobile,
 * settings and recommending. Each test logs in with a fresh number from newMobile(), so accounts
 * and codes do not carry over between tests. Clicks, typing and screen changes go through AppTest
 * helpers, and await() polls until background replies have landed before the asserts.
 */
package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.common.SmsContent;
import com.wellevex.message.UserMessage;
import com.wellevex.model.Account;
import com.wellevex.stub.Model;
import com.wellevex.utils.SmsCompleteManager;
import com.wellevex.hybrid.view.EboWebClientActivity;
import com.wellevex.ui.activity.MainActivity;
import com.wellevex.ui.activity.message.MessageActivity;
import com.wellevex.ui.activity.sys.LoginActivity;
import com.wellevex.ui.activity.user.UserCenterActivity;
import com.wellevex.ui.activity.user.User_ChangeMobileActivity;
import com.wellevex.ui.activity.user.User_InfoSettingActivity;
import com.wellevex.ui.activity.user.User_RebindMobileActivity;
import com.wellevex.ui.activity.user.User_RecommendActivity;
import com.wellevex.ui.activity.user.User_SettingActivity;
import com.wellevex.ui.activity.user.User_Setting_AboutApp;
import com.wellevex.ui.activity.user.User_Setting_FeedBack;
import com.wellevex.ui.activity.user.User_UserInfoActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** B3-B7: user centre, profile, change of mobile, settings, recommend. */
public class AccountTest extends AppTest {

	/** Logs in once more: the code of the earlier log-in is used up, so a new one is awaited. */
	private void loginAgain(String mobile) {
		model.sms.remove(mobile);
		login(mobile);
	}

	/**
	 * The edit screen saves through the header's right text button.
	 */
	private static void save(Activity info) {
		click(info, R.id.header_right_text);
	}

	@Test
	public void userCentreShowsTheAccountTheUnreadCountAndOpensEachEntry() {
		// Logged out: the centre sends to log in and closes.
		UserCenterActivity out = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// Opened while logged out, the centre finishes itself and starts the log-in screen.
		assertTrue(out.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		String mobile = newMobile();
		login(mobile);
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertEquals(mobile, text(centre, R.id.tvLogin));
		// The expected count is read straight from the LitePal table: messages not yet viewed,
		// shown, and owned by this account's private key.
		int unread = DataSupport.where("viewed=0 and show=1 and userid=?", App.getInstance().getAccount().getPrivatekey())
				.find(UserMessage.class).size();
		// The fresh account must already have unread messages for the label check to mean
		// anything.
		assertTrue(unread > 0);
		assertEquals(unread + "条新消息", text(centre, R.id.tvMessageLabel));

		// Each row pairs a clickable view with the activity it must start; several entries open
		// web pages in EboWebClientActivity.
		Object[][] entries = { { R.id.layoutHeadAndName, User_UserInfoActivity.class },
				{ R.id.walletTv, EboWebClientActivity.class }, { R.id.tradingRecordC, EboWebClientActivity.class },
				{ R.id.layoutCarManage, EboWebClientActivity.class }, { R.id.layoutMessage, MessageActivity.class },
				{ R.id.tv_recommend, User_RecommendActivity.class }, { R.id.layoutFeedback, EboWebClientActivity.class },
				{ R.id.layoutSetting, User_SettingActivity.class } };
		for (Object[] e : entries) {
			click(centre, (Integer) e[0]);
			// getNextStartedActivity() takes the intent off the queue, so each pass sees only the
			// intent from its own click.
			Intent next = shadowOf(centre).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void aNewAvatarIsUploadedAndSavedAndEditedInfoComesBackOnTheNextLogIn() throws Exception {
		String mobile = newMobile();
		login(mobile);
		ActivityController<User_UserInfoActivity> screen = Robolectric.buildActivity(User_UserInfoActivity.class).setup();
		User_UserInfoActivity info = screen.get();
		assertEquals(mobile, text(info, R.id.tvMobile));

		// Avatar: from the gallery, cropped, uploaded, then saved on the account.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(info, R.id.layoutAvatar);
		clickInDialog("从相册选择");
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning the file's Uri from the pick must lead to a crop request for that same Uri.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(picked), crop.getData());
		// The crop result carries the bitmap in the "data" extra; upload and save then happen in
		// the background, which await() covers.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		await(() -> "头像修改成功".equals(toast()));
		// The same user object is read again after the edits below, so it reflects every save.
		Model.User user = model.user(mobile);
		assertTrue(user.img.startsWith("http"));
		// The avatar URL's last path segment is the key the upload was stored under in
		// model.uploads.
		assertTrue(model.uploads.containsKey(user.img.substring(user.img.lastIndexOf('/') + 1)));
		assertEquals(user.img, App.getInstance().getAccount().getImg());

		// Nickname, driving licence and real name, each saved and shown on return.
		Object[][] edits = { { R.id.layoutNickname, "小泊", R.id.tvNickname }, { R.id.layoutDriverlicence, "440301199001011234", R.id.tvDriverlicence },
				{ R.id.layoutRealname, "张三", R.id.tvRealname } };
		for (Object[] e : edits) {
			click(info, (Integer) e[0]);
			// Stopping the info screen and restarting it after the edit closes acts out leaving
			// and returning, so the screen redraws from the saved account.
			screen.pause().stop();
			User_InfoSettingActivity edit = next(info, User_InfoSettingActivity.class);
			type(edit, R.id.info_content, (String) e[1]);
			save(edit);
			await(() -> edit.isFinishing());
			screen.restart().resume();
			assertEquals(e[1], text(info, (Integer) e[2]));
		}
		// The model's user record holds the saved values, not only the screen.
		assertEquals("小泊", user.nickname);
		assertEquals("440301199001011234", user.driverlicence);
		assertEquals("张三", user.realname);

		// Logging out and in again shows the values come back from the model rather than from the
		// local account.
		App.getInstance().logout();
		loginAgain(mobile);
		Account again = App.getInstance().getAccount();
		assertEquals("小泊", again.getNickname());
		assertEquals("440301199001011234", again.getDriverlicence());
		assertEquals("张三", again.getRealname());
		assertEquals(user.img, again.getImg());
	}

	@Test
	public void emptyAndTooLongProfileValuesAreRefused() {
		String mobile = newMobile();
		login(mobile);
		User_UserInfoActivity info = Robolectric.buildActivity(User_UserInfoActivity.class).setup().get();
		// The nickname is given 11 characters ("139****0001"), so it is not cut while typed; other
		// fields under 11 characters are cut at 10.
		Object[][] cases = { { R.id.layoutNickname, "", "昵称不能为空!" }, { R.id.layoutNickname, "一二三四五六七八九十壹", "昵称过长!" },
				{ R.id.layoutDriverlicence, "", "驾驶证编号输入错误!" }, { R.id.layoutRealname, "", "姓名不能为空!" } };
		for (Object[] c : cases) {
			click(info, (Integer) c[0]);
			User_InfoSettingActivity edit = next(info, User_InfoSettingActivity.class);
			type(edit, R.id.info_content, (String) c[1]);
			save(edit);
			// Each refusal only shows a toast and leaves the edit screen open.
			assertEquals(c[2], toast());
			assertFalse(edit.isFinishing());
		}
		// The nickname stays the masked default: for 13900000001 it is 139****0001.
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), model.user(mobile).nickname);
		click(info, R.id.layoutRealname);
		User_InfoSettingActivity name = next(info, User_InfoSettingActivity.class);
		type(name, R.id.info_content, "一二三四五六七八九十壹贰");
		// Typed twelve characters, the real-name field keeps the first ten.
		assertEquals("一二三四五六七八九十", text(name, R.id.info_content));
	}

	/** From settings: the old number's code, then a code to the new number and user/bindmobile. */
	private User_RebindMobileActivity toRebind(String mobile) {
		User_SettingActivity settings = Robolectric.buildActivity(User_SettingActivity.class).setup().get();
		click(settings, R.id.rebindMobileLt);
		User_ChangeMobileActivity change = next(settings, User_ChangeMobileActivity.class);
		assertEquals(mobile, text(change, R.id.tvMobile));
		model.passMinutes(1); // the log-in code was sent under a minute ago
		String[] loginCode = model.sms.get(mobile);
		int shown = ShadowToast.shownToastCount(); // the log-in's same toast may be the latest
		click(change, R.id.btnGetVerityNo);
		// The reply counts only once model.sms holds a different array from the log-in's (a
		// reference check) and a new toast has appeared.
		await(() -> model.sms.get(mobile) != loginCode && ShadowToast.shownToastCount() > shown);
		// The code sent to the old number unlocks the rebind screen.
		type(change, R.id.edvVerify, model.smsCode(mobile));
		click(change, R.id.btnOk);
		await(() -> change.isFinishing());
		return next(change, User_RebindMobileActivity.class);
	}

	private void sendCode(User_RebindMobileActivity rebind, String mobile) {
		type(rebind, R.id.edvmobile, mobile);
		int shown = ShadowToast.shownToastCount();
		click(rebind, R.id.btnGetVerityNo);
		// The reply's toast must come before the bind's, which the tests read; the change screen's
		// same toast may be the latest until then, so the count of toasts is awaited too.
		await(() -> model.smsCode(mobile) != null && ShadowToast.shownToastCount() > shown);
		type(rebind, R.id.validateCodeET, model.smsCode(mobile));
		click(rebind, R.id.btnOk);
	}

	@Test
	public void theBoundMobileIsChangedAndOnlyTheNewNumberLogsIn() {
		String old = newMobile(), fresh = newMobile();
		login(old);
		// The account's private key identifies it across the change of number.
		String id = App.getInstance().getAccount().getPrivatekey();
		User_RebindMobileActivity rebind = toRebind(old);
		sendCode(rebind, fresh);
		await(() -> rebind.isFinishing());
		assertEquals("手机绑定成功，请重新登录", toast());
		assertFalse(App.getInstance().isLogin());
		// Two activities start in this order: the log-in screen, then MainActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(rebind).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), shadowOf(rebind).getNextStartedActivity().getComponent().getClassName());
		assertEquals(fresh, model.users.get(fresh).mobile);

		loginAgain(fresh);
		// The new number logs into the same account, while the old number now gets a different
		// private key, that of another account.
		assertEquals(id, App.getInstance().getAccount().getPrivatekey());
		App.getInstance().logout();
		loginAgain(old);
		assertNotEquals(id, App.getInstance().getAccount().getPrivatekey());
	}

	@Test
	public void theNewNumbersCodeIsFilledFromTheIncomingSms() {
		String old = newMobile(), fresh = newMobile();
		login(old);
		User_RebindMobileActivity rebind = toRebind(old);
		// The finished log-in and change screens, which Android would have destroyed, stop listening.
		SmsCompleteManager.Instance = new SmsCompleteManager();
		type(rebind, R.id.edvmobile, fresh);
		click(rebind, R.id.btnGetVerityNo);
		await(() -> model.smsCode(fresh) != null);
		// An SMS broadcast with one PDU carrying the code text is what the app parses to fill the
		// code field.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsContent.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { LoginTest.pdu("【e泊车】您的验证码是" + model.smsCode(fresh) + "，请勿泄露。") }));
		await(() -> model.smsCode(fresh).equals(text(rebind, R.id.validateCodeET)));
		click(rebind, R.id.btnOk);
		await(() -> rebind.isFinishing());
		assertEquals(fresh, model.users.get(fresh).mobile);
	}

	@Test
	public void aNumberWithAnAccountOrTheSameNumberIsRefused() {
		String mobile = newMobile(), taken = newMobile();
		// Calling model.user() for this number gives it an account, so binding it must be refused.
		model.user(taken);
		login(mobile);
		User_RebindMobileActivity rebind = toRebind(mobile);
		type(rebind, R.id.edvmobile, mobile);
		click(rebind, R.id.btnGetVerityNo);
		// The same-number refusal is asserted without await, so it must be shown before the click
		// returns.
		assertEquals("新手机号和原手机号相同，无需重新绑定。", toast());
		sendCode(rebind, taken);
		await(() -> "账号已注册，不能绑定".equals(toast()));
		// After the refusal the user stays logged in and both the model and the local account keep
		// the old number.
		assertTrue(App.getInstance().isLogin());
		assertFalse(rebind.isFinishing());
		assertEquals(mobile, model.user(mobile).mobile);
		assertEquals(mobile, App.getInstance().getAccount().getMobile());
	}

	@Test
	public void settingsLogOutShowTheVersionAndOpenAboutAndFeedback() {
		String mobile = newMobile();
		login(mobile);
		User_SettingActivity settings = Robolectric.buildActivity(User_SettingActivity.class).setup().get();
		// The settings screen shows version name 3.0.0, which the feedback URL also carries
		// together with the mobile.
		assertEquals("3.0.0", text(settings, R.id.versionNameTv));
		click(settings, R.id.LinearLayoutaboutapp);
		next(settings, User_Setting_AboutApp.class);
		click(settings, R.id.LinearLayoutquestion);
		User_Setting_FeedBack feedback = next(settings, User_Setting_FeedBack.class);
		// The feedback screen opens a web page whose url extra starts with
		// Constants.FEED_BACK_URL.
		Intent page = shadowOf(feedback).getNextStartedActivity();
		assertEquals(EboWebClientActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").startsWith(Constants.FEED_BACK_URL));
		assertTrue(page.getStringExtra("url").contains("versionName=3.0.0&mobile=" + mobile));

		click(settings, R.id.LinearLayoutExit);
		clickInDialog("退出登录");
		assertEquals("已退出登录！", toast());
		// Logging out clears both the in-memory account and the stored Account row.
		assertNull(App.getInstance().getAccount());
		assertNull(DataSupport.findFirst(Account.class));
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		MainActivity main = next(settings, MainActivity.class);
		// settle() lets pending work run before the logged-out main screen is checked: notCars
		// visible and footer_top gone.
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.notCars).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.footer_top).getVisibility());
	}

	@Test
	public void recommendLoadsTheUsersLinkAndSharingIsNotDone() throws Exception {
		login(newMobile());
		Account account = App.getInstance().getAccount();
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		click(centre, R.id.tv_recommend);
		User_RecommendActivity recommend = next(centre, User_RecommendActivity.class);
		WebView web = (WebView) recommend.findViewById(R.id.webView);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The recommend page URL is built from the account's private key and token.
		assertEquals("http://wx.vendor.example/index.php/Home/Recommend/index/uid/" + account.getPrivatekey() + "?token="
				+ account.getToken() + "&privatekey=" + account.getPrivatekey(), shadowOf(web).getLastLoadedUrl());
		Object js = shadowOf(web).getJavascriptInterface("ebopark");
		// The share method is found by reflection on the object registered as "ebopark";
		// setAccessible lets the call go through even when that class is not public.
		Method share = js.getClass().getMethod("callShare", String.class, String.class, String.class);
		share.setAccessible(true);
		share.invoke(js, "http://wx.vendor.example/r", "推荐有奖", "0");
		settle();
		// No WeChat client exists under Robolectric, so sharing stops at the not-installed toast.
		assertEquals("未安装微信客户端！", toast());
	}
}

/*
 * Robolectric tests drive the message screens: the user centre's unread label, the two-tab message
 * list with its delete and edit modes, the notification switches, and the polled public notices
 * and pushed messages. Messages reach the app in two ways. pollNow interrupts the thread held in
 * App's messageThread field, and push hands a UMessage carrying SN, Type and Url extras to
 * PushAgent. Assertions then read the stored UserMessage rows through mine, and the rows each
 * tab's adapter builds through list, row and title. Login, waiting, clicking, dialogs and the
 * server model come from AppTest.
 */
package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.wellevex.common.App;
import com.wellevex.hybrid.view.EboWebClientActivity;
import com.wellevex.message.LoadMessageListAdapter;
import com.wellevex.message.UserMessage;
import com.wellevex.ui.activity.message.MessageActivity;
import com.wellevex.ui.activity.message.Message_SettingActivity;
import com.wellevex.ui.activity.sys.LoginActivity;
import com.wellevex.ui.activity.user.UserCenterActivity;
import com.wellevex.ui.activity.user.User_CouponActivity;
import com.wellevex.utils.LocalStorage;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/** I1 the message list, I2 message settings, I3 new messages (polled notices, the welcome, pushes). */
public class MessagesTest extends AppTest {

	/** Cuts the 10 s wait of the thread App started short, so it asks the server now. */
	static void pollNow() throws Exception {
		// The field is private, so reflection reads it; the interrupt only shortens the wait if
		// App has already started the thread.
		Field f = App.class.getDeclaredField("messageThread");
		f.setAccessible(true);
		((Thread) f.get(App.getInstance())).interrupt();
	}

	/** Umeng hands a push to the app. */
	static void push(String title, String type, int sn, String url) {
		// SN identifies a message: two pushes with the same SN leave one stored row, as
		// pushesAreStoredAndHandledAsTheirCodeSays checks.
		UMessage m = new UMessage();
		m.title = title;
		m.extra = new HashMap<String, String>();
		m.extra.put("SN", String.valueOf(sn));
		m.extra.put("Type", type);
		m.extra.put("Url", url);
		m.extra.put("Title", title);
		// Every push from this helper carries the same second, so their order in a list cannot
		// come from this time.
		m.extra.put("Time", "2024-05-01 08:30:00");
		m.extra.put("Content", title + "，详情请查看");
		// Callers check stored rows and local settings straight after this returns, so the
		// handling is relied on to finish within the delivery.
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverMessage(m);
	}

	/** The stored messages of the logged-in user. */
	static List<UserMessage> mine(String where) {
		// The where fragment is joined after the user filter, so it must be a condition on
		// UserMessage columns, e.g. "type='0'" for public notices; the one ? is bound to the
		// account's private key.
		return DataSupport.where("userid=? and " + where, App.getInstance().getAccount().getPrivatekey()).find(UserMessage.class);
	}

	/** The list of tab 0 (用户消息) or 1 (系统消息), once the pager has made both. */
	static LoadMessageListAdapter list(MessageActivity a, int tab) {
		// The pager makes its fragments later, so the wait covers both fragments existing and the
		// chosen one's ListView having an adapter, which would be null if read earlier.
		await(() -> a.getSupportFragmentManager().getFragments().size() == 2
				&& ((ListView) a.getSupportFragmentManager().getFragments().get(tab).getView()
						.findViewById(R.id.messageList)).getAdapter() != null);
		ListView lv = (ListView) a.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.messageList);
		// The ListView wraps its adapter because it has header or footer views, so the message
		// adapter is taken from inside the wrapper.
		return (LoadMessageListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static View row(LoadMessageListAdapter adapter, int i) {
		// A fresh row with no recycled view and no parent, so its click listeners run without
		// laying out the list.
		return adapter.getView(i, null, null);
	}

	static String title(LoadMessageListAdapter adapter, int i) {
		return ((TextView) row(adapter, i).findViewById(R.id.list_title)).getText().toString();
	}

	static String label(Activity a) {
		return ((TextView) a.findViewById(R.id.tvMessageLabel)).getText().toString();
	}

	@Test
	public void messagesAreListedCountedAndOpened() {
		String mobile = newMobile();
		login(mobile);
		int notices = model.notices.size(); // the server's public notices, all new to this user
		// Login stores one welcome plus each of the model's public notices as type '0' rows, hence
		// 1 + notices.
		await(() -> mine("type='0'").size() == 1 + notices);
		// One user push on top, so the label counts notices + 2, e.g. 4 notices give "6条新消息".
		push("获得优惠券", "801", 1, "801");
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertEquals((notices + 2) + "条新消息", label(centre));

		click(centre, R.id.layoutMessage);
		MessageActivity messages = next(centre, MessageActivity.class);
		// Tab 0 holds the single push; tab 1 holds the welcome and the notices.
		LoadMessageListAdapter user = list(messages, 0), sys = list(messages, 1);
		assertEquals(1, user.getCount());
		assertEquals("获得优惠券", title(user, 0));
		assertEquals(notices + 1, sys.getCount());
		// Opening the list read them all.
		centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertEquals(View.INVISIBLE, centre.findViewById(R.id.tvMessageLabel).getVisibility());

		row(user, 0).performClick();
		// A push of type 801 leads to the coupon screen.
		assertEquals(User_CouponActivity.class.getName(),
				shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		// The welcome's place among the notices depends on their times, so it is found by title
		// rather than by index.
		int welcome = 0;
		while (!title(sys, welcome).equals("欢迎使用e泊")) welcome++;
		row(sys, welcome).performClick();
		Intent page = shadowOf(messages).getNextStartedActivity();
		assertEquals(EboWebClientActivity.class.getName(), page.getComponent().getClassName());
		// The notice page gets the user's token, private key (the server id of the user) and
		// mobile appended as query parameters.
		assertEquals("http://www.parking-app.example/info/20150508093111.htm?token=" + model.user(mobile).token
				+ "&privatekey=" + model.user(mobile).id + "&mobile=" + mobile, page.getStringExtra("url"));
	}

	@Test
	public void messagesAreDeletedOneByOneOrChosenTogether() {
		login(newMobile());
		// Three user pushes with distinct SNs give three rows in tab 0.
		push("车辆入场", "103", 1, "103");
		push("车辆出场", "106", 2, "106");
		push("充值成功", "204", 3, "204");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		LoadMessageListAdapter user = list(messages, 0);
		assertEquals(3, user.getCount());

		// A long press only asks; the row stays until the dialog is confirmed.
		row(user, 0).performLongClick();
		assertEquals(3, user.getCount());
		clickInDialog("确定");
		assertEquals(2, user.getCount());
		// The stored rows still shown drop to match the list.
		assertEquals(2, mine("type<>'0' and show=1").size());

		// 编辑: tick one row and delete it.
		click(messages, R.id.header_right_text);
		// settle lets edit mode reach the adapter before rows are built again.
		settle();
		View first = row(user, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.opt_select).getVisibility());
		// In edit mode a click ticks the row instead of opening it.
		first.performClick();
		messages.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.opt_delete).performClick();
		assertEquals(1, user.getCount());
		assertEquals(1, mine("type<>'0' and show=1").size());
		// Deleting ends edit mode, so the tick boxes are hidden again.
		assertEquals(View.GONE, row(user, 0).findViewById(R.id.opt_select).getVisibility());
	}

	@Test
	public void theListsKeepTheirTabsAndEditingAfterARotation() {
		login(newMobile());
		push("车辆入场", "103", 1, "103");
		ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
		// Waiting for the list first makes the rotation hit a screen whose fragments already
		// exist.
		list(screen.get(), 0);
		screen.recreate();
		MessageActivity messages = screen.get();
		// The recreated screen's fragments reload the stored push.
		LoadMessageListAdapter user = list(messages, 0);
		assertEquals(1, user.getCount());
		assertEquals("车辆入场", title(user, 0));
		click(messages, R.id.header_right_text);
		settle();
		assertEquals(View.VISIBLE, row(user, 0).findViewById(R.id.opt_select).getVisibility());
		// The first back press only leaves edit mode; the second finishes the screen.
		messages.onBackPressed();
		assertFalse(messages.isFinishing());
		messages.onBackPressed();
		assertTrue(messages.isFinishing());
	}

	@Test
	public void eachSwitchIsSavedAndShownAgain() {
		String mobile = newMobile();
		login(mobile);
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		click(messages, R.id.header_right_btn);
		Message_SettingActivity settings = next(messages, Message_SettingActivity.class);
		// All three switches start on for a new user.
		await(() -> checked(settings, R.id.rg1) && checked(settings, R.id.rg2) && checked(settings, R.id.rg3));
		click(settings, R.id.rg2);
		click(settings, R.id.rg3);
		// A config key on the server means its switch is off.
		await(() -> model.user(mobile).configs.containsKey("Notification/CheckoutNotify")
				&& model.user(mobile).configs.containsKey("Notification/ExitNotify"));
		await(() -> "操作成功".equals(toast()));

		Message_SettingActivity again = Robolectric.buildActivity(Message_SettingActivity.class).setup().get();
		// A fresh settings screen reads the state back from the server.
		await(() -> checked(again, R.id.rg1) && !checked(again, R.id.rg2) && !checked(again, R.id.rg3));
		click(again, R.id.rg2);
		// Turning rg2 back on removes ExitNotify, so rg2 is that switch and rg3 is CheckoutNotify.
		await(() -> !model.user(mobile).configs.containsKey("Notification/ExitNotify"));
	}

	@Test
	public void switchesNeedANetworkAndALogIn() {
		String mobile = newMobile();
		login(mobile);
		Message_SettingActivity settings = Robolectric.buildActivity(Message_SettingActivity.class).setup().get();
		// After the switches load, started screens are drained so the later null check sees only
		// what the click starts.
		await(() -> checked(settings, R.id.rg1));
		while (shadowOf(settings).getNextStartedActivity() != null) ;
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept to restore the network afterwards.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the click is refused before any request: a toast, the box
		// unchanged, no screen started.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(settings, R.id.rg1);
		assertEquals("网络不可用，请检查网络设置", toast());
		assertTrue(checked(settings, R.id.rg1));
		assertNull(shadowOf(settings).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Online but logged out, the click sends the user to log in and leaves the box as it was.
		App.getInstance().logout();
		click(settings, R.id.rg1);
		assertTrue(checked(settings, R.id.rg1));
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settle();
		// Neither refused click stored a switch on the server.
		assertTrue(model.user(mobile).configs.isEmpty());
	}

	static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	@Test
	public void newNoticesArePolledStoredAndAnnounced() throws Exception {
		login(newMobile());
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		LoadMessageListAdapter sys = list(messages, 1);
		// The welcome plus the model's notices, stored at login.
		int stored = 1 + model.notices.size();
		await(() -> sys.getCount() == stored);

		// A notice added on the server after login reaches the app only on the next poll.
		model.addPublicNotice("道闸升级", "福田中心停车场今晚22点起升级道闸。", "");
		pollNow();
		await(() -> sys.getCount() == stored + 1);
		// Newest first, but the welcome may carry the same second.
		assertTrue(title(sys, 0).equals("道闸升级") || title(sys, 1).equals("道闸升级"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The announcement is posted with id 1 and opens the message list when tapped.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("道闸升级", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MessageActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Only notices newer than the stored ones are fetched.
		pollNow();
		// settle lets the second poll's reply be handled before the count is read.
		settle();
		assertEquals(stored + 1, mine("type='0'").size());
	}

	@Test
	public void theWelcomeIsStoredOncePerUser() {
		String a = newMobile(), b = newMobile();
		login(a);
		// The first poll brings the notices; its reply needs the account, so it comes before logging out.
		await(() -> mine("type='0'").size() == 1 + model.notices.size());
		App.getInstance().logout();
		login(b);
		App.getInstance().logout();
		model.sms.remove(a); // a fresh code, as a minute later
		login(a);
		for (String m : new String[] { a, b }) {
			// userid holds the server's id of each user; each has one welcome despite a's second
			// login.
			assertEquals(1, DataSupport.where("title='欢迎使用e泊' and userid=?", String.valueOf(model.user(m).id))
					.find(UserMessage.class).size());
		}
	}

	@Test
	public void pushesAreStoredAndHandledAsTheirCodeSays() {
		String mobile = newMobile();
		login(mobile);
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		int stored = 1 + model.notices.size();
		// The label waits for the login poll to store the welcome and the notices.
		await(() -> label(centre).equals(stored + "条新消息"));

		// A public push replaces the stored one of its SN, and each delivery is counted for its ad.
		String ad = "http://wx.vendor.example/index.php/Home/Activity/spring?adv_token=AD" + mobile;
		push("春季活动", "0", 900, ad);
		push("春季活动", "0", 900, ad);
		assertEquals(1, mine("sn=900").size());
		await(() -> label(centre).equals((stored + 1) + "条新消息"));
		// advCounts is keyed by the adv_token value of the URL, "AD" + mobile here, and counts one
		// per delivery.
		await(() -> Integer.valueOf(2).equals(model.advCounts.get("AD" + mobile)));

		// 车辆出场 resets the car-search mode.
		LocalStorage.setSearchMode(centre, 1);
		push("车辆出场", "106", 5, "106");
		// The reset happens during delivery, so it is read without waiting.
		assertEquals(0, LocalStorage.searchMode(centre));
		await(() -> label(centre).equals((stored + 2) + "条新消息"));

		// A push without extras is ignored.
		UMessage bare = new UMessage();
		bare.title = "车辆出场";
		PushAgent.getInstance(centre).deliverMessage(bare);
		// shown rows are the welcome, notices, the ad and the exit push, stored + 2; the bare push
		// added none.
		assertEquals(stored + 2, mine("show=1").size());
	}
}

package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.wellevex.common.App;
import com.wellevex.message.MessageThread;
import com.wellevex.service.MapManageService;
import com.wellevex.stub.Model;
import com.wellevex.stub.StubServer;
import com.wellevex.ui.activity.sys.LoginActivity;
import com.wellevex.utils.SmsCompleteManager;
import com.wellevex.utils.VolleyWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared setup: the replacement server behind the JDK proxy, a way to wait for replies, log-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static StubServer server;
	private static int mobiles;

	protected Model model;

	@Before
	public void startServer() {
		if (server == null) server = StubServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		model = server.model();
	}

	@After
	public void forgetThisApp() {
		// Process-wide objects must not carry this test's App or screens into the next test.
		SmsCompleteManager.Instance = new SmsCompleteManager();
		// Each test has its own App; the polling thread a logged-in App started would otherwise
		// go on signing calls with a later test's account.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof MessageThread) {
				try {
					Field start = MessageThread.class.getDeclaredField("start");
					start.setAccessible(true);
					start.setBoolean(t, false);
					t.interrupt();
					t.join(2000);
				} catch (ReflectiveOperationException | InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		try {
			Field maps = MapManageService.class.getDeclaredField("instance");
			maps.setAccessible(true);
			maps.set(null, null); // it holds this test's App
			Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
			local.setAccessible(true);
			local.set(null, null); // it holds the receivers of this test's screens
			// A reply still on its way would be delivered on the next test's main looper.
			Field volley = VolleyWrapper.class.getDeclaredField("instance");
			volley.setAccessible(true);
			Object wrapper = volley.get(null);
			if (wrapper != null) {
				Field queue = VolleyWrapper.class.getDeclaredField("queue");
				queue.setAccessible(true);
				RequestQueue requests = (RequestQueue) queue.get(wrapper);
				requests.cancelAll(request -> true);
				requests.stop();
				volley.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (replies come on Volley's threads). */
	protected static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits a moment for any reply to arrive and be handled. */
	protected static void settle() {
		final long end = System.currentTimeMillis() + 700;
		await(() -> System.currentTimeMillis() > end);
	}

	protected static String newMobile() {
		return String.format("1390000%04d", ++mobiles);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row view the list's adapter makes for this item, with the listeners the adapter sets. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** The screen the activity started last, created as Android would create it. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static boolean dialogShows(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text) != null;
	}

	/** Clicks the row or button of the latest dialog that shows this text. */
	protected static void clickInDialog(String text) {
		TextView t = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" in the dialog", t);
		t.performClick();
	}

	/** The visible view showing exactly this text inside the view tree, or null. */
	protected static TextView findText(View v, String text) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The order this user's screens made last, as the server holds it. */
	protected Model.Order lastOrder(String mobile) {
		synchronized (model) {
			Model.Order last = null;
			for (Model.Order o : model.orders.values()) {
				if (o.user == model.user(mobile).id) last = o;
			}
			return last;
		}
	}

	/** Logs in through the log-in screen, reading the code the server sent as a user reads the SMS. */
	protected LoginActivity login(String mobile) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edvmobile, mobile);
		click(login, R.id.btnGetVerityNo);
		await(() -> model.smsCode(mobile) != null);
		type(login, R.id.edvVerify, model.smsCode(mobile));
		click(login, R.id.btnLogin);
		await(() -> login.isFinishing());
		assertTrue(App.getInstance().isLogin());
		return login;
	}
}

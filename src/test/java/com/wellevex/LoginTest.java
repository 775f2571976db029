/*
 * Exercises log-in against AppTest's stub server: the code the server records for a number is read
 * back from model, then typed or delivered as a fake SMS broadcast, and the outcome is checked in
 * App, the next started screen and toasts. A session the server forgets makes the next screen that
 * calls it log the user out.
 */
package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.wellevex.common.App;
import com.wellevex.common.SmsContent;
import com.wellevex.ui.activity.sys.LoginActivity;
import com.wellevex.ui.activity.sys.Login_AddVehicleActivity;
import com.wellevex.ui.activity.user.User_MyBalanceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** B1 log-in and B2 an invalid session. */
public class LoginTest extends AppTest {

	/**
	 * A number never seen before has no plates, so after log-in the add-vehicle screen is started.
	 */
	@Test
	public void logInStoresTheAccountAndAsksANewUserForAPlate() {
		String mobile = newMobile();
		LoginActivity login = login(mobile);
		assertEquals(mobile, App.getInstance().getAccount().getMobile());
		assertEquals(Login_AddVehicleActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongCodeAndBadNumbersAreRefused() {
		String mobile = newMobile();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Five digits fail the number check both when asking for a code and when logging in, each
		// with its own toast.
		type(login, R.id.edvmobile, "12345");
		click(login, R.id.btnGetVerityNo);
		assertEquals("请先检查手机号码填写是否正确", toast());
		click(login, R.id.btnLogin);
		assertEquals("手机号格式不正确", toast());

		type(login, R.id.edvmobile, mobile);
		click(login, R.id.btnGetVerityNo);
		await(() -> "验证码已发送至您的手机，请注意查收".equals(toast()));
		// Picks a code that cannot match: 2222 when the sent code is 1111, otherwise 1111.
		String wrong = model.smsCode(mobile).equals("1111") ? "2222" : "1111";
		type(login, R.id.edvVerify, wrong);
		click(login, R.id.btnLogin);
		await(() -> toast().contains("验证码错误"));
		assertFalse(App.getInstance().isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void theCodeIsFilledFromTheIncomingSms() throws Exception {
		String mobile = newMobile();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edvmobile, mobile);
		click(login, R.id.btnGetVerityNo);
		await(() -> model.smsCode(mobile) != null);
		// The pdus extra carries raw PDUs as in the system's SMS broadcast; the body embeds the
		// code the server sent.
		Intent sms = new Intent(SmsContent.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu("【e泊车】您的验证码是" + model.smsCode(mobile) + "，请勿泄露。") });
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		await(() -> model.smsCode(mobile).equals(((EditText) login.findViewById(R.id.edvVerify)).getText().toString()));
		click(login, R.id.btnLogin);
		await(() -> App.getInstance().isLogin());
	}

	@Test
	public void aForgottenSessionLogsOutAndSendsToLogIn() {
		login(newMobile());
		// Drops every server session while the app keeps its stored account, so the balance
		// screen's first call is refused.
		model.forgetSessions();
		User_MyBalanceActivity balance = Robolectric.buildActivity(User_MyBalanceActivity.class).setup().get();
		await(() -> balance.isFinishing());
		assertFalse(App.getInstance().isLogin());
		assertNull(App.getInstance().getAccount());
		Intent next = shadowOf(balance).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("登录失效，请重新登录"));
	}

	/** An SMS-DELIVER PDU from 10690000 with a UCS-2 body, as the phone hands it over. */
	static byte[] pdu(String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// UTF-16BE gives two bytes per character, the UCS-2 that the DCS declares; the length
		// octet written below is this byte count, and write keeps only its low eight bits, so the
		// body must stay within 127 characters.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		out.write(0x00); // no SMSC
		out.write(0x04); // SMS-DELIVER
		out.write(8); out.write(0x81); // 8 digits, unknown type
		for (int b : new int[] { 0x01, 0x96, 0x00, 0x00 }) out.write(b); // 10690000 in swapped BCD
		out.write(0x00); out.write(0x08); // PID, DCS UCS-2
		for (int i = 0; i < 7; i++) out.write(0x62); // timestamp
		out.write(text.length);
		out.write(text, 0, text.length);
		return out.toByteArray();
	}
}

// Stand-in for UnionPay's UPPayAssistEx. No UnionPay plugin here: startPay() answers as the plugin's
// screen would on return, by calling the calling activity's onActivityResult(10, RESULT_OK,
// extra "pay_result"="cancel") on the main thread, so the app shows "支付取消" and cancels the order.
// A non-activity context gets no answer. Returns 0.
// TEST HOOK: testPaid (default false) may be set to true ONLY by test code; the answer is then
// "success" (paid). Production code must never set it.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
	/** Test-only: true makes the UnionPay stand-in answer "paid". */
	public static boolean testPaid = false;

	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		if (!(context instanceof Activity))
			return 0;
		final Activity activity = (Activity) context;
		final Intent data = new Intent().putExtra("pay_result", testPaid ? "success" : "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, 10, Activity.RESULT_OK, data);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
		return 0;
	}
}

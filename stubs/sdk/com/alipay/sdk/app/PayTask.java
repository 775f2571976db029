// Stand-in for Alipay's PayTask. No Alipay here: pay() answers "user cancelled"
// (resultStatus={6001}), so the app reports the failure and cancels the order.
// TEST HOOK: testPaid (default false) may be set to true ONLY by test code; pay() then answers
// resultStatus={9000} (paid). Production code must never set it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** Test-only: true makes the Alipay stand-in answer "paid". */
	public static boolean testPaid = false;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (testPaid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}

/*
 * Splits the raw payment result on semicolons and keeps only the resultStatus item with its braces
 * removed, so resultStatus={9000} yields "9000".
 */
package com.wellevex.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，如 resultStatus={9000};memo={...};result={...}
 */
public class Result {
	/**
	 * "9000" 支付成功，"8000" 结果确认中，其他为失败；结果串中没有时为 null。
	 */
	public String resultStatus;

	public Result(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus=")) {
				resultStatus = item.substring("resultStatus=".length()).replace("{", "").replace("}", "");
			}
		}
	}
}

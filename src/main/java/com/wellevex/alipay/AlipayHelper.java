/*
 * Turns a server order JSON into the signed payInfo string for an Alipay payment. The "extre"
 * field holds a nested JSON of merchant settings. The order fields are joined into key="value"
 * pairs, and a private key taken from those settings is decrypted and used to sign that text. The
 * sign and sign type are then appended. Every failure along the way yields an empty string rather
 * than an exception.
 */
package com.wellevex.alipay;

import android.os.Environment;

import com.wellevex.utils.AESHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayHelper {
	/**
	 * 获取支付宝的payInfo
	 */
	public static String getPayInfo_aplipay(JSONObject jsonobject) {
		try {
			// getString throws when "extre" is missing, and the outer catch turns that into an
			// empty result; an empty value also returns empty, since there are no payment settings
			// to use.
			String ext = jsonobject.getString("extre");
			if (ext.equals(""))
				return "";
			JSONObject json_ext = new JSONObject(ext);

			// The order string is built first because the signature below covers exactly this
			// text.
			String orderInfo = getOrderInfo_aplipay(jsonobject, json_ext);

			// 私钥以partner为密钥加密下发
			String encryptionPrivatekey = json_ext.getString("privatekey");
			String privatekey = AESHelper.decrypt(encryptionPrivatekey,
					json_ext.getString("partner"));

			// Only orderInfo is signed, so the sign and sign_type pairs appended after it are
			// outside the signed content.
			String sign = sign(orderInfo, privatekey);

			// 仅需对sign 做URL编码
			try {
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// With sign_type "RSA", the tail becomes &sign="<encoded sign>"&sign_type="RSA", built
			// by getSignType.
			String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ getSignType(json_ext.getString("sign_type"));
			return payInfo;

		} catch (Exception e) {
		}
		return "";
	}

	private static String saveCrashInfo2File(String content) {
		try {
			String fileName = "crash-11.log";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = "/sdcard/crash/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + fileName);
				fos.write(content.getBytes());
				fos.close();
			}
			return fileName;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private static String getSignType(String encryptiontype) {
		return "sign_type=" + "\"" + encryptiontype + "\"";
	}

	/**
	 * create the order info. 创建订单信息
	 */
	private static String getOrderInfo_aplipay(JSONObject jsonobject,
			JSONObject json_ext) {
		String orderInfo = "";
		// getString on either object throws for a missing key, so a missing partner, orderno or
		// any ext setting empties the whole string. The optString fields (CarNo, description,
		// ordermoney) fall back to "" instead; for example, no CarNo gives subject="停车费".
		try {
			// 签约合作者身份ID
			orderInfo = "partner=" + "\"" + json_ext.getString("partner")
					+ "\"";

			// 签约卖家支付宝账号
			orderInfo += "&seller_id=" + "\"" + json_ext.getString("partner")
					+ "\"";

			// 商户网站唯一订单号
			orderInfo += "&out_trade_no=" + "\""
					+ jsonobject.getString("orderno") + "\"";
			// 车牌
			orderInfo += "&subject=" + "\""
					+ jsonobject.optString("CarNo") + "停车费\"";
			// 商品详情
			orderInfo += "&body=" + "\"" + jsonobject.optString("description")
					+ "\"";

			// 商品金额/ 分账金额
			orderInfo += "&total_fee=" + "\"" + jsonobject.optString("ordermoney")
					+ "\"";

			// 服务器异步通知页面地址
			orderInfo += "&notify_url=" + "\"" + json_ext.getString("notify_url")
					+ "\"";

			// 接口名称
			orderInfo += "&service=\"" + json_ext.getString("service") + "\"";

			// 支付类型
			orderInfo += "&payment_type=\"" + json_ext.getString("payment_type") + "\"";

			// 参数编码
			orderInfo += "&_input_charset=\"" + json_ext.getString("_input_charset") + "\"";

			// 设置未付款交易的超时时间
			orderInfo += "&it_b_pay=\"" +  json_ext.getString("it_b_pay") + "\"";

		} catch (JSONException e) {
			e.printStackTrace();
			// Reset so that a partly built string is never returned.
			orderInfo = "";
		}

		return orderInfo;
	}


	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private static String sign(String content, String privatekey) {
		return SignUtils.sign(content, privatekey);
	}
}

/*
 * Signs order text with an RSA private key supplied as Base64-encoded PKCS8, and returns the
 * signature as one Base64 line.
 */
package com.wellevex.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 订单信息签名：RSA（SHA1withRSA），私钥为 Base64 编码的 PKCS8。
 */
public class SignUtils {

	/**
	 * @return Base64 编码的签名；签名失败返回 null
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			// The signature covers the UTF-8 bytes of the content, so whoever verifies it must
			// hash the same bytes.
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 output free of line breaks, so it can go straight into a
			// request string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as a malformed key or a null argument, ends here and returns null
			// rather than throwing.
			return null;
		}
	}
}

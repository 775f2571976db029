package com.wellevex.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 解密（支付宝私钥以 partner 为密钥加密下发）。
 * Protocol: the cipher text is Base64 (standard alphabet) of AES/ECB/PKCS5Padding output; the key
 * is the UTF-8 bytes of the given key string (16, 24 or 32 bytes, e.g. a 16-character partner id
 * for AES-128). The plain text is read as UTF-8.
 */
public final class AESHelper {

	public static String decrypt(String encrypted, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}
}

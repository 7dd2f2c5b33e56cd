/*
 * Encrypts short text with an embedded RSA public key and returns single-line Base64, through one
 * lazily created instance. The key is decoded and parsed on first use and then reused by later
 * calls. Any failure is printed and returned as null.
 */
package com.la.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密：用服务器公钥加密用户名、密码，结果为Base64
 */
public class RSAEncrypt {

	/** 服务器公钥（X.509，Base64） */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCW8D+LsOAc7eyKJnu2RyyVlqh5l7W3Ni05dxzMaDyDGq6XrlH59woXCaqvSz2WKDD6WqFnlh1vb7KxuMD+tR3Sc1phVS6iaxC4peffU0WlVtIqcEyD2Rd29BGvyX9pf1YPbX/rFXwsVgXnHvrXme67f1eIDSZu3z8WGwy6eyZb6wIDAQAB";

	private static RSAEncrypt instance;

	private PublicKey publicKey;

	private RSAEncrypt() {
	}

	public static synchronized RSAEncrypt getInstance() {
		if (instance == null) {
			instance = new RSAEncrypt();
		}
		return instance;
	}

	/**
	 * 加密，失败时返回null
	 * 
	 * @param text
	 *            明文
	 * @return Base64密文
	 */
	public String encrypt(String text) {
		try {
			// The key is parsed once and kept; a failed parse leaves it null, so the next call
			// tries again.
			if (publicKey == null) {
				byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
				publicKey = KeyFactory.getInstance("RSA").generatePublic(
						new X509EncodedKeySpec(keyBytes));
			}
			// PKCS#1 padding is randomized, so the same text encrypts differently each time. Text
			// longer than the key allows makes doFinal throw, and null is returned.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Two-step password decryption: getInstance loads a keystore, uses its RSA private key to unwrap a
 * Base64 AES key from the properties and keeps it in aesKey. decrypt then Base64-decodes each
 * ciphertext and AES-decrypts it to UTF-8 text, so getInstance must run first.
 */
package com.fs.util.cipher;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用密钥库中的RSA私钥解开AES密钥，再用AES密钥解密口令
 */
public class AESCiphertextByPrivateKeyFile implements CiphertextImpl {
	private SecretKeySpec aesKey;

	public CiphertextImpl getInstance(Map<String, String> properties) throws Exception {
		String keystore = properties.get("keystore");
		// A path ending in .jks, in any case, opens as JKS; every other path opens as PKCS12.
		KeyStore ks = KeyStore.getInstance(keystore.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
		InputStream in = new FileInputStream(keystore);
		try {
			// A missing storepass, or later keypass or aeskey, property fails here with
			// NullPointerException.
			ks.load(in, properties.get("storepass").toCharArray());
		} finally {
			in.close();
		}
		Key privateKey = ks.getKey(properties.get("alias"), properties.get("keypass").toCharArray());
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, privateKey);
		aesKey = new SecretKeySpec(rsa.doFinal(Base64.getDecoder().decode(properties.get("aeskey"))), "AES");
		return this;
	}

	public String decrypt(String ciphertext) throws Exception {
		// A new Cipher on each call keeps no cipher state between decrypt calls.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, aesKey);
		return new String(aes.doFinal(Base64.getDecoder().decode(ciphertext)), StandardCharsets.UTF_8);
	}
}

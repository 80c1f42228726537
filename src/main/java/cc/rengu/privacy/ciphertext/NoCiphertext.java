/*
 * Pass-through password decryptor: getInstance ignores its properties and returns itself, and
 * decrypt returns the ciphertext unchanged.
 */
package cc.rengu.privacy.ciphertext;

import com.fs.util.cipher.CiphertextImpl;

import java.util.Map;

/**
 * 默认不加密，口令原样返回
 */
public class NoCiphertext implements CiphertextImpl {
	public CiphertextImpl getInstance(Map<String, String> properties) {
		return this;
	}

	public String decrypt(String ciphertext) {
		return ciphertext;
	}
}

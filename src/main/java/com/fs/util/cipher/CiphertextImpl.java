/*
 * Decryptor contract: configure via getInstance, then call decrypt on the returned object.
 */
package com.fs.util.cipher;

import java.util.Map;

/**
 * 数据库口令解密接口
 */
public interface CiphertextImpl {
	/**
	 * 根据加密配置项初始化解密类
	 */
	CiphertextImpl getInstance(Map<String, String> properties) throws Exception;

	String decrypt(String ciphertext) throws Exception;
}

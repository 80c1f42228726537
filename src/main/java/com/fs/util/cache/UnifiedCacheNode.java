/*
 * Thread-safe key/value store for one cache group, backed by a ConcurrentHashMap, with a partial
 * clear that spares NOCLEAR: keys.
 */
package com.fs.util.cache;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class UnifiedCacheNode {
	private static final String NOCLEAR_PREFIX = "NOCLEAR:";

	private ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

	public Object get(String name) {
		return values.get(name);
	}

	/**
	 * ConcurrentHashMap rejects a null name or value with NullPointerException.
	 */
	public void set(String name, Object value) {
		values.put(name, value);
	}

	public void remove(String name) {
		values.remove(name);
	}

	public int size() {
		return values.size();
	}

	/**
	 * 清空缓存，all为false时保留NOCLEAR:开头的项
	 * @return 清空后是否为空
	 */
	public boolean clear(boolean all) {
		if (all) {
			values.clear();
		} else {
			// Removing through the key-set iterator is allowed on ConcurrentHashMap; e.g. keys
			// NOCLEAR:cfg and user1 leave only NOCLEAR:cfg, so clear returns false.
			Iterator<String> it = values.keySet().iterator();
			while (it.hasNext()) {
				if (!it.next().startsWith(NOCLEAR_PREFIX)) {
					it.remove();
				}
			}
		}
		return values.isEmpty();
	}
}

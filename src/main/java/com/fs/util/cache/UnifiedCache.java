/*
 * Process-wide two-level cache: a static map from group name to a UnifiedCacheNode holding that
 * group's entries. Groups are created lazily on the first set and are not removed here.
 */
package com.fs.util.cache;

import java.util.concurrent.ConcurrentHashMap;

public class UnifiedCache {
	private static ConcurrentHashMap<String, UnifiedCacheNode> groups = new ConcurrentHashMap<String, UnifiedCacheNode>();

	public static Object get(String group, String key) {
		UnifiedCacheNode node = groups.get(group);
		return node == null ? null : node.get(key);
	}

	public static void set(String group, String key, Object value) {
		UnifiedCacheNode node = groups.get(group);
		// putIfAbsent followed by a fresh get means two threads creating the same group at once
		// both write into the one node that won.
		if (node == null) {
			groups.putIfAbsent(group, new UnifiedCacheNode());
			node = groups.get(group);
		}
		node.set(key, value);
	}

	public static void remove(String group, String key) {
		UnifiedCacheNode node = groups.get(group);
		if (node != null) {
			node.remove(key);
		}
	}
}

/*
 * Memoizes a computation by key in the shared UnifiedCache group OperateOfCache, running call only
 * on a miss.
 */
package com.fs.util.cache;

public class OperateOfCache {
	private static final String CACHE_GROUP = "OperateOfCache";

	public interface CacheFunction<T> {
		String getKey();

		T call();
	}

	/**
	 * 先取缓存，没有再执行并缓存非空结果
	 */
	@SuppressWarnings("unchecked")
	public static <T> T execute(CacheFunction<T> function) {
		String key = function.getKey();
		T value = (T) UnifiedCache.get(CACHE_GROUP, key);
		// A null result is never stored, so call runs again on every execute; two threads missing
		// at once may both run call, and the later set wins.
		if (value == null) {
			value = function.call();
			if (value != null) {
				UnifiedCache.set(CACHE_GROUP, key, value);
			}
		}
		return value;
	}
}

/*
 * Keeps named variables per thread in one static concurrent map from each Thread to its
 * UnifiedCacheNode. Setters create a thread's node on first use, and getters return null when the
 * thread has no node or the name is null. Removing a name drops the thread's map entry once its
 * node is empty. Each overload acts either on the current thread or on a thread passed in, and
 * getCache/setCache expose or replace a whole node.
 */
package com.fs.util.thread;

import com.fs.util.cache.UnifiedCacheNode;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadVar{
	private static ConcurrentHashMap<Thread, UnifiedCacheNode> globalMap = new ConcurrentHashMap<Thread, UnifiedCacheNode>();
	private static int count = 0;
	private static ReentrantLock lock = new ReentrantLock();
	
	public static Object getVar(String varname)
	{
		return getVar(Thread.currentThread(), varname);
	}
	
	public static Object getVar(Thread thread, String varname)
	{
		if(varname == null)
		{
			return null;
		}
		
		UnifiedCacheNode node = globalMap.get(thread);
		
		if(node == null)
		{
			return null;
		}
		
		return node.get(varname);
		
	}
	
	public static UnifiedCacheNode getCache(Thread t)
	{
		return globalMap.get(t);
	}
	
	public static void setCache(Thread t, UnifiedCacheNode node)
	{
		globalMap.put(t, node);
	} 
	
	public static int setVar(String varname, Object value)
	{
		// A null name or value stores nothing and returns -1; success returns 0.
		if(varname == null || value == null)
		{
			return -1;
		}
		
		UnifiedCacheNode node = globalMap.get(Thread.currentThread());
		
		if(node == null)
		{

			// computeIfAbsent creates at most one node per thread even if two callers race past
			// the null check, so neither overwrites the other's node.
			node = globalMap.computeIfAbsent(Thread.currentThread(), t -> new UnifiedCacheNode());

		}
		
		node.set(varname, value);
		
		return 0;
		
	}
	
	public static int setVar(Thread thread, String varname, Object value)
	{
		if(varname == null || value == null)
		{
			return -1;
		}
		
		UnifiedCacheNode node = globalMap.get(thread);
		
		if(node == null)
		{

			node = globalMap.computeIfAbsent(thread, t -> new UnifiedCacheNode());

		}
		
		node.set(varname, value);
		
		return 0;
		
	}
	
	public static int removeVar(String varname)
	{
		
		if(varname == null)
		{
			return -1;
		}
		
		UnifiedCacheNode node = globalMap.get(Thread.currentThread());
		
		if(node != null)
		{
			node.remove(varname);
	
			// Once the last name is gone the entry is dropped, so getVar and getCache for this
			// thread return null.
			if(node.size() == 0)
			{

				globalMap.remove(Thread.currentThread());
			}
		}
			
		return 0;
		
	}
	
	public static int removeVar(Thread thread, String varname)
	{
		if(varname == null)
		{
			return -1;
		}

		UnifiedCacheNode node = globalMap.get(thread);
		
		if(node != null)
		{
			node.remove(varname);

			if(node.size() == 0)
			{
				globalMap.remove(thread);
			}
		}
		
		return 0;
		
	}
	
	public static void clear()
	{
		UnifiedCacheNode node = globalMap.get(Thread.currentThread());
		
		// The entry is removed only when node.clear(false) returns true; otherwise the node stays
		// mapped.
		if(node != null && node.clear(false))
		{
			globalMap.remove(Thread.currentThread());
		}
	}
	
	public static void clear(Thread t)
	{
		// Drops the whole entry for t without calling clear on its node.
		globalMap.remove(t);
	}

}

/*
 * Collects execution timings on a background thread and keeps, per configured pool, the slowest
 * distinct SQL texts. Callers pass finished sessions to the static addDataBaseExecutedSql, which
 * queues a DataBaseExecutedSql without blocking; run takes each one, drops it if below
 * elapsedTimeFloor, and merges it into its pool's map keyed by SQL text with a running average.
 * Each map is capped at sqlLimit entries by evicting expired or lowest-average entries, and
 * getElapsedTimeTopSqls returns at most sqlTopN of them by average. All state is static; the queue
 * and pool contexts exist only once a monitor has been constructed.
 */
package com.fs.util.db;

import com.fs.util.xml.XmlDocument;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 数据库连接池-监控线程
 */
public class DataBaseMonitor extends Thread {
	private static final int 															ELAPSED_TIME_FLOOR = 0; 			//执行语句耗时的下限
	private static int 																	elapsedTimeFloor = ELAPSED_TIME_FLOOR;
	private static final int 															SQL_TOPN_LIMIT  = 100;				//监控语句量上限
	private static final int															SQL_CACHED_FACTOR = 10;				//监控语句量缓存的倍率
	/**
	 * The defaults give a top-N of 100/10 = 10 and a cache of 10*10 = 100 statements per pool.
	 */
	private static int 																	sqlTopN = SQL_TOPN_LIMIT/SQL_CACHED_FACTOR;
	private static int																	sqlLimit = sqlTopN*SQL_CACHED_FACTOR;//语句缓存上限
	private static long 																keepTime = 2L * 60 * 60 * 1000;			//监控数据的保留时间 2h
	private static LinkedBlockingQueue<DataBaseExecutedSql> 			executedSqlQueue;		//执行语句的缓存队列
	private static Map<String, PoolContext>												poolContexts;			//子连接池容器
	//监控连接池上下文
	private class PoolContext{
		/**
		 * Keyed by SQL text, so repeats of the same text merge into one record.
		 */
		public Map<String, DataBaseExecutedSql> 	elapsedLongTimeSqlMap = new ConcurrentHashMap<String, DataBaseExecutedSql>();
		/**
		 * Record with the lowest average, recomputed by a full scan after every insert or update.
		 */
		public DataBaseExecutedSql 								executedSqlMin = null; //最小值封装
	}
	/**
	 * 设置配置信息
	 * @param xmlConfig 配置文档
	 */
	public DataBaseMonitor(XmlDocument xmlConfig) {
		// Only the first monitor creates the shared static containers; later constructions reuse
		// them.
		if(null == executedSqlQueue) {
			executedSqlQueue = new LinkedBlockingQueue<DataBaseExecutedSql>(10000);
		}
		if(null == poolContexts) {
			poolContexts = new ConcurrentHashMap<String, PoolContext>();
		}
		int id = 1;
		while(true){
			String path = String.format("Database/DatabasePool[%d]/@name", id);
			String poolName = xmlConfig.getNodeValue(path);
			if(null != poolName){
				// Each configured pool name gets a fresh context, replacing any earlier one along
				// with its collected data.
				poolContexts.put(poolName, new PoolContext());
				id += 1;
			}
			else break;
		}
		elapsedTimeFloor = Integer.parseInt(xmlConfig.getNodeValue("Database/@monitor_time_floor"));
		System.out.printf("\u6570\u636e\u5e93\u8fde\u63a5\u6c60-\u76d1\u63a7\u8bed\u53e5\u7684\u8017\u65f6\u4e0b\u9650: %d ms\n", elapsedTimeFloor);
		keepTime = Long.parseLong(xmlConfig.getNodeValue("Database/@monitor_time_keep"));
		// The config gives minutes, so 30 becomes 1,800,000 ms; zero or negative values are left
		// unchanged.
		if(keepTime > 0) {	//转分钟为毫秒
			keepTime *= 60 * 1000;
		}
		System.out.printf("\u6570\u636e\u5e93\u8fde\u63a5\u6c60-\u76d1\u63a7\u8bed\u53e5\u7684\u4fdd\u7559\u65f6\u95f4: %d min\n", keepTime / 60000);
		sqlTopN = Integer.parseInt(xmlConfig.getNodeValue("Database/@monitor_sql_topn"));
		// A top-N within 1..100 sets the cache to ten times it, e.g. 20 gives 200; any other value
		// keeps the current cache and derives the top-N from it, e.g. a cache of 100 gives 10.
		if(sqlTopN > 0 && sqlTopN <= SQL_TOPN_LIMIT){
			sqlLimit = sqlTopN * SQL_CACHED_FACTOR;
		}else {
			sqlTopN = sqlLimit / SQL_CACHED_FACTOR;
		}
		System.out.printf("\u6570\u636e\u5e93\u8fde\u63a5\u6c60-\u76d1\u63a7\u8bed\u53e5\u91cf\u4e0a\u9650: %d\n", sqlTopN);
		System.out.printf("\u6570\u636e\u5e93\u8fde\u63a5\u6c60-\u76d1\u63a7\u8bed\u53e5\u91cf\u7f13\u5b58: %d\n", sqlLimit);
	}
	
	/**
	 * 采集执行的语句
	 */
	@Override
	public void run(){
		while(true){
			try{
				//等待新的语句输入
				DataBaseExecutedSql executedSql = executedSqlQueue.take();
				// Statements faster than the floor are discarded; any exception is printed and the
				// loop keeps taking.
				if(executedSql.getElapsedTime() >= elapsedTimeFloor){
					addElapsedLongTimeSql(executedSql);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	private void addElapsedLongTimeSql(DataBaseExecutedSql executedSql){
		// Records for pool names the constructor did not set up are ignored.
		PoolContext context = poolContexts.get(executedSql.getPoolName());
		if(null != context){
			DataBaseExecutedSql executedSqlOld = context.elapsedLongTimeSqlMap.get(executedSql.getSql());
			if(null == executedSqlOld){
				addNewElapsedLongTimeSql(context, executedSql);
			} else {
				addOldElapsedLongTimeSql(context, executedSql, executedSqlOld);
			}
		}
	}
	private void addNewElapsedLongTimeSql(PoolContext context, DataBaseExecutedSql executedSql){
		//保留耗时日志的最大容量sqlLimit
		if(context.elapsedLongTimeSqlMap.size() >= sqlLimit){
			//如果新耗时值不超过最小耗时值，便直接抛弃
			if(context.executedSqlMin.getAverageElapsedTime() >= executedSql.getElapsedTime()){
				return;
			}
			//清除已经过期的缓存数据
			if(0 >= cleanSqlOutOfDate(context)){	//无过期数据时移除耗时最小的语句
				context.elapsedLongTimeSqlMap.remove(context.executedSqlMin.getSql());
			}
			context.elapsedLongTimeSqlMap.put(executedSql.getSql(), executedSql);
		} else {
			context.elapsedLongTimeSqlMap.put(executedSql.getSql(), executedSql);
		}
		//设置执行结果耗时和时间成员信息
		executedSql.setAverageElapsedTime(executedSql.getElapsedTime());
		// The record enters the map first, then starts from its single run: average equals elapsed
		// time, count is 1.
		executedSql.setExecutedTimes(1);
		executedSql.setLastExecutedTime(executedSql.getCurrentTime());
		//更新耗时最小的语句成员信息
		context.executedSqlMin = getDataBaseExecutedSqlMin(context);
	}
	private void addOldElapsedLongTimeSql(PoolContext context, DataBaseExecutedSql executedSql, DataBaseExecutedSql executedSqlOld){
		// Incremental mean over n+1 runs, avg*n/(n+1) + x/(n+1): an average of 100 over 3 runs
		// plus a new 200 ms run gives 75 + 50 = 125, the same as (300 + 200) / 4.
		double rate = (double)executedSqlOld.getExecutedTimes() / (executedSqlOld.getExecutedTimes() + 1);
		double averageTime = executedSqlOld.getAverageElapsedTime() * rate;
		averageTime += (double)executedSql.getElapsedTime() / (executedSqlOld.getExecutedTimes() + 1);
		executedSqlOld.setAverageElapsedTime(averageTime);
		executedSqlOld.addExecutedTimes();
		// Refreshing the last execution time keeps a repeated statement from being removed as
		// expired.
		executedSqlOld.setLastExecutedTime(executedSql.getCurrentTime());
		
		//更新耗时最小的语句成员信息
		context.executedSqlMin = getDataBaseExecutedSqlMin(context);
	}
	private DataBaseExecutedSql getDataBaseExecutedSqlMin(PoolContext context) {
		DataBaseExecutedSql executedSqlMin = null;
		for(DataBaseExecutedSql executedSql : context.elapsedLongTimeSqlMap.values()){
			if(null == executedSqlMin){
				executedSqlMin = executedSql;
			} else if(executedSql.getAverageElapsedTime() < executedSqlMin.getAverageElapsedTime()){
				executedSqlMin = executedSql;
			}
		}
		return executedSqlMin;
	}
	private int cleanSqlOutOfDate(PoolContext context){
		int num = 0;
		long currentTime = System.currentTimeMillis();
		for(Map.Entry<String, DataBaseExecutedSql> entry : context.elapsedLongTimeSqlMap.entrySet()){
			if(currentTime - entry.getValue().getLastExecutedTime() > keepTime){
				// Removing entries while iterating is allowed on a ConcurrentHashMap; with
				// keepTime 0, any entry not updated in the current millisecond counts as expired.
				context.elapsedLongTimeSqlMap.remove(entry.getKey()); //防止数据老化
				num += 1;
			}
		}
		return num;
	}
	
	/**
	 * 加入非阻塞执行语句队列,供耗时监控线程使用
	 */
	public static void addDataBaseExecutedSql(String poolName, SqlSession sqlSession) {
		DataBaseExecutedSql executedSql = new DataBaseExecutedSql(poolName, sqlSession);
		try{
			if(executedSql.getElapsedTime() >= 0){
				// offer returns false instead of waiting when the 10,000-slot queue is full, so
				// the record is dropped and the caller never blocks; any exception, including a
				// queue not yet created, is swallowed.
				executedSqlQueue.offer(executedSql); //不阻塞执行语句线程
			}
		}catch(Exception ex){}
	}
	/**
	 * 获取指定子连接池的耗时topn语句
	 */
	public static List<DataBaseExecutedSql> getElapsedTimeTopSqls(String poolName, int topNum){
		if(0 >= topNum || topNum > sqlTopN) {
			// Out-of-range requests fall back to sqlTopN: with sqlTopN 10, asking for 0 or 50
			// returns at most 10.
			topNum = sqlTopN;
		}
		List<DataBaseExecutedSql> sortedSqls = new LinkedList<DataBaseExecutedSql>();
		
		//将容器的map数据放入list
		if(null != poolContexts && poolContexts.containsKey(poolName)){
			PoolContext poolContext = poolContexts.get(poolName);
			//容器排序topN条执行语句
			sortedSqls.addAll(poolContext.elapsedLongTimeSqlMap.values());
			Collections.sort(sortedSqls, new Comparator<DataBaseExecutedSql>() {
				@Override
				public int compare(DataBaseExecutedSql a, DataBaseExecutedSql b) {
					if(a.getAverageElapsedTime() > b.getAverageElapsedTime()){
						return -1;
					}else if(a.getAverageElapsedTime() < b.getAverageElapsedTime()){
						return 1;
					}
					return 0;
				}
			});
			//topN截取
			if(topNum < sortedSqls.size()){
				// Returns a view over the sorted copy; an unknown pool yields an empty list.
				return sortedSqls.subList(0, topNum);
			}
		}
		return sortedSqls;
	}
	/**
	 * 获取耗时下限
	 */
	public static int getElapsedTimeFloor() {
		return elapsedTimeFloor;
	}
	/**
	 * 获取最大的sqlTopN
	 */
	public static int getSqlTopN() {
		return sqlTopN;
	}
	/**
	 * 获取语句缓存上限
	 */
	public static int getSqlLimit() {
		return sqlLimit;
	}
	/**
	 * 获取保留时间
	 */
	public static long getKeepTime() {
		return keepTime;
	}
}

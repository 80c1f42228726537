/*
 * Holds the timing of one SQL text run on a named pool, built from a SqlSession when the statement
 * finishes. DataBaseMonitor later reuses the first record of each text as the aggregate for all
 * its runs, through averageElapsedTime, executedTimes and lastExecutedTime.
 */
package com.fs.util.db;

/**
 * 数据库连接池-执行语句实体
 */
public class DataBaseExecutedSql {
	/**
	 * 所属的连接池名称
	 */
	private String  poolName;
	private long    currentTime;	//执行日志的时间
	
	private long elapsedTime;	  //执行语句的实际耗时
	/**
	 * 平均耗时
	 */
	private double averageElapsedTime;
	/**
	 * 最后执行时间
	 */
	private long	lastExecutedTime;
	/**
	 * 执行次数
	 */
	private long	executedTimes;	  //执行的次数
	/**
	 * 语句内容
	 */
	private String  sql;
	/**
	 * 开始时间
	 */
	private long	beginTime;
	
	public DataBaseExecutedSql() {
	}
	public DataBaseExecutedSql(String poolName, SqlSession sqlSession) {
		this.poolName =  poolName;
		this.sql = sqlSession.getSql();
		this.beginTime = sqlSession.getTime();
		// Reading the clock once keeps currentTime and elapsedTime consistent: a session started
		// at 1000 and logged at 1250 gives elapsedTime 250.
		this.currentTime = System.currentTimeMillis();
		this.setElapsedTime(currentTime - sqlSession.getTime());
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public long getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}
	public double getAverageElapsedTime() {
		return averageElapsedTime;
	}
	public void setAverageElapsedTime(double averageElapsedTime) {
		this.averageElapsedTime = averageElapsedTime;
	}
	public String getPoolName() {
		return poolName;
	}
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
	public long getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}
	public long getElapsedTime() {
		return elapsedTime;
	}
	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public long getExecutedTimes() {
		return executedTimes;
	}
	public void setExecutedTimes(long executedTimes) {
		this.executedTimes = executedTimes;
	}
	public void addExecutedTimes() {
		// The count stops at Long.MAX_VALUE - 100 instead of overflowing to a negative value.
		if(executedTimes + 100 < Long.MAX_VALUE){
			this.executedTimes += 1;
		}
	}
	public long getLastExecutedTime() {
		return lastExecutedTime;
	}
	public void setLastExecutedTime(long lastExecutedTime) {
		this.lastExecutedTime = lastExecutedTime;
	}
}

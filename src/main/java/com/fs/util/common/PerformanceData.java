/*
 * Immutable snapshot of the current thread's wall clock, CPU and user time, and blocked and waited
 * time and counts, read from the JVM's ThreadMXBean. get() takes a snapshot, get(base) subtracts
 * an earlier snapshot to give the cost of the work in between, and add sums such deltas.
 * Collection only happens when the ProfileUtil settings ask for it; otherwise a zero-filled object
 * or the given base comes back. The percent getters relate each time to totalCost.
 */
package com.fs.util.common;

import com.fs.util.annotation.Element;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

public class PerformanceData implements Serializable{
	
	/**
	 * Shared all-zero instance, a neutral start for summing with add.
	 */
	public static final PerformanceData ZERO = new  PerformanceData(0,0,0,0,0,0,0);

	private static final long serialVersionUID = -9105662027176499008L;

	/**
	 * Turns thread CPU timing and contention monitoring on or off, touching each only when the JVM
	 * supports it and it is not already in the requested state.
	 */
	public static void enablePerformanceDataSupported(boolean  enabled){
		ThreadMXBean tmb = ManagementFactory.getThreadMXBean();
		if (tmb.isCurrentThreadCpuTimeSupported()
				&& enabled != tmb.isThreadCpuTimeEnabled()) {
			tmb.setThreadCpuTimeEnabled(enabled);
		}
		if (tmb.isThreadContentionMonitoringSupported()
				&& enabled != tmb.isThreadContentionMonitoringEnabled()) {
			tmb.setThreadContentionMonitoringEnabled(enabled);
		}
	}
	
	public static PerformanceData get() {
		if(!ProfileUtil.get().forceCollectPerformanceData){
			return new PerformanceData();
		}
		// Contention monitoring must be on for ThreadInfo to report blocked and waited times; with
		// it off those times read as -1.
		enablePerformanceDataSupported(true);
		ThreadMXBean tmb = ManagementFactory.getThreadMXBean();
		ThreadInfo info = tmb.getThreadInfo(Thread.currentThread().getId());
		// totalCost holds the absolute clock in milliseconds here and only becomes a duration
		// after sub; CPU and user times arrive in nanoseconds and are divided down to
		// milliseconds, e.g. 2,500,000 ns becomes 2.
		return new PerformanceData(
				System.currentTimeMillis(),
				tmb.getCurrentThreadCpuTime() / 1000l / 1000l,// cpu time
				tmb.getCurrentThreadUserTime() / 1000l / 1000l,// user time
				(info.getBlockedTime()), (info.getBlockedCount()),
				info.getWaitedTime(), info.getWaitedCount());
	}

	/**
	 * With collection off the base itself is returned, not a difference, so callers see the base's
	 * values unchanged.
	 */
	public static PerformanceData get(PerformanceData base) {
		if (!ProfileUtil.get().forceCollectPerformanceData) {
			return base;
		}
		return get().sub(base);
	}

	/**
	 * Every getter here reads a field not yet assigned, so the object ends up all zeros.
	 */
	public PerformanceData() {
		waitedTime = getWaitedTime();
		waitedCount = getWaitedCount();
		userTime = getUserTime();
		totalCost = getTotalCost();
		cpuTime = getCpuTime();
		blockedTime = getBlockedTime();
		blockedCount = getBlockedCount();
	}

	/**
	 * Field-by-field difference; a later snapshot minus an earlier base gives elapsed costs.
	 */
	public PerformanceData sub(PerformanceData base) {
		return new PerformanceData(totalCost - base.totalCost, cpuTime
				- base.cpuTime, userTime - base.userTime, blockedTime
				- base.blockedTime, blockedCount - base.blockedCount,
				waitedTime - base.waitedTime, waitedCount - base.waitedCount);
	}

	public PerformanceData add(PerformanceData base) {
		return new PerformanceData(totalCost + base.totalCost, cpuTime
				+ base.cpuTime, userTime + base.userTime, blockedTime
				+ base.blockedTime, blockedCount + base.blockedCount,
				waitedTime + base.waitedTime, waitedCount + base.waitedCount);
	}

	private PerformanceData(long totalCost, long cpuTime, long userTime,
			long blockedTime, long blockedCount, long waitedTime, long waitedCount) {
		super();
		this.totalCost = totalCost;
		this.cpuTime = cpuTime;
		this.userTime = userTime;
		this.blockedTime = blockedTime;
		this.blockedCount = blockedCount;
		this.waitedTime = waitedTime;
		this.waitedCount = waitedCount;
	}

	@Element(longname = "总共耗时", description = "")
	private final long totalCost;

	@Element(longname = "cpu时间", description = "")
	private final long cpuTime;

	@Element(longname = "使用时间", description = "")
	private final long userTime;

	@Element(longname = "堵塞时间", description = "")
	private final long blockedTime;

	@Element(longname = "堵塞次数", description = "")
	private final long blockedCount;

	@Element(longname = "等待时间", description = "")
	private final long waitedTime;

	@Element(longname = "等待次数", description = "")
	private final long waitedCount;

	public long getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(long totalCost) {
	}

	public long getCpuTime() {
		return cpuTime;
	}

	public void setCpuTime(long cpuTime) {
	}

	public long getUserTime() {
		return userTime;
	}

	public void setUserTime(long userTime) {
	}

	public long getBlockedTime() {
		return blockedTime;
	}

	public void setBlockedTime(long blockedTime) {
	}

	public long getBlockedCount() {
		return blockedCount;
	}

	public void setBlockedCount(long blockedCount) {
	}

	public long getWaitedTime() {
		return waitedTime;
	}

	public void setWaitedTime(long waitedTime) {
	}

	public long getWaitedCount() {
		return waitedCount;
	}

	public void setWaitedCount(long waitedCount) {
	}

	/**
	 * CPU share of elapsed time as a percentage, zero when totalCost is zero to avoid dividing by
	 * zero, e.g. cpuTime 30 over totalCost 120 gives 25.0.
	 */
	public double getCpuTimePercent() {
		return totalCost == 0 ? 0 : ((100.0 * cpuTime) / totalCost);
	}

	public void setCpuTimePercent(double ctp) {

	}

	public double getUserTimePercent() {
		return totalCost == 0 ? 0 : ((100.0 * userTime) / totalCost);
	}

	public void setUserTimePercent(double utp) {

	}

	public double getBlockedTimePercent() {
		return totalCost == 0 ? 0 : ((100.0 * blockedTime) / totalCost);
	}

	public void setBlockedTimePercent(double btp) {

	}

	public double getWaitedTimePercent() {
		return totalCost == 0 ? 0 : ((100.0 * waitedTime) / totalCost);
	}

	public void setWaitedTimePercent(double wtp) {

	}
}

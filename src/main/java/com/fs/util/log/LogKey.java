/*
 * Mutable key carrying a timestamp, host id, sequence number and text value, which
 * LogPatternParser prints for the current thread.
 */
package com.fs.util.log;

public class LogKey {
	/**
	 * Static, so one value is shared across all instances and threads, without synchronization.
	 */
	private static int calc;

	private long timestamp;
	private int hostId;
	private int seqNum;
	private String value;

	/**
	 * timestamp is taken at construction; seqNum starts at 0 and value at null.
	 */
	public LogKey(int hostId) {
		this.hostId = hostId;
		this.timestamp = System.currentTimeMillis();
	}

	public static void setCalc(int calc) {
		LogKey.calc = calc;
	}

	public static int getCalc() {
		return calc;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getHostId() {
		return hostId;
	}

	public void setHostId(int hostId) {
		this.hostId = hostId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getSeqNum() {
		return seqNum;
	}

	public void setSeqNum(int seqNum) {
		this.seqNum = seqNum;
	}

	/**
	 * 序号前进n，返回新序号
	 */
	public int doSkip(int n) {
		// Unsynchronized; e.g. seqNum 5 after doSkip(3) returns 8, and going past
		// Integer.MAX_VALUE wraps negative.
		seqNum += n;
		return seqNum;
	}
}

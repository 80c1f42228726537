/*
 * Checks that DataBaseMonitor keeps only SQL slower than the pool's elapsed-time floor, which
 * dbpool.xml sets to 100 ms, and lists it slowest first with a count and an average. add records a
 * session and returns the time elapsed since that session's start time.
 */
package com.fs.util.db;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class DataBaseMonitorTest {
	static SqlSession session(String sql) {
		SqlSession s = new SqlSession();
		s.setSql(sql);
		return s;
	}

	static long add(SqlSession s) {
		DataBaseMonitor.addDataBaseExecutedSql("pg", s);
		return System.currentTimeMillis() - s.getTime();
	}

	@Test
	void slowestFirstWithCountAndAverageAboveFloor() throws Exception {
		new DataBasePool("src/test/resources/dbpool.xml");
		assertEquals(100, DataBaseMonitor.getElapsedTimeFloor());
		SqlSession a = session("select 'A'"), b = session("select 'B'");
		// C is added at once, stays under the floor and is never listed.
		add(session("select 'C'"));
		Thread.sleep(150);
		long b1 = add(b);
		b = session("select 'B'");
		Thread.sleep(450);
		long b2 = add(b);
		add(a);
		List<DataBaseExecutedSql> top = DataBaseMonitor.getElapsedTimeTopSqls("pg", 0);
		// Polls for up to about 5 s until both entries show up, so the check doesn't depend on
		// when they are published.
		for (int i = 0; i < 250 && top.size() < 2; i++) {
			Thread.sleep(20);
			top = DataBaseMonitor.getElapsedTimeTopSqls("pg", 0);
		}
		assertEquals(2, top.size());
		assertEquals("select 'A'", top.get(0).getSql());
		assertEquals(1, top.get(0).getExecutedTimes());
		// A was created before both sleeps, so at least 600 ms passed.
		assertTrue(top.get(0).getAverageElapsedTime() >= 600);
		DataBaseExecutedSql sb = top.get(1);
		assertEquals("select 'B'", sb.getSql());
		assertEquals(2, sb.getExecutedTimes());
		// B's two runs of about 150 and 450 ms are averaged; the 50 ms tolerance absorbs
		// scheduling jitter.
		assertEquals((b1 + b2) / 2.0, sb.getAverageElapsedTime(), 50);
		// 0 returned both entries, while 1 keeps only the slowest.
		assertEquals(1, DataBaseMonitor.getElapsedTimeTopSqls("pg", 1).size());
	}
}

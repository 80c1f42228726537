/*
 * Integration tests against the pools defined in dbpool.xml: connection settings, release and
 * reuse, exhaustion, a concurrency limit, an unbounded pool shrinking to its minimum, replacement
 * of a closed connection, encrypted passwords and busy-session tracking. boot loads the
 * configuration once and waits 500 ms so the pools can open their initial connections. free polls
 * until the real free count settles before asserting, because the counts can trail a release.
 */
package com.fs.util.db;

import static org.junit.jupiter.api.Assertions.*;

import cc.rengu.privacy.ciphertext.NoCiphertext;
import com.fs.util.cipher.AESCiphertextByPrivateKeyFile;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataBasePoolTest {
	@BeforeAll
	static void boot() throws InterruptedException {
		new DataBasePool("src/test/resources/dbpool.xml");
		Thread.sleep(500);
	}

	static String query(Connection c, String sql) throws SQLException {
		try (ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	/**
	 * Polls up to 2 s for the real free count, then checks the reported free count, which is
	 * Integer.MAX_VALUE for an unbounded pool.
	 */
	static void free(String pool, int real, int free) throws InterruptedException {
		for (int i = 0; i < 100 && DataBasePool.getPoolRealFreeConnectNum(pool) != real; i++)
			Thread.sleep(20);
		assertEquals(real, DataBasePool.getPoolRealFreeConnectNum(pool));
		assertEquals(free, DataBasePool.getPoolFreeConnectNum(pool));
	}

	@Test
	void sessionsFromPostgresAndMariadb() throws Exception {
		assertTrue(Arrays.asList(DataBasePool.getPoolList()).containsAll(Arrays.asList("pg", "maria", "pgcipher")));
		DataBasePoolConfig cfg = DataBasePool.getPoolConfig("pg");
		assertEquals("jdbc:postgresql://localhost:5432/test", cfg.getConnectUrl());
		assertEquals(2, cfg.getMaxSize());
		assertEquals(DataBasePoolConfig.DB_TYPE_POSTGRESQL, DataBasePool.getSessionType("pg"));
		assertEquals(DataBasePoolConfig.DB_TYPE_MARIADB, DataBasePool.getSessionType("maria"));
		assertEquals(2, DataBasePool.getSize("pg"));
		free("pg", 2, 2);
		Connection pg = DataBasePool.getSession("pg", 1);
		// The application name comes from the pool configuration.
		assertEquals("fsutil-pg", query(pg, "select current_setting('application_name')"));
		assertTrue(pg.getAutoCommit());
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, pg.getTransactionIsolation());
		free("pg", 1, 1);
		// Returns 0 here, and the connection goes back to the pool's free count.
		assertEquals(0, DataBasePool.releseSession("pg", pg));
		free("pg", 2, 2);

		assertEquals(1, DataBasePool.getSize("maria"));
		Connection my = DataBasePool.getSession("maria", 1);
		assertEquals("1", query(my, "select 1"));
		assertFalse(my.getAutoCommit());
		assertEquals(Connection.TRANSACTION_READ_UNCOMMITTED, my.getTransactionIsolation());
		free("maria", 0, 0);
		DataBasePool.releseSession("maria", my);
		free("maria", 1, 1);
		// A released connection stays open for reuse.
		assertFalse(my.isClosed());
	}

	@Test
	void concurrentSessionsStayWithinMaximum() throws Exception {
		DataBasePool.closeSession("maria", DataBasePool.getSession("maria", 1));
		// The latch releases all four threads together so they race for maria's single connection.
		CountDownLatch go = new CountDownLatch(1);
		List<Future<Connection>> got = new ArrayList<>();
		ExecutorService pool = Executors.newFixedThreadPool(4);
		for (int i = 0; i < 4; i++)
			got.add(pool.submit(() -> {
				go.await();
				return DataBasePool.getSession("maria", 1);
			}));
		go.countDown();
		List<Connection> open = new ArrayList<>();
		// A null result means that thread found the pool exhausted.
		for (Future<Connection> f : got)
			if (f.get() != null)
				open.add(f.get());
		pool.shutdown();
		assertEquals(1, DataBasePool.getSize("maria"));
		assertEquals(1, open.size());
		DataBasePool.releseSession("maria", open.get(0));
	}

	@Test
	void exhaustedUnknownAndUnreachablePools() throws Exception {
		Connection a = DataBasePool.getSession("pg", 1), b = DataBasePool.getSession("pg", 1);
		assertNotSame(a, b);
		free("pg", 0, 0);
		// With both of pg's two connections out, a third request returns null instead of throwing.
		assertNull(DataBasePool.getSession("pg", 1));
		DataBasePool.releseSession("pg", a);
		DataBasePool.releseSession("pg", b);
		free("pg", 2, 2);
		assertNull(DataBasePool.getSession("nope", 1));
		// An unknown pool reports type 999 and has no configuration.
		assertEquals(999, DataBasePool.getSessionType("nope"));
		assertNull(DataBasePool.getPoolConfig("nope"));
		// An unreachable pool throws SQLException, opens nothing and reports one free slot.
		assertThrows(SQLException.class, () -> DataBasePool.getSession("pgdown", 1));
		assertEquals(0, DataBasePool.getSize("pgdown"));
		assertEquals(1, DataBasePool.getPoolFreeConnectNum("pgdown"));
	}

	@Test
	void unboundedPoolGrowsAndShrinksToMinimum() throws Exception {
		assertEquals(1, DataBasePool.getPoolConfig("pgflex").getMinSize());
		assertEquals(Integer.MAX_VALUE, DataBasePool.getPoolConfig("pgflex").getMaxSize());
		Connection a = DataBasePool.getSession("pgflex", 1), b = DataBasePool.getSession("pgflex", 1);
		assertTrue(b.isValid(1));
		assertEquals(2, DataBasePool.getSize("pgflex"));
		DataBasePool.releseSession("pgflex", a);
		DataBasePool.releseSession("pgflex", b);
		assertFalse(a.isClosed());
		// Traced: two connections are open against a minimum of 1, so the first release keeps a
		// and the second closes b, bringing the size back to 1.
		assertTrue(b.isClosed());
		assertEquals(1, DataBasePool.getSize("pgflex"));
		free("pgflex", 1, Integer.MAX_VALUE);
	}

	@Test
	void instantDetectionReplacesBrokenConnection() throws Exception {
		assertEquals("jdbc:postgresql://127.0.0.1:5432/test?ApplicationName=fsdet", DataBasePool.getPoolConfig("pgdet").getConnectUrl());
		Connection a = DataBasePool.getSession("pgdet", 1);
		// The connection is closed outside the pool; after its release the next getSession hands
		// out a new one.
		a.close();
		DataBasePool.releseSession("pgdet", a);
		Connection b = DataBasePool.getSession("pgdet", 1);
		assertNotSame(a, b);
		assertEquals("fsdet", query(b, "select current_setting('application_name')"));
		free("pgdet", 0, 0);
		assertEquals(1, DataBasePool.getSize("pgdet"));
		// pgdet holds one connection, so while b is out another request returns null.
		assertNull(DataBasePool.getSession("pgdet", 1));
		DataBasePool.closeSession("pgdet", b);
	}

	@Test
	void cipherPasswords() throws Exception {
		DataBasePoolConfig cfg = DataBasePool.getPoolConfig("pgcipher");
		assertInstanceOf(AESCiphertextByPrivateKeyFile.class, cfg.getCiphertext());
		// pgcipher's password is decrypted through AESCiphertextByPrivateKeyFile.
		assertEquals("s3cret", cfg.getPassWord());
		Connection c = DataBasePool.getSession("pgcipher", 1);
		assertTrue(c.isValid(1));
		DataBasePool.releseSession("pgcipher", c);
		// For pgbadkey, getPassWord returns this encoded text itself rather than a decrypted
		// value.
		assertEquals("b9iEVCskENvL8vtmXOQeAN==", DataBasePool.getPoolConfig("pgbadkey").getPassWord());
		// A pool with NoCiphertext returns its password as configured.
		assertInstanceOf(NoCiphertext.class, DataBasePool.getPoolConfig("pg").getCiphertext());
		assertEquals("x", DataBasePool.getPoolConfig("pg").getPassWord());
	}

	@Test
	void busySessions() throws Exception {
		SqlSession s = new SqlSession();
		s.setSql("select busy");
		DataBasePool.putSqlSession("maria", s);
		Thread.sleep(50);
		// Each busy entry holds elapsed milliseconds and the SQL text; the 50 ms sleep sets the
		// lower bound.
		String[][] busy = DataBasePool.getBusySession("maria");
		assertEquals(1, busy.length);
		assertEquals("select busy", busy[0][1]);
		long ms = Long.parseLong(busy[0][0]);
		assertTrue(ms >= 50 && ms < 60000, busy[0][0]);
		DataBasePool.removeSqlSession("maria", s);
		assertEquals(0, DataBasePool.getBusySession("maria").length);
		assertNull(DataBasePool.getBusySession("nope"));
		// Adding inputs and outputs to the clone leaves the original's counts at zero.
		SqlSession c = s.clone();
		c.addInput(SqlSession.TYPE_STRING, "in");
		c.addOutput(SqlSession.TYPE_NUMBER, "out");
		assertEquals(0, s.getInputNum() + s.getOutputNum());
		assertEquals(2, c.getInputNum() + c.getOutputNum());
	}
}

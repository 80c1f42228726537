/*
 * Tests the DataBase helper over the localYizhi pool, which is created by running
 * com.fs.util.Test.main, against a table created only for this run. create checks the printed
 * success message and fills two rows; dropAndClose drops the table and closes the cached
 * connection. The tests cover single-value queries, connection caching and reopening, statement
 * closing, pool loading in a separate JVM, cursor fetches into camel-case fields, and manual
 * commit and rollback.
 */
package com.fs.util.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataBaseTest {
	/**
	 * The nanoTime suffix keeps concurrent or leftover runs from colliding on the table name.
	 */
	static final String P = "localYizhi", T = "fs_db_test_" + System.nanoTime();

	/**
	 * Its fields receive id and user_name by converting the column names to camel case.
	 */
	static class Row {
		String id, userName;
	}

	static void exec(String sql) throws SQLException {
		try (Statement s = DataBase.getConn(P).createStatement()) {
			s.execute(sql);
		}
	}

	@BeforeAll
	static void create() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			com.fs.util.Test.main(null);
		} finally {
			System.setOut(old);
		}
		assertEquals("创建localYizhi连接池成功！", out.toString("UTF-8").trim());
		exec("create table " + T + " (id int, user_name varchar(20))");
		exec("insert into " + T + " values (1, 'ann'), (2, 'bob')");
	}

	@AfterAll
	static void dropAndClose() throws SQLException {
		Connection c = DataBase.getConn(P);
		// Autocommit is turned back on so the drop takes effect even if a test left manual commit
		// on.
		c.setAutoCommit(true);
		exec("drop table " + T);
		DataBase.closeConn(P);
		assertTrue(c.isClosed());
	}

	@Test
	void valuesByIndexAndName() throws SQLException {
		assertNotNull(DataBase.getConn(P));
		assertSame(DataBase.getConn(P), DataBase.getConn(P));
		assertEquals("ann", DataBase.getValue(P, "select id, user_name from " + T + " where id = 1", 2));
		// The column is looked up as USER_NAME, matching the lower-case name user_name.
		assertEquals("ann", DataBase.getValue(P, "select id, user_name from " + T + " where id = 1", "USER_NAME"));
		Connection c = DataBase.getConn(P);
		assertNull(DataBase.getConn("noSuchPool"));
		assertSame(c, DataBase.getConn(P));
		DataBase.closeConn(P);
		assertTrue(c.isClosed());
		// After closeConn, getConn opens a new connection instead of returning the closed one.
		assertFalse(DataBase.getConn(P).isClosed());
	}

	@Test
	void getValueClosesItsStatement() {
		new DataBasePool("src/test/resources/dbpool.xml");
		assertEquals("1", DataBase.getValue("pgstmt", "select 1", 1));
		// No prepared statement for select 1 remains, which shows getValue released its statement.
		assertEquals("0", DataBase.getValue("pgstmt", "select count(*) from pg_prepared_statements where statement = 'select 1'", 1));
	}

	@Test
	void getPoolLoadsEachPoolOnItsOwn() throws Exception {
		File dir = new File("src/test/resources/getpool");
		// Starts Test in a child JVM, in the getpool directory and with the current classpath, so
		// it reads that directory's configuration; stderr goes to target/getpool.err.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-Dsun.stdout.encoding=UTF-8",
				"-cp", System.getProperty("java.class.path"), "com.fs.util.Test")
				.directory(dir).redirectError(new File("target/getpool.err")).start();
		List<String> out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8")).lines().collect(Collectors.toList());
		assertEquals(0, p.waitFor());
		// The bad pool reports a password failure while the pools after it are still created, so
		// each pool loads on its own.
		assertEquals(Arrays.asList("创建enc连接池成功！", "dbPool:bad--密码获取失败！", "创建my连接池成功！", "创建localYizhi连接池成功！"), out);
	}

	@Test
	void fetchCursorFillsHumpNamedFields() throws SQLException {
		List<String> cols = DataBase.getColumns(P, T);
		assertEquals(Arrays.asList("id", "user_name"), cols);
		ResultSet rs = DataBase.getResultset(P, "select * from " + T + " where id < 3 order by id");
		Row r = new Row();
		// Each call advances the cursor and fills the fields; false means no row is left.
		assertTrue(DataBase.fetchCursor(r, cols, rs));
		assertEquals("1", r.id);
		assertEquals("ann", r.userName);
		assertTrue(DataBase.fetchCursor(r, cols, rs));
		assertEquals("bob", r.userName);
		assertFalse(DataBase.fetchCursor(r, cols, rs));
	}

	@Test
	void manualCommitAndRollback() throws SQLException {
		DataBase.setFalseCommit(P);
		assertFalse(DataBase.getConn(P).getAutoCommit());
		String q = "select user_name from " + T + " where id = 3";
		exec("insert into " + T + " values (3, 'cy')");
		DataBase.rollback(P);
		// rollback discarded the uncommitted row, so the query finds nothing and returns null.
		assertNull(DataBase.getValue(P, q, 1));
		exec("insert into " + T + " values (3, 'cy')");
		DataBase.commit(P);
		DataBase.rollback(P);
		// A rollback after commit leaves the committed row in place.
		assertEquals("cy", DataBase.getValue(P, q, 1));
		exec("create table " + T + "u (id int unique deferrable initially deferred)");
		// The deferred unique check fails only at commit, and commit reports that failure as a
		// RuntimeException.
		exec("insert into " + T + "u values (1), (1)");
		assertThrows(RuntimeException.class, () -> DataBase.commit(P));
		// Restores autocommit on the shared cached connection for the other tests.
		DataBase.getConn(P).setAutoCommit(true);
	}
}

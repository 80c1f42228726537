package com.fs.util.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataBaseTest {
	static final String P = "localYizhi", T = "fs_db_test_" + System.nanoTime();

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
		c.setAutoCommit(true);
		exec("drop table " + T);
		DataBase.closeConn(P);
		assertTrue(c.isClosed());
	}

	@Test
	void valuesByIndexAndName() {
		assertNotNull(DataBase.getConn(P));
		assertSame(DataBase.getConn(P), DataBase.getConn(P));
		assertEquals("ann", DataBase.getValue(P, "select id, user_name from " + T + " where id = 1", 2));
		assertEquals("ann", DataBase.getValue(P, "select id, user_name from " + T + " where id = 1", "USER_NAME"));
		assertNull(DataBase.getConn("noSuchPool"));
	}

	@Test
	void fetchCursorFillsHumpNamedFields() throws SQLException {
		List<String> cols = DataBase.getColumns(P, T);
		assertEquals(Arrays.asList("id", "user_name"), cols);
		ResultSet rs = DataBase.getResultset(P, "select * from " + T + " where id < 3 order by id");
		Row r = new Row();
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
		assertNull(DataBase.getValue(P, q, 1));
		exec("insert into " + T + " values (3, 'cy')");
		DataBase.commit(P);
		DataBase.rollback(P);
		assertEquals("cy", DataBase.getValue(P, q, 1));
		DataBase.getConn(P).setAutoCommit(true);
	}
}

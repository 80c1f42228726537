/*
 * Round-trips workbooks through ExcelUtil in both .xls and .xlsx formats. write builds a users
 * sheet with a header row and three User rows, with bob's age left null, plus a vert sheet holding
 * the same data column by column. The tests read back by rows, by columns, by vertical mapping
 * into User and through ExcellReader callbacks. They also look up missing sheets and write to a
 * bare file name with a skipped row.
 */
package com.fs.util.excell;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ExcelUtilTest {
	static class User {
		String userName;
		String userAge;
		User() {}
		User(String n, String a) { userName = n; userAge = a; }
	}

	@TempDir
	Path dir;

	String write(String name) {
		String f = dir.resolve(name).toString();
		ExcelUtil w = new ExcelUtil(f, false);
		Sheet s = w.setSheet("users");
		List<String> t = Arrays.asList("USER_NAME", "USER_AGE");
		w.setRowValue(s, t, 0);
		// Fields are matched to headers by camel-case conversion, USER_NAME to userName.
		w.setRowValue(s, t, new User("ann", "1"), 1);
		// A null field is written as an empty cell and read back as "".
		w.setRowValue(s, t, new User("bob", null), 2);
		w.setRowValue(s, t, new User("cid", "3"), 3);
		Sheet v = w.setSheet("vert");
		w.setRowValue(v, Arrays.asList("USER_NAME", "ann", "bob", "cid"), 0);
		w.setRowValue(v, Arrays.asList("USER_AGE", "1", "2", "3"), 1);
		w.write();
		return f;
	}

	@ParameterizedTest
	@ValueSource(strings = { "a.xls", "a.xlsx" })
	void writeAndReadBack(String name) {
		ExcelUtil r = new ExcelUtil(write(name), true);
		Sheet s = r.getSheet("users");
		// getSheet numbers sheets from 1, so 1 is the users sheet.
		assertSame(s, r.getSheet(1));
		assertEquals("vert", r.getSheet(2).getSheetName());
		// getRowValue keys rows from 1, so the header is at 1 and cid at 4.
		Map<Integer, String[]> rows = r.getRowValue(s);
		assertEquals(4, rows.size());
		assertArrayEquals(new String[] { "USER_NAME", "USER_AGE" }, rows.get(1));
		assertArrayEquals(new String[] { "bob", "" }, rows.get(3));
		assertArrayEquals(new String[] { "cid", "3" }, rows.get(4));
		// getColValue keys columns from 1, each array running top to bottom.
		Map<Integer, String[]> cols = r.getColValue(s);
		assertEquals(2, cols.size());
		assertArrayEquals(new String[] { "USER_NAME", "ann", "bob", "cid" }, cols.get(1));
		assertArrayEquals(new String[] { "USER_AGE", "1", "", "3" }, cols.get(2));
	}

	@ParameterizedTest
	@ValueSource(strings = { "a.xls", "a.xlsx" })
	void readByVertical(String name) {
		ExcelUtil r = new ExcelUtil(write(name), true);
		// Traced: vert has USER_NAME,ann,bob,cid and USER_AGE,1,2,3, giving three Users ann1, bob2
		// and cid3.
		List<Object> list = r.readByVertical(1, r.getSheet("vert"), User.class);
		StringBuilder b = new StringBuilder();
		for (Object o : list) {
			b.append(((User) o).userName).append(((User) o).userAge).append(';');
		}
		assertEquals("ann1;bob2;cid3;", b.toString());
	}

	@ParameterizedTest
	@ValueSource(strings = { "a.xls", "a.xlsx" })
	void excellReaderGetsEveryRow(String name) throws Exception {
		List<String> got = new ArrayList<>();
		new ExcellReader() {
			public void getRows(int sheetIndex, int curRow, List<String> rowList) {
				got.add(sheetIndex + ":" + curRow + rowList);
			}
		}.readExcel(write(name), 2);
		// The callback gets the 1-based sheet number as passed and 0-based row numbers.
		assertEquals(Arrays.asList("2:0[USER_NAME, ann, bob, cid]", "2:1[USER_AGE, 1, 2, 3]"), got);
	}

	@Test
	void missingSheetIsNull() {
		ExcelUtil r = new ExcelUtil(write("a.xlsx"), true);
		assertNull(r.getSheet("nope"));
		assertNull(r.getSheet(3));
		// Both 0 and 3 fall outside the two sheets and give null.
		assertNull(r.getSheet(0));
	}

	@Test
	void writesToBareNameAndReadsEmptyRow() throws Exception {
		String f = "ExcelUtilTest-bare.xlsx";
		try {
			ExcelUtil w = new ExcelUtil(f, false);
			Sheet s = w.setSheet("s");
			w.setRowValue(s, Arrays.asList("a", "b"), 0);
			// Row index 1 is skipped and reads back as two empty strings under key 2.
			w.setRowValue(s, Arrays.asList("c", "d"), 2);
			w.write();
			ExcelUtil r = new ExcelUtil(f, true);
			Map<Integer, String[]> rows = r.getRowValue(r.getSheet(1));
			assertArrayEquals(new String[] { "", "" }, rows.get(2));
			assertArrayEquals(new String[] { "c", "d" }, rows.get(3));
		} finally {
			// A bare name is written to the working directory, so the file is deleted in finally.
			Files.deleteIfExists(Paths.get(f));
		}
	}
}

/*
 * Checks ObjectUtil's by-name field access: set and get by field name, joining all fields into a
 * delimited string, and clearing.
 */
package com.fs.util.object;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ObjectUtilTest {
	static class Rec {
		String a;
		String b;
	}

	static class Num {
		String s = "x";
		int n = 5;
	}

	@Test
	void fieldsByName() {
		Rec r = new Rec();
		ObjectUtil.setObjField(r, "a", "1");
		// An unknown field name is ignored on set and reads back as null.
		ObjectUtil.setObjField(r, "zz", "9");
		assertEquals("1", r.a);
		assertEquals("1", ObjectUtil.getObjField(r, "a"));
		assertNull(ObjectUtil.getObjField(r, "zz"));
		// Each field is followed by "|+|" and a null field prints as "null"; the expected string
		// has a before b.
		assertEquals("1|+|null|+|", ObjectUtil.objectToString(r));
		ObjectUtil.objClear(r);
		assertEquals("", r.a);
		assertEquals("", r.b);
		Num n = new Num();
		// Clearing sets String fields to "" but leaves the int field at 5.
		ObjectUtil.objClear(n);
		assertEquals("", n.s);
		assertEquals(5, n.n);
	}
}

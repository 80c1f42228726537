/*
 * Exercises EnumUtils against Color, which implements DefaultEnum with an id, a value and a long
 * name, and against Plain, an ordinary enum. Color.getValue counts its calls, so the test can show
 * that a repeated lookup by value is answered without calling getValue again. Other cases cover
 * isInEnum on classes and lists, enumToMap keyed by id, and toString.
 */
package com.fs.util.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class EnumUtilsTest {
	enum Color implements DefaultEnum<Integer> {
		RED("r", 1), GREEN("g", 2);
		static int calls;
		final String id;
		final int v;
		Color(String id, int v) {
			this.id = id;
			this.v = v;
		}
		public String getId() {
			return id;
		}
		public Integer getValue() {
			// Static counter shared by both constants and read by toEnumByNameAndValueCached.
			calls++;
			return v;
		}
		public String getLongName() {
			return name();
		}
	}

	enum Plain { A, B }

	@Test
	void toEnumByNameAndValueCached() {
		// "red" resolves to RED, so lookup by name ignores case.
		assertSame(Color.RED, EnumUtils.toEnum(Color.class, "red"));
		assertSame(Color.GREEN, EnumUtils.toEnum(Color.class, 2));
		// The string "2" resolves to the same constant as the Integer 2.
		assertSame(Color.GREEN, EnumUtils.toEnum(Color.class, "2"));
		int calls = Color.calls;
		assertSame(Color.GREEN, EnumUtils.toEnum(Color.class, 2));
		// An unchanged counter proves that the second lookup of 2 never called getValue.
		assertEquals(calls, Color.calls);
		assertSame(Plain.B, EnumUtils.toEnum(Plain.class, "B"));
		assertNull(EnumUtils.toEnum(Color.class, ""));
	}

	@Test
	void isInEnum() {
		assertTrue(EnumUtils.isInEnum(Color.class, 1));
		assertFalse(EnumUtils.isInEnum(Color.class, 9));
		assertFalse(EnumUtils.isInEnum(Plain.class, "C"));
		assertTrue(EnumUtils.isInEnum(Arrays.asList(Color.RED), 1));
		assertTrue(EnumUtils.isInEnum(Arrays.asList(Plain.A), "A"));
		// The list mixes enum types; 2 matches neither RED's value 1 nor A.
		assertFalse(EnumUtils.isInEnum(Arrays.asList(Color.RED, Plain.A), 2));
	}

	@Test
	void enumToMapAndToString() {
		EnumHashMap<String, Object> m = EnumUtils.enumToMap(Color.class);
		assertSame(Color.GREEN, m.get("g"));
		assertEquals(2, m.size());
		// baseValues lists the values in declaration order; Plain has no values, so its names are
		// listed instead.
		assertEquals(Arrays.asList(1, 2), m.baseValues());
		assertEquals(Arrays.asList("A", "B"), EnumUtils.enumToMap(Plain.class).baseValues());
		assertThrows(IllegalArgumentException.class, () -> EnumUtils.enumToMap(String.class));
		assertEquals("2", EnumUtils.toString(Color.GREEN));
		assertEquals("A", EnumUtils.toString(Plain.A));
		assertEquals("s", EnumUtils.toString("s"));
		// An argument that is neither an enum nor a String is rejected.
		assertThrows(IllegalArgumentException.class, () -> EnumUtils.toString(5));
	}
}

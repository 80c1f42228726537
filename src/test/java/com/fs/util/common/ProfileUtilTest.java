/*
 * Drives ProfileUtil's per-thread start_record/end_record stack and checks the ProfileData it
 * aggregates at levels 1 to 3, the text report, the call tree and doProfile. Dots split an
 * operation into levels, and a suffix after an underscore shows up in brackets at level 3:
 * svc.inner_obj counts as svc.inner at level 2 and as svc.inner[obj] at level 3. Every test starts
 * and ends with cleanup and reset, so recorded data and switches do not carry over.
 */
package com.fs.util.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import com.fs.util.common.ProfileUtil.ProfileData;

class ProfileUtilTest {
	@BeforeEach
	@AfterEach
	void reset() {
		ProfileUtil.cleanup(true, false);
		ProfileSwitcher.reset();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	static ProfileData find(int level, String op) {
		for (ProfileData d : ProfileUtil.getProfileData(level))
			if (d.getOperation().equals(op))
				return d;
		return null;
	}

	@SuppressWarnings("unchecked")
	static <E extends Throwable> void sneaky(Throwable t) throws E {
		throw (E) t;
	}

	/**
	 * Builds outer containing inner_obj (5 ms) and fast; enum.skip is opened but never ended, and
	 * the later assertions show it leaves no enum entry.
	 */
	void nested() {
		ProfileUtil.start_record("svc.outer");
		sleep(5);
		ProfileUtil.start_record("svc.inner_obj");
		sleep(5);
		ProfileUtil.end_record("svc.inner_obj");
		ProfileUtil.start_record("svc.fast");
		ProfileUtil.end_record("svc.fast");
		ProfileUtil.start_record("enum.skip");
		ProfileUtil.end_record("svc.outer");
	}

	@Test
	void nestedRecordsAndMessage() {
		long before = System.nanoTime();
		nested();
		ProfileData outer = find(2, "svc.outer"), inner = find(2, "svc.inner");
		assertTrue(inner.getCost() >= 5000000L);
		// outer's inherited cost is exactly the sum of its two children's costs.
		assertEquals(inner.getCost() + find(2, "svc.fast").getCost(), outer.getInheritedCost());
		assertTrue(outer.getCost() >= 10000000L);
		// Level 1 svc counts the three ended records: outer, inner_obj and fast.
		assertEquals(3, find(1, "svc").getTimes());
		assertEquals(inner.getCost(), find(3, "svc.inner[obj]").getCost());
		assertNull(find(1, "enum"));
		String msg = ProfileUtil.getProfileMessage(3, 100);
		assertTrue(msg.contains("\nsvc.outer "), msg);
		assertTrue(msg.contains("\nsvc.inner[obj] "), msg);
		// svc.fast took almost no time and is left out of the message built with 100 as the second
		// argument.
		assertFalse(msg.contains("svc.fast"), msg);
		long root = find(1, "root").getCost();
		// root's cost covers at least outer's and never exceeds the wall time measured around
		// nested().
		assertTrue(root >= outer.getCost() && root <= System.nanoTime() - before, "root " + root);
	}

	@Test
	void callTree() {
		nested();
		// The call tree is printed only after forcePrintCallTree is set; before that the message
		// is empty.
		assertEquals("", ProfileUtil.getCallStackProfileMessage());
		ProfileUtil.get().forcePrintCallTree = true;
		String plain = ProfileUtil.getCallStackProfileMessage();
		assertTrue(plain.startsWith("root "), plain);
		// Each nesting depth adds two dashes before the operation name.
		assertTrue(plain.contains("\n--svc.outer ") && plain.contains("\n----svc.inner_obj ") && plain.contains("\n----svc.fast "), plain);
		ProfileUtil.get().PrintXmlCallTree = true;
		String xml = ProfileUtil.getCallStackProfileMessage();
		assertTrue(xml.contains("\n  <svc.outer cost='") && xml.contains("\n    <svc.inner_obj "), xml);
		// XML mode indents two spaces per depth and puts the underscore suffix in a CDATA object
		// element.
		assertTrue(xml.contains("<object><![CDATA[obj]]></object>") && xml.endsWith("  </svc.outer>\n</root>\n"), xml);
	}

	@Test
	void doProfile() {
		assertEquals("r", ProfileUtil.doProfile("svc.do", () -> "r"));
		IllegalStateException ise = new IllegalStateException();
		// An unchecked exception passes through doProfile as the same object.
		assertSame(ise, assertThrows(IllegalStateException.class, () -> ProfileUtil.doProfile("svc.bad", () -> {
			throw ise;
		})));
		IOException io = new IOException();
		// A checked exception comes back wrapped in a RuntimeException, with the original as its
		// cause.
		RuntimeException re = assertThrows(RuntimeException.class, () -> ProfileUtil.doProfile("svc.io", () -> {
			ProfileUtilTest.<RuntimeException>sneaky(io);
			return null;
		}));
		assertSame(io, re.getCause());
		// All three calls, including the two that failed, are counted, so doProfile ends its
		// record on the failure path too.
		assertEquals(3, find(1, "svc").getTimes());
		ProfileUtil.start_record("svc.after");
		ProfileUtil.end_record("svc.after");
		ProfileUtil.get().forcePrintCallTree = true;
		// svc.after sits at depth 1, showing the failed calls left nothing open on the stack.
		assertTrue(ProfileUtil.getCallStackProfileMessage().contains("\n--svc.after "));
	}

	@Test
	void cleanupStacksProfiles() {
		ProfileUtil.start_record("svc.a");
		ProfileUtil.end_record("svc.a");
		// Traced: cleanup(true) sets svc.a aside and starts empty; the first cleanup(false) drops
		// svc.b and brings svc.a back; the second drops svc.a.
		ProfileUtil.cleanup(true);
		assertNull(find(2, "svc.a"));
		ProfileUtil.start_record("svc.b");
		ProfileUtil.end_record("svc.b");
		ProfileUtil.cleanup(false);
		assertNotNull(find(2, "svc.a"));
		assertNull(find(2, "svc.b"));
		ProfileUtil.cleanup(false);
		assertNull(find(2, "svc.a"));
	}
}

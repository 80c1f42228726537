/*
 * Checks how ProfileSwitcher turns a map of flags into its fields, and how a global option map is
 * applied again by reset. The AfterEach clears globalProfileOptions and resets, so static state
 * does not leak into other tests.
 */
package com.fs.util.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProfileSwitcherTest {
	@AfterEach
	void reset() {
		ProfileSwitcher.globalProfileOptions = null;
		ProfileSwitcher.reset();
	}

	@Test
	void flagsTurnOnPerformanceData() throws InterruptedException {
		ProfileSwitcher s = ProfileSwitcher.get();
		assertSame(s, ProfileUtil.get());
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("pd", "true");
		m.put("io", "a, b-c");
		m.put("pl", "4");
		// pd alone leaves forceCollectPerformanceData false, and PerformanceData.get(off) then
		// returns its argument unchanged.
		s.setProfileFlag(m);
		assertFalse(s.forceCollectPerformanceData);
		PerformanceData off = PerformanceData.get();
		assertSame(off, PerformanceData.get(off));
		m.put("pm", "true");
		s.setProfileFlag(m);
		assertTrue(s.forceCollectPerformanceData);
		assertTrue(s.PrintXmlCallTree);
		// "a, b-c" is split on commas, spaces and hyphens into three entries.
		assertEquals(Arrays.asList("a", "b", "c"), s.ignoreOperation);
		assertEquals(4, s.defaultProfileLevel);
		PerformanceData base = PerformanceData.get();
		Thread.sleep(30);
		long cost = PerformanceData.get(base).getTotalCost();
		// Once pm is set, get(base) returns a measured delta; 25 ms rather than 30 leaves room for
		// timer granularity.
		assertTrue(cost >= 25 && cost < 5000, "cost " + cost);
		ProfileSwitcher.globalProfileOptions = m;
		// reset rebuilds the switcher from globalProfileOptions, so the pm flag is applied again.
		ProfileSwitcher.reset();
		assertTrue(ProfileSwitcher.get().forceCollectPerformanceData);
	}
}

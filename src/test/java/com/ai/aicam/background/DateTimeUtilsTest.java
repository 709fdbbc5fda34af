/*
 * Checks that a getUtcDateString result parses back through getLocalizedDate to the same instant.
 * It also checks that these strings order by plain text comparison just as the dates do, and that
 * a date-only string parses to null.
 */
package com.ai.aicam.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.aicam.common.DateTimeUtils;

import org.junit.Test;

import java.util.Date;

public class DateTimeUtilsTest {

	@Test
	public void storedDatesReadBackAndSortByTheirText() {
		// 2026-11-30 09:59:59 UTC, a second and a few weeks before later ones
		Date november = new Date(1796032799000L);
		Date secondLater = new Date(november.getTime() + 1000);
		Date december = new Date(1797433509120L);
		String stored = DateTimeUtils.getUtcDateString(november);
		assertEquals(november, DateTimeUtils.getLocalizedDate(stored));
		// Dates only one second apart still yield strings in order.
		assertTrue(stored.compareTo(DateTimeUtils.getUtcDateString(secondLater)) < 0);
		assertTrue(DateTimeUtils.getUtcDateString(secondLater).compareTo(DateTimeUtils.getUtcDateString(december)) < 0);
		assertNull(DateTimeUtils.getLocalizedDate("1990-01-01"));
	}
}

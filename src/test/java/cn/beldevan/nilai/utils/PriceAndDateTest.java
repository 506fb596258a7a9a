/*
 * Checks MathUtil's decimal arithmetic for the quick-order deposit split, and DateUtil's style
 * guessing, reformatting and Chinese-style formatting.
 */
package cn.beldevan.nilai.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The deposit split of the quick order and the date formats the calendar and flight screens use. */
public class PriceAndDateTest {

	@Test
	public void depositAndRestAddUpToThePriceInCents() {
		double deposit = MathUtil.mul(1299.9, 0.20);
		// Comparing the string form catches any binary rounding tail in 1299.9 × 0.20 = 259.98.
		assertEquals("259.98", String.valueOf(deposit));
		// 1299.9 − 259.98 = 1039.92, so the deposit and the rest add back exactly to the price.
		assertEquals("1039.92", String.valueOf(MathUtil.sub(1299.9, deposit)));
	}

	@Test
	public void datesAreGuessedAndReformatted() {
		assertEquals(DateStyle.YYYY_MM_DD_HH_MM_SS, DateUtil.guessDateStyle("2016-07-25 08:30:00"));
		assertEquals(DateStyle.YYYY_MM_DD, DateUtil.guessDateStyle("2016-07-25"));
		assertEquals("2016-07-25", DateUtil.reformatDateByStyle("2016-07-25 08:30:00", DateStyle.YYYY_MM_DD));
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so JULY is the seventh month; the day prints zero-padded
		// as 05.
		c.set(2016, Calendar.JULY, 5, 8, 30);
		assertEquals("07月05日", DateUtil.formatMonthDayCn(c.getTime()));
		assertEquals("2016年07月05日 08:30", DateUtil.formatDateTimeCn(c.getTime()));
	}
}

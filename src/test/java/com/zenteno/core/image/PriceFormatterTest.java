/*
 * Plain JUnit checks of PriceFormatter's string helpers. Numbers keep at most two decimals with
 * trailing zeros dropped. Null, blank or non-numeric input gives the caller's fallback. Date
 * strings parse to milliseconds and format back.
 */
package com.zenteno.core.image;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class PriceFormatterTest {

    @Test
    public void priceKeepsAtMostTwoDecimalsWithoutTrailingZeros() {
        assertEquals("199", PriceFormatter.format("199.00", ""));
        assertEquals("12.5", PriceFormatter.format(" 12.50 ", ""));
        // 0.345 gives 0.35, so a trailing 5 rounds up; 0.00 drops to "0".
        assertEquals("0.35", PriceFormatter.format("0.345", ""));
        assertEquals("0", PriceFormatter.format("0.00", ""));
    }

    @Test
    public void missingOrUnparseableValueGivesFallback() {
        assertEquals("0%", PriceFormatter.format(null, "0%"));
        assertEquals("0%", PriceFormatter.format("  ", "0%"));
        // The percent sign makes the value unparseable, so the fallback comes back.
        assertEquals("0%", PriceFormatter.format("98%", "0%"));
        assertEquals("无", PriceFormatter.orDefault(" ", "无"));
        assertEquals("司机", PriceFormatter.orDefault("司机", "无"));
    }

    @Test
    public void dateRoundTripAndBadDateGivesZero() {
        long time = PriceFormatter.parseDate("yyyy-MM-dd", "2024-05-02");
        // Parsing 2024-05-02 and adding 86400000 ms, one day, formats as 2024-05-03 in the same
        // pattern.
        assertEquals("2024-05-03", PriceFormatter.formatDate("yyyy-MM-dd", time + 86400000L));
        assertEquals(0, PriceFormatter.parseDate("yyyy-MM-dd", "五月"));
        assertEquals(0, PriceFormatter.parseTime("yyyy-MM-dd kk:mm:ss", null));
        // Epoch 0 shown in GMT+8 is 08:00.
        assertEquals("08:00", PriceFormatter.formatTime("kk:mm", "GMT+8", 0L));
    }

    @Test
    public void timeAfterMidnightTodayShowsHourZero() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 30);
        // Half past midnight today must show with hour 00.
        assertEquals("00:30", PriceFormatter.formatTime(today.getTimeInMillis()));
    }
}

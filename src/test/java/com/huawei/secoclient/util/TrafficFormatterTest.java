/*
 * Checks TrafficFormatter: byte counts are divided by 1024 per unit and shown with two decimals up
 * to GB, and durations are shown as hours, minutes and seconds.
 */
package com.huawei.secoclient.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Traffic units switch at each 1024 step; the duration counts hours past a day.
 */
public class TrafficFormatterTest {

    @Test
    public void unitsAndDuration() {
        assertEquals("1023B", TrafficFormatter.formatFlow(1023));
        assertEquals("1.00KB", TrafficFormatter.formatFlow(1024));
        assertEquals("1.50KB", TrafficFormatter.formatFlow(1536));
        assertEquals("1.00MB", TrafficFormatter.formatFlow(1024L * 1024));
        // 2048 GiB stays 2048.00GB, so GB is the largest unit.
        assertEquals("2048.00GB", TrafficFormatter.formatFlow(2048L * 1024 * 1024 * 1024));
        assertEquals("00:00:00", TrafficFormatter.formatDuration(999));
        // 90125000 ms is 90125 s = 25 h 2 min 5 s, so hours run past 24. 999 ms truncates to zero
        // seconds.
        assertEquals("25:02:05", TrafficFormatter.formatDuration(90125000));
    }
}

/*
 * Checks the Russian phrases of formatLastSeen against a fixed clock. Every call gets the same
 * now, so the results never depend on the real time.
 */
package com.talririx.org.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LastSeenFormatterTest {
    private val now = 1_700_000_000_000L
    private val minute = 60_000L

    @Test
    fun minutesArePluralisedTheRussianWay() {
        // A moment after now, in the future, still reads as just now.
        assertEquals("был(а) только что", formatLastSeen(now + 5 * minute, now))
        assertEquals("был(а) 1 минуту назад", formatLastSeen(now - minute, now))
        assertEquals("был(а) 22 минуты назад", formatLastSeen(now - 22 * minute, now))
        // Twelve takes the "many" form although it ends in 2, unlike 22 above.
        assertEquals("был(а) 12 минут назад", formatLastSeen(now - 12 * minute, now))
        assertEquals("был(а) 25 минут назад", formatLastSeen(now - 25 * minute, now))
    }

    @Test
    fun hoursYesterdayAndOlderDays() {
        assertTrue(formatLastSeen(now - 3 * 60 * minute, now).matches(Regex("был\\(а\\) в \\d\\d:\\d\\d")))
        assertTrue(formatLastSeen(now - 30 * 60 * minute, now).matches(Regex("был\\(а\\) вчера в \\d\\d:\\d\\d")))
        assertTrue(formatLastSeen(now - 5 * 24 * 60 * minute, now).matches(Regex("был\\(а\\) \\d{1,2} \\p{L}+")))
    }
}

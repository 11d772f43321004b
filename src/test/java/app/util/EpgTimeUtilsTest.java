/*
 * normalizeTimestamp converts XMLTV times with a numeric offset or Z into UTC written with +0000,
 * trims a time that has no offset without adding one, and returns text it cannot parse unchanged.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EpgTimeUtilsTest {

    @Test
    public void xmltvTimesWithAnOffsetBecomeUtc() {
        assertEquals("20240101110000 +0000", EpgTimeUtils.normalizeTimestamp("20240101120000 +0100"));
        // The colon form -05:00 is accepted as well; adding five hours to 20:30 crosses midnight
        // and rolls over the day, month and year.
        assertEquals("20240101013000 +0000", EpgTimeUtils.normalizeTimestamp("20231231203000 -05:00"));
        assertEquals("20240101120000 +0000", EpgTimeUtils.normalizeTimestamp("20240101120000Z"));
        assertEquals("20240101120000", EpgTimeUtils.normalizeTimestamp(" 20240101120000 "));
        assertEquals("not a time", EpgTimeUtils.normalizeTimestamp("not a time"));
    }
}

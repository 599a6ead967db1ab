/*
 * Pins TimeUtil's text output for fixed durations in milliseconds and in seconds, and for relative
 * descriptions of timestamps set back from now. It also covers the date-or-description variant and
 * formatting from two threads at once, running as plain JUnit without an Android runner.
 */
package com.ixvivel.libs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TimeUtilTest {

    @Test
    public void durationsDropAZeroHour() {
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, so three fields are shown. 125000 ms is 2
        // min 5 s, so the zero hour field is left out.
        assertEquals("01:02:05", TimeUtil.converLongTimeToStr(3725000));
        assertEquals("02:05", TimeUtil.converLongTimeToStr(125000));
        // getTimeToStr takes seconds: 3725 gives the same text as 3725000 ms above, and 9 keeps a
        // zero minute field.
        assertEquals("01:02:05", TimeUtil.getTimeToStr(3725));
        assertEquals("00:09", TimeUtil.getTimeToStr(9));
    }

    @Test
    public void relativeTimeUsesTheLargestWholeUnit() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtil.getDescriptionTimeFromTimestamp(now - 30 * 1000L));
        // The extra 500 ms keeps each elapsed time a little past the whole unit, away from the
        // step boundary.
        assertEquals("5分钟前", TimeUtil.getDescriptionTimeFromTimestamp(now - 5 * 60 * 1000L - 500));
        assertEquals("3小时前", TimeUtil.getDescriptionTimeFromTimestamp(now - 3 * 3600 * 1000L - 500));
        assertEquals("2天前", TimeUtil.getDescriptionTimeFromTimestamp(now - 2 * 86400 * 1000L - 500));
        // 400 days back is expected to read as one year.
        assertEquals("1年前", TimeUtil.getDescriptionTimeFromTimestamp(now - 400 * 86400 * 1000L));
    }

    @Test
    public void relativeTime2ShowsTheDateAfterADay() {
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400 * 1000L;
        // Two days back the result is the plain MM-dd date, while ten minutes back it is still a
        // description.
        assertEquals(TimeUtil.getFormatTimeFromTimestamp(twoDaysAgo, "MM-dd"), TimeUtil.getDescriptionOrFormatTimeFromTimestamp(twoDaysAgo));
        assertEquals("10分钟前", TimeUtil.getDescriptionOrFormatTimeFromTimestamp(System.currentTimeMillis() - 10 * 60 * 1000L - 500));
    }

    @Test
    public void twoThreadsFormattingAtOnceEachGetTheirOwnPattern() throws Exception {
        long t = 1500000000000L;
        // The reference strings are formatted once on this thread before the other thread starts.
        String date = TimeUtil.timeFormat(t, "yyyy-MM-dd"), clock = TimeUtil.timeFormat(t, "HH:mm");
        String[] wrong = new String[1];
        Thread other = new Thread(() -> {
            for (int i = 0; i < 20000; i++) {
                String s = TimeUtil.getFormatTimeFromTimestamp(t, "HH:mm");
                // A mismatch from either thread is kept in wrong[0]. Racing writes can only change
                // which wrong value is kept, never hide that one was seen.
                if (!clock.equals(s)) wrong[0] = s;
            }
        });
        other.start();
        for (int i = 0; i < 20000; i++) {
            String s = TimeUtil.getFormatTimeFromTimestamp(t, "yyyy-MM-dd");
            if (!date.equals(s)) wrong[0] = s;
        }
        // join makes the other thread's write to wrong[0] visible here before the check.
        other.join();
        assertNull(wrong[0]);
    }
}

package com.ralvivia.salefood.simple.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** A stall's business day starts at its settle hour; a statement's week starts on that week's Monday. */
public class TimeUtilTest {

    @Test
    public void theStatementWeekStartsOnTheMondayOfTheBusinessDay() throws Exception {
        Locale before = Locale.getDefault();
        // Calendars of this locale start their week on Sunday.
        Locale.setDefault(Locale.US);
        try {
            // The two extremes of the settle hour.
            for (int settleHour : new int[] {0, 23}) {
                Calendar start = Calendar.getInstance();
                start.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(TimeUtil.getWeekStartDate(settleHour)));
                assertEquals(Calendar.MONDAY, start.get(Calendar.DAY_OF_WEEK));
                long ago = System.currentTimeMillis() - start.getTimeInMillis();
                // With settle hour 23, at 22:00 on a Monday the business day is still Sunday, so
                // the week began almost 8 days ago.
                assertTrue("started " + ago + " ms ago", ago >= 0 && ago < 8 * 24 * 3600 * 1000L);
            }
        } finally {
            Locale.setDefault(before);
        }
    }
}

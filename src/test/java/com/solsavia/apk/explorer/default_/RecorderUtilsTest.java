/*
 * Checks RecorderUtils formatting: 65 000 ms gives 01:05, 3 725 000 ms (1 h 2 min 5 s) gives
 * 01:02:05, and a local time gives yyyyMMdd-HHmmss.
 */
package com.solsavia.apk.explorer.default_;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import org.junit.Test;

public class RecorderUtilsTest {

  @Test
  public void durationIsMinutesSecondsUnderAnHourElseHours() {
    assertEquals("01:05", RecorderUtils.formatDuration(65_000));
    assertEquals("01:02:05", RecorderUtils.formatDuration(3_725_000));
  }

  @Test
  public void timestampIsDateDashTime() {
    Calendar cal = Calendar.getInstance();
    cal.set(2024, Calendar.MARCH, 5, 7, 8, 9);
    assertEquals("20240305-070809", RecorderUtils.formatTimestamp(cal.getTimeInMillis()));
  }
}

/*
 * Checks that two reads of the long preference "timeSetup" return the same value.
 */
package com.galmenix.files.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

  @Test
  public void firstStartIsRecordedOnceAndNotMovedLater() throws Exception {
    long first = Utils.getLongPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "timeSetup");
    // The 5 ms pause means a value taken from the clock on each read would not match the first.
    Thread.sleep(5);
    assertEquals(first, Utils.getLongPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "timeSetup"));
  }
}

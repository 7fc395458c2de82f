package com.galmenix.files.common;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import com.solsavia.apk.explorer.default_.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

  @Test
  public void extensionIsAfterTheLastDotOfTheNameOnly() {
    assertEquals("mp4", Utils.checkExtendsFile("/a/b.c/song.live.mp4"));
    assertEquals("", Utils.checkExtendsFile("/a/b.c/README"));
    assertEquals("MP3", FileUtils.getExtension("x.MP3"));
  }

  @Test
  public void timesAreMinutesSecondsOrHours() {
    assertEquals("02:05", FileUtils.formatTime(125_000));
    assertEquals("01:00:00", FileUtils.formatDuration(3_600_000));
  }

  @Test
  public void aspectSizeIsScreenWideWithTheRatioHeight() {
    int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    Size size = Utils.getAspectRatio(16, 9);
    assertEquals(width, size.getWidth());
    assertEquals(width * 9 / 16, size.getHeight());
  }

  @Test
  public void firstStartIsRecordedOnceAndNotMovedLater() throws Exception {
    long first = Utils.getLongPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "timeSetup");
    Thread.sleep(5);
    assertEquals(first, Utils.getLongPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "timeSetup"));
    assertEquals(2 * 86_400_000L, Utils.convertDayToMilisecond(2));
  }
}

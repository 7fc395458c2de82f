/*
 * Robolectric test that records a listener's drawing with ScreenRecorder into an mp4, then checks
 * the order of the listener events, the file name, and the length via Media.duration. It then
 * decodes one frame with ffmpeg through Media.run and checks that the picture is upright, sized
 * 160x90 and coloured as drawn.
 */
package com.solsavia.apk.explorer.default_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import com.galmenix.files.main.Media;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {
  private final List<String> events = new ArrayList<>();
  private String stoppedPath;
  /**
   * Set by onRecordingChanged; the recorded time is measured from here.
   */
  private long beganNs;

  // Draws a red left half and a blue right half, as AddMusicController's listener draws its views.
  private final RecorderListener listener = new RecorderListener() {
    @Override public void onImageSaved(String path) { }
    @Override public void onPausedChanged(boolean paused) { }
    @Override public void onProgress(String text, long size) { events.add("progress"); }
    @Override public void onPrepare() { }
    @Override public void onRecordingChanged(boolean recording) {
      events.add("changed");
      beganNs = System.nanoTime();
    }
    @Override public void onRecordingStopped(String path) { events.add("stopped"); stoppedPath = path; }
    @Override public boolean drawFrame(Canvas canvas) {
      canvas.drawColor(Color.RED);
      Paint paint = new Paint();
      paint.setColor(Color.BLUE);
      canvas.drawRect(canvas.getWidth() / 2f, 0, canvas.getWidth(), canvas.getHeight(), paint);
      return true;
    }
  };

  private static void assertRedLeftBlueRight(int left, int right) {
    // The loose thresholds allow for colour shifts from video compression.
    assertTrue(Integer.toHexString(left), Color.red(left) > 200 && Color.blue(left) < 60);
    assertTrue(Integer.toHexString(right), Color.blue(right) > 200 && Color.red(right) < 60);
  }

  private ScreenRecorder newRecorder() {
    // AddMusicController hands 720 and 410 as bit rate and frame rate.
    return new ScreenRecorder(RuntimeEnvironment.getApplication(), listener, 160, 90, 720, 410);
  }

  @Test
  public void toggledTwiceRecordsTheDrawingForTheTimeRecorded() throws Exception {
    File dir = Files.createTempDirectory("rec").toFile();
    ScreenRecorder recorder = newRecorder();
    recorder.toggleRecording(dir.getPath(), 60);
    // Waits until more than 2 s of recording have passed before the second toggle stops it.
    Media.await(() -> System.nanoTime() - beganNs > 2_000_000_000L, 5_000);
    recorder.toggleRecording(dir.getPath(), 60);
    // The seconds recorded as seen by the test, taken at the stop call and compared with the
    // file's length within 0.25 s.
    double recorded = (System.nanoTime() - beganNs) / 1e9;
    Media.await(() -> stoppedPath != null, 20_000);
    assertEquals("changed", events.get(0));
    assertTrue(events.contains("progress"));
    assertEquals("stopped", events.get(events.size() - 1));
    // video_ followed by an 8-digit date, a dash and a 6-digit time, the layout
    // RecorderUtils.formatTimestamp produces.
    assertTrue(stoppedPath, stoppedPath.matches(".*/video_\\d{8}-\\d{6}\\.mp4"));
    assertEquals(recorded, Media.duration(new File(stoppedPath)), 0.25);
    // Upright and as drawn: 160x90 with red on the left and blue on the right.
    File frame = new File(dir, "frame.rgb");
    // Seeks 1 s in and writes a single frame as headerless rgb24, 3 bytes per pixel, so the file
    // is exactly 160 * 90 * 3 = 43 200 bytes.
    Media.run("ffmpeg", "-v", "error", "-ss", "1", "-i", stoppedPath, "-frames:v", "1",
        "-f", "rawvideo", "-pix_fmt", "rgb24", frame.getPath());
    byte[] rgb = Files.readAllBytes(frame.toPath());
    assertEquals(160 * 90 * 3, rgb.length);
    // Pixel x=40, y=45 in the left half: (7 200 + 40) * 3 = 21 720; the right one at x=120 is 21
    // 960.
    int left = (45 * 160 + 40) * 3;
    int right = (45 * 160 + 120) * 3;
    // & 0xff turns Java's signed bytes into 0..255.
    assertRedLeftBlueRight(Color.rgb(rgb[left] & 0xff, rgb[left + 1] & 0xff, rgb[left + 2] & 0xff),
        Color.rgb(rgb[right] & 0xff, rgb[right + 1] & 0xff, rgb[right + 2] & 0xff));
  }
}

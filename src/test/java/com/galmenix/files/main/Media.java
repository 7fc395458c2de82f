/*
 * Helpers for the tests that start ffmpeg and ffprobe as outside processes, make short test media
 * and parse probe output into strings and numbers. await polls a condition while running
 * Robolectric's main looper, so callbacks posted to the main thread can run during a test.
 */
package com.galmenix.files.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test media made with ffmpeg's lavfi sources, ffprobe reads, and waiting for the main looper. */
public final class Media {

  private Media() {}

  /**
   * Merges stderr into stdout so error text becomes the assert message on a nonzero exit; the
   * output is read fully before waitFor, so a full pipe cannot stall the process.
   */
  public static String run(String... command) throws Exception {
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(out, 0, p.waitFor());
    return out.trim();
  }

  /** A 160x120 video with a 440 Hz tone, 3 s. */
  static File video(File dir) throws Exception {
    // The name is always music.mp4, and -y overwrites it, so each call in the same folder replaces
    // the last file.
    File f = new File(dir, "music.mp4");
    // -shortest ends the file at the shorter input; both inputs last 3 s.
    run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=3",
        "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:v", "libx264", "-pix_fmt", "yuv420p",
        "-c:a", "aac", "-shortest", f.getPath());
    return f;
  }

  /** An audio file from a lavfi source, e.g. "sine=frequency=880:duration=3". */
  static File audio(File dir, String name, String source) throws Exception {
    File f = new File(dir, name);
    run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, f.getPath());
    return f;
  }

  /** Stream kinds with sizes, e.g. "video 160x120,audio", from ffprobe. */
  static String streams(File f) throws Exception {
    List<String> kinds = new ArrayList<>();
    // csv=p=0 prints one line per stream, such as "video,160,120" or "audio"; a three-field line
    // becomes "video 160x120", and any other line keeps its first field.
    for (String line : run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
        "-of", "csv=p=0", f.getPath()).trim().split("\n")) {
      String[] parts = line.trim().split(",");
      kinds.add(parts.length == 3 ? parts[0] + " " + parts[1] + "x" + parts[2] : parts[0]);
    }
    return String.join(",", kinds);
  }

  public static double duration(File f) throws Exception {
    // ffprobe prints the container duration in seconds, such as "3.000000", which is parsed as a
    // double.
    return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
        "-of", "csv=p=0", f.getPath()).trim());
  }

  static double maxVolume(File f) throws Exception {
    // -f null - throws the decoded output away; volumedetect writes a line like "max_volume: -91.0
    // dB" into the merged output.
    String out = run("ffmpeg", "-nostdin", "-i", f.getPath(), "-af", "volumedetect", "-f", "null", "-");
    // Skips the 11 characters of "max_volume:", then reads up to the space before "dB", so "-91.0
    // dB" gives -91.0.
    String tail = out.substring(out.indexOf("max_volume:") + 11).trim();
    return Double.parseDouble(tail.substring(0, tail.indexOf(' ')));
  }

  /** Whether a pixel of the waveform's green (0, 255, 0) shows in the bitmap. */
  public static boolean showsGreen(Bitmap bitmap) {
    for (int x = 0; x < bitmap.getWidth(); x++) {
      for (int y = 0; y < bitmap.getHeight(); y++) {
        int pixel = bitmap.getPixel(x, y);
        // Counts a pixel as green when green is above 200 while red and blue are both under 60,
        // which allows for slight color shifts.
        if (Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60) {
          return true;
        }
      }
    }
    return false;
  }

  /** Runs the main looper until done, failing after ms. */
  public static void await(BooleanSupplier done, long ms) throws InterruptedException {
    // done is checked before any sleep, so a condition that is already true returns at once;
    // otherwise each pass sleeps 20 ms and runs the queued main-looper tasks, and fail throws once
    // the deadline passes.
    long end = System.currentTimeMillis() + ms;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out");
      }
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}

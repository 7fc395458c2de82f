package com.galmenix.files.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.galmenix.files.event.EventResultFFmpeg;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FFmpegManagerTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<String> progress = new ArrayList<>();
  private final List<String> finish = new ArrayList<>();
  private FFmpegManager manager;
  private String dir;

  /** Built the way SplashActivity.MixCommand and AddMusicController.AddAudioCommand are. */
  private static class Step extends CommandHolder {
    Step(String input, String quality, int outQuality, String outPutPath, String what) {
      super(input, quality, outQuality, outPutPath, what);
    }

    Step(String first, String two, String out, String what) {
      super(first, two, out, what);
    }

    Step(String first, String two, String out, String what, int a1, int a2, float v1, float v2) {
      super(first, two, out, what, a1, a2, v1, v2);
    }

    @Override public String[] getFFmpegCM() { return ffmpegCM; }
    @Override public String getOutputPath() { return outputpath; }
    @Override public String getCommand() { return whatCommand; }
  }

  @Before
  public void setUp() {
    dir = tmp.getRoot().getPath() + "/";
    manager = new FFmpegManager(context);
    manager.setIResultFFmpegListioner(new EventResultFFmpeg() {
      @Override public void onStart() {}
      @Override public void onProgress(String message) { progress.add(message); }
      @Override public void onFinish(String result, String log) { finish.add(result); }
    });
  }

  private void runQueue(long ms) throws Exception {
    manager.execFFmpegRun();
    Media.await(() -> !finish.isEmpty(), ms);
    Thread.sleep(100);
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
  }

  @Test
  public void mvFromVideoChainsTheStepsEachReadingTheLast() throws Exception {
    String music = Media.video(tmp.getRoot()).getPath();
    String voice = Media.audio(tmp.getRoot(), "voice.wav", "sine=frequency=880:duration=3").getPath();
    // As SplashActivity queues them: sound of the music, mixed with the voice (voice starts 1 s in,
    // both volumes 0), the background muted, then the picture with the mix.
    manager.getCommandHolder().add(new Step(music, "", dir + "videoExtractAudio.mp3", "videoExtractAudio"));
    manager.getCommandHolder().add(new Step(voice, dir + "videoExtractAudio.mp3", dir + "mixTwoAudio.mp3",
        "mixTwoAudio", 1000, 500, 0f, 0f));
    manager.getCommandHolder().add(new Step(music, "", dir + "videoMute.mp4", "videoMute"));
    manager.getCommandHolder().add(new Step(dir + "videoMute.mp4", dir + "mixTwoAudio.mp3", dir + "song_mv.mp4", "videoAddAudio"));
    runQueue(60_000);

    assertEquals(List.of("All finish"), finish);
    assertTrue(progress.toString(), progress.get(0).startsWith("Step 1/4 videoExtractAudio"));
    assertTrue(progress.toString(), progress.stream().anyMatch(p -> p.startsWith("Step 4/4 videoAddAudio time=")));
    assertEquals("audio", Media.streams(new File(dir + "videoExtractAudio.mp3")));
    assertEquals(3.0, Media.duration(new File(dir + "videoExtractAudio.mp3")), 0.2);
    assertEquals("audio", Media.streams(new File(dir + "mixTwoAudio.mp3")));
    assertEquals(2.0, Media.duration(new File(dir + "mixTwoAudio.mp3")), 0.2);
    assertTrue(Media.maxVolume(new File(dir + "mixTwoAudio.mp3")) < -80);
    assertEquals("video 160x120", Media.streams(new File(dir + "videoMute.mp4")));
    assertEquals("video 160x120,audio", Media.streams(new File(dir + "song_mv.mp4")));
    assertEquals(2.0, Media.duration(new File(dir + "song_mv.mp4")), 0.4);
  }

  @Test
  public void mvFromImagesShowsEachImageItsSecondsAtTheGivenSize() throws Exception {
    File pictures = tmp.newFolder("pictures");
    File red = Media.image(pictures, "red.jpg", "red");
    File blue = Media.image(pictures, "blue.jpg", "blue");
    String sound = Media.audio(tmp.getRoot(), "mix.mp3", "sine=frequency=440:duration=5").getPath();
    String images = dir + "images/";
    // As SplashActivity prepares the folder: wiped, made again, each image copied in and renamed.
    ProcessManager pm = new ProcessManager(-1, context);
    pm.createDir(images + "old/");
    Media.image(new File(images + "old/"), "stale.jpg", "green");
    pm.deleteFile(images);
    assertFalse(new File(images).exists());
    pm.createDir(images);
    int n = 1;
    for (File f : new File[] {red, blue}) {
      pm.copyFile(f.getPath(), images);
      pm.renNameFile(images + f.getName(), "image" + n++ + ".jpg");
    }
    assertEquals(List.of("image1.jpg", "image2.jpg"), List.of(new File(images).list()).stream().sorted().toList());
    manager.getCommandHolder().add(new Step(images, dir + "allImageToVideo.mp4", 2, "96:96", "allImageToVideo"));
    manager.getCommandHolder().add(new Step(dir + "allImageToVideo.mp4", sound, dir + "pics_mv.mp4", "videoAddAudio"));
    runQueue(60_000);

    assertEquals(List.of("All finish"), finish);
    assertEquals("video 96x96", Media.streams(new File(dir + "allImageToVideo.mp4")));
    assertEquals(4.0, Media.duration(new File(dir + "allImageToVideo.mp4")), 0.2);
    assertEquals("video 96x96,audio", Media.streams(new File(dir + "pics_mv.mp4")));
  }

  @Test
  public void failingStepEndsTheRunEmptyAndSkipsTheRest() throws Exception {
    String music = Media.video(tmp.getRoot()).getPath();
    manager.getCommandHolder().add(new Step(dir + "missing.mp4", "", dir + "a.mp4", "videoMute"));
    manager.getCommandHolder().add(new Step(music, "", dir + "b.mp4", "videoMute"));
    runQueue(30_000);

    assertEquals(List.of(""), finish);
    assertFalse(progress.toString(), progress.toString().contains("No such file"));
    assertFalse(new File(dir + "b.mp4").exists());
  }

  @Test
  public void cancelStopsTheRunningStepAndTheQueue() throws Exception {
    File pictures = tmp.newFolder("pictures");
    Media.image(pictures, "image1.jpg", "red");
    Media.image(pictures, "image2.jpg", "blue");
    String music = Media.video(tmp.getRoot()).getPath();
    // Twenty hours of slideshow: far longer than the test waits.
    manager.getCommandHolder().add(new Step(pictures.getPath(), dir + "long.mp4", 36000, "160:120", "allImageToVideo"));
    manager.getCommandHolder().add(new Step(music, "", dir + "b.mp4", "videoMute"));
    manager.execFFmpegRun();
    Media.await(() -> progress.stream().anyMatch(p -> p.contains("time=")), 30_000);
    manager.cancelFFmpegRun();
    Media.await(() -> !finish.isEmpty(), 10_000);

    assertEquals(List.of(""), finish);
    assertFalse(new File(dir + "b.mp4").exists());
  }
}

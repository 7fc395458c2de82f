/*
 * Drives MainActivity, wrapped around a Robolectric Activity, with a shadow microphone that hands
 * out the bytes of `spoken` and then nothing more. One test records to a WAV and checks its format
 * and bytes, along with the order of listener calls. Another checks that a refused start records
 * nothing. The last turns the mic on, waits until the microphone bytes reach a shadow AudioTrack,
 * then turns it off.
 */
package com.ninexgen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import com.recorder.process.voice.common.VoiceRecordListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /** The screen's side, as SplashActivity's voiceRecordEvent: it logs what it is told. */
  private final StringBuilder log = new StringBuilder();
  /**
   * What onRecordStart returns; false makes the activity refuse to record.
   */
  private boolean allowStart = true;
  private File temp;
  private MainActivity main;

  /** Microphone: the bytes of `spoken`, then nothing more. */
  private final byte[] spoken = new byte[30_000];
  /**
   * Released once every byte of `spoken` has been handed to the recorder.
   */
  private final CountDownLatch allSpoken = new CountDownLatch(1);
  /**
   * How many bytes of `spoken` have been handed out so far.
   */
  private int given;

  @Before
  public void setUp() {
    // i * 7 cut to a byte gives a varied pattern, with spoken[1] equal to 7.
    for (int i = 0; i < spoken.length; i++) spoken[i] = (byte) (i * 7);
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        // At most 4000 bytes per read, so 30000 bytes take 7 reads of 4000 and one of 2000; after
        // that each read returns 0.
        int n = Math.min(size, Math.min(4_000, spoken.length - given));
        System.arraycopy(spoken, given, data, offset, n);
        given += n;
        if (given == spoken.length) allSpoken.countDown();
        // The 2 ms sleep paces the reads so the recorder's thread does not spin.
        try { Thread.sleep(2); } catch (InterruptedException e) { }
        return n;
      }
    });
    // Recording and the mic need RECORD_AUDIO granted in the shadow app.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    temp = new File(folder.getRoot(), "MyVoice/tempVoice");
    main = new MainActivity(Robolectric.buildActivity(Activity.class).setup().get());
    main.setVoiceListener(new VoiceRecordListener() {
      @Override public void onRecordFinished() { log.append("finished "); }
      @Override public String getTempVoicePath() { log.append("temp "); return temp.getPath(); }
      @Override public void onStateChanged() { log.append("state "); }
      @Override public void onMicChanged(boolean turnOn) { log.append("mic=" + turnOn + " "); }
      @Override public boolean onRecordStart() { log.append("start "); return allowStart; }
    });
  }

  @After
  public void tearDown() {
    // clearSource stops later tests from reading this test's microphone.
    ShadowAudioRecord.clearSource();
  }

  @Test
  public void recordingLeavesAWavOfTheRecordedSoundAtTheVoicePath() throws Exception {
    String voicePath = new File(folder.getRoot(), "MyVoice/song").getPath();
    main.setVoicePath(voicePath);
    // Recording runs until every byte has been read, then stops, so the file holds all of
    // `spoken`.
    main.toggleRecord();
    assertTrue(main.recording);
    assertTrue(allSpoken.await(10, TimeUnit.SECONDS));
    main.stopRecording();

    assertFalse(main.recording);
    // The listener is called in the order start, temp path, state, finished, state.
    assertEquals("start temp state finished state ", log.toString());
    File wav = new File(voicePath + ".wav");
    try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
      AudioFormat format = in.getFormat();
      // The WAV is 44100 Hz, mono and 16-bit, so 30000 bytes make 15000 frames.
      assertEquals(44100f, format.getSampleRate(), 0f);
      assertEquals(1, format.getChannels());
      assertEquals(16, format.getSampleSizeInBits());
      assertEquals(spoken.length / 2, in.getFrameLength());
    }
    byte[] bytes = Files.readAllBytes(wav.toPath());
    // Everything after the 44-byte WAV header must equal `spoken` exactly.
    assertArrayEquals(spoken, Arrays.copyOfRange(bytes, 44, bytes.length));
  }

  @Test
  public void aRecordStartRefusedRecordsNothing() {
    allowStart = false;
    main.setVoicePath(new File(folder.getRoot(), "MyVoice/song").getPath());
    main.toggleRecord();
    main.stopRecording();

    assertFalse(main.recording);
    assertEquals("start ", log.toString());
    // A refused start calls only onRecordStart and never creates the MyVoice folder.
    assertFalse(new File(folder.getRoot(), "MyVoice").exists());
  }

  @Test
  public void micToggleSendsTheMicrophoneToTheSpeakerUntilTurnedOff() throws Exception {
    CountDownLatch heard = new CountDownLatch(1);
    ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
      // Index 1 is used because spoken[0] is 0 and would also match silence; 7 there means
      // microphone bytes reached the speaker.
      if (data.length > 0 && data[1] == spoken[1]) heard.countDown();
    };
    ShadowAudioTrack.addAudioDataListener(speaker);
    try {
      main.toggleMic();
      assertTrue(main.micOn);
      assertTrue(heard.await(10, TimeUnit.SECONDS));
      main.toggleMic();
      assertFalse(main.micOn);
      assertEquals("mic=true mic=false ", log.toString());
    } finally {
      // The listener is removed in finally so it cannot outlive a failing test.
      ShadowAudioTrack.removeAudioDataListener(speaker);
    }
  }
}

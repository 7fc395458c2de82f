/*
 * Robolectric tests for MediaPreviewFragment, hosted in a YouTubeBaseActivity. Before each test a
 * fresh activity is set up and the fragment is attached with a listener that logs start and stop
 * events into events. The play helper hands the fragment a FileHolder and starts it, and media
 * registers a length with ShadowMediaPlayer so the shadow player can open that path. shown reaches
 * into the fragment's view tree for the current preview view. The tests cover what each file type
 * shows, the player controls, the release of the Visualizer and the phone-state listener, seek-bar
 * dragging, and next and previous with repeat and shuffle.
 */
package com.solsavia.apk.explorer.default_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.event.EventVideoState;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.photo.slide.show.mask.R;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaPreviewFragmentTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Filled by the listener with "start <path>" on each start and "stop" on each stop; tests
   * compare its toString.
   */
  private final List<String> events = new ArrayList<>();
  private YouTubeBaseActivity activity;
  private MediaPreviewFragment fragment;

  @Before
  public void setUp() {
    // setup() takes the activity through create, start and resume, so a fragment can be added to
    // it.
    activity = Robolectric.buildActivity(YouTubeBaseActivity.class).setup().get();
    fragment = MediaPreviewFragment.create(-1, activity);
    fragment.setListener(new EventVideoState() {
      public void onMediaStartPlaying(int id, FileHolder video) {
        events.add("start " + video.path);
      }
      public void onMediaStopPlaying(int id, boolean error) {
        events.add("stop");
      }
    });
    // commitNow attaches the fragment at once, so getView() is not null when a test begins.
    activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
  }

  private void play(String path, String format) {
    // The path goes in as the fourth argument, which the listener reads back as video.path, and
    // the format as the last.
    fragment.setFile(new FileHolder(new File(path).getName(), "", "", path, "", format));
    fragment.playCurrent(0, false, 1);
  }

  private static void media(String path, int durationMs) {
    // The shadow player only opens sources it has MediaInfo for; a preparation delay of 0 makes it
    // prepare at once.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(durationMs, 0));
  }

  /** What the preview area shows. */
  private View shown() {
    // Assumes the container's first child is the player and the player's first child is the
    // preview view.
    ViewGroup player = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.groupViewContainer)).getChildAt(0);
    return player.getChildAt(0);
  }

  private static void idle(long ms) {
    // Runs the tasks on the paused main looper that fall due within ms milliseconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void mp3ShowsTheDiskIconWithoutMicPermissionAndTheWaveformWithIt() {
    media("/sdcard/song.mp3", 5000);
    play("/sdcard/song.mp3", "f_file");
    assertEquals(R.drawable.icon_music_disk, shadowOf(((ImageView) shown()).getDrawable()).getCreatedFromResId());
    // Exactly one start and no stop, so the first play raised no error.
    assertEquals("[start /sdcard/song.mp3]", events.toString());

    // After RECORD_AUDIO is granted, replaying the same file is expected to show a WaveformView
    // instead of the disk icon.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    play("/sdcard/song.mp3", "f_file");
    assertEquals("WaveformView", shown().getClass().getSimpleName());
  }

  @Test
  public void playButtonPausesAnMp3ShownAsTheDiskIcon() {
    media("/sdcard/song.mp3", 5000);
    play("/sdcard/song.mp3", "f_file");
    // The controls are shown before play_btn is looked up and clicked.
    fragment.showControls();
    ImageView button = fragment.getView().findViewById(R.id.groupViewControl).findViewById(R.id.play_btn);
    button.performClick();
    assertEquals(R.drawable.uvv_player_player_btn, shadowOf(button.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void theNextMp3ReleasesTheVisualizerOfTheLastOne() {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    media("/sdcard/one.mp3", 5000);
    media("/sdcard/two.mp3", 5000);
    play("/sdcard/one.mp3", "f_file");
    // The private visualizer field is read by reflection, because the fragment does not expose it.
    Visualizer first = ReflectionHelpers.getField(fragment, "visualizer");
    play("/sdcard/two.mp3", "f_file");
    // The test expects getEnabled on the first, now released Visualizer to throw
    // IllegalStateException.
    assertThrows(IllegalStateException.class, first::getEnabled);
  }

  @Test
  public void aDestroyedPreviewNoLongerListensToTheCallState() {
    activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    // The broadcast is delivered only when the looper runs, so its effects are in place before the
    // fragment is removed.
    idle(0);
    activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
    // phoneStateRegistrations is a private field of Robolectric's ShadowTelephonyManager; the
    // assertion message prints any listeners left behind.
    Map<?, ?> listeners = ReflectionHelpers.getField(shadowOf(activity.getSystemService(TelephonyManager.class)), "phoneStateRegistrations");
    assertTrue(listeners.toString(), listeners.isEmpty());
  }

  @Test
  public void imageApkAndEscapedTextFile() throws Exception {
    File text = tmp.newFile("note.txt");
    try (FileWriter out = new FileWriter(text, StandardCharsets.UTF_8)) {
      // Non-ASCII text plus <, >, &, " and ', to check both the encoding and the HTML escaping.
      out.write("café Ω if (a < b && c > d) s = \"it's\";");
    }
    play(text.getPath(), "f_file");
    String data = shadowOf((WebView) shown()).getLastLoadDataWithBaseURL().data;
    // Each special character must come out escaped inside the prettyprint block: < as &lt;, & as
    // &amp;, " as &quot; and ' as &#39;.
    assertTrue(data, data.contains("<pre class=\"prettyprint linenums\">"
        + "café Ω if (a &lt; b &amp;&amp; c &gt; d) s = &quot;it&#39;s&quot;;</pre>"));

    play("/sdcard/photo.jpg", "f_file");
    assertTrue(shown() instanceof ImageView);

    play("/sdcard/app.apk", "f_file");
    // An apk is not shown in the preview; it is expected to start a VIEW intent for the package
    // installer.
    Intent install = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals("file:///sdcard/app.apk", install.getDataString());
  }

  @Test
  public void seekBarDragSeeksAndTheLabelsShowTheTimes() {
    media("/sdcard/clip.mp4", 10000);
    play("/sdcard/clip.mp4", "f_file");
    fragment.showControls();
    View controls = fragment.getView().findViewById(R.id.groupViewControl);
    SeekBar bar = controls.findViewById(R.id.seekbar);
    SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
    drag.onStartTrackingTouch(bar);
    bar.setProgress(500);
    // This acts out a user drag: start tracking, move to 500, then report the change with fromUser
    // true.
    drag.onProgressChanged(bar, 500, true);
    // The 1.5 s lets any periodic progress updates run; while the thumb is held they must not move
    // it off 500.
    idle(1500);
    assertEquals("the thumb stays while held", 500, bar.getProgress());
    drag.onStopTrackingTouch(bar);
    shadowOf(Looper.getMainLooper()).idle();

    // The labels imply that progress 500 stands for 5 000 ms of the 10 000 ms clip.
    assertEquals("00:05", ((TextView) controls.findViewById(R.id.has_played)).getText().toString());
    assertEquals("00:10", ((TextView) controls.findViewById(R.id.duration)).getText().toString());
    assertEquals(500, bar.getProgress());
  }

  private FileHolder video(String id) {
    // The id serves as the path; the name is the id with underscores turned into spaces.
    FileHolder holder = new FileHolder(id.replace('_', ' '), "", "", id, "", "f_youtobe");
    // Added to the fragment's own list, which next and previous step through.
    fragment.getFileList().add(holder);
    return holder;
  }

  @Test
  public void nextAndPreviousWrapStayOnRepeatAndShuffle() {
    for (String id : new String[] {"a", "b", "c"}) {
      video(id);
    }
    fragment.setFile(fragment.getFileList().get(0));
    fragment.playCurrent(0, false, 1);
    fragment.showControls();
    View controls = fragment.getView().findViewById(R.id.groupViewControl);

    fragment.playNext();
    assertEquals(1, fragment.currentIndex);
    controls.findViewById(R.id.previous_btn).performClick();
    controls.findViewById(R.id.previous_btn).performClick();
    // From index 1, one previous reaches 0 and the second wraps round to the last index, 2.
    assertEquals(2, fragment.currentIndex);
    // The YouTubePlayerView stub shows "Loading: c" or "Playing/Paused: c" with the title first,
    // so the text ends with the cued id.
    assertTrue(((TextView) shown()).getText().toString().endsWith(": c"));

    controls.findViewById(R.id.repeat_btn).performClick();
    fragment.playNext();
    // With repeat on, next stays on the current index.
    assertEquals(2, fragment.currentIndex);

    controls.findViewById(R.id.shuffle_btn).performClick();
    Set<Integer> seen = new HashSet<>();
    for (int i = 0; i < 40; i++) {
      fragment.playNext();
      seen.add(fragment.currentIndex);
    }
    // Pressing shuffle after repeat is expected to reach all three indexes within 40 calls;
    // missing one by chance in that many calls is very unlikely.
    assertEquals(3, seen.size());
  }
}

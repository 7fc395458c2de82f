/*
 * Robolectric tests of karaoke recording, the MV maker and the YouTube list, run against a
 * SplashActivity started by AppHost with RECORD_AUDIO granted and a fake microphone installed. The
 * helpers tap or tick rows in the explorer lists and pick files through the picker, which is
 * reached by the same "FileSearchFragment" tag. Recording, downloading and encoding run in real
 * time and write real files, so the tests poll with Media.await and then advance the looper. The
 * files are made with ffmpeg and checked with ffprobe, and tearDown clears the audio source and
 * deletes the Mv folder.
 */
package com.daldavel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.fragment.ExploreFragment;
import com.galmenix.files.fragment.FileGroup;
import com.galmenix.files.main.ProcessManager;
import com.galmenix.files.main.Media;
import com.galmenix.files.view.CreateMVView;
import com.galmenix.files.view.ExploreListView;
import com.photo.slide.show.mask.R;
import com.solsavia.apk.explorer.default_.AppPaths;
import com.solsavia.apk.explorer.default_.KaraokeControlView;
import com.solsavia.apk.explorer.default_.ProcessControlView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** Issue 11, items 3-5: karaoke recording, the MV maker and the YouTube list, from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeMvJobsTest {

  private SplashActivity app;
  private ExploreFragment explore;

  @Before
  public void setUp() throws Exception {
    // Granted before AppHost.start, so that recording is allowed from the very first tap.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    // The microphone: silence, in real time.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        try { Thread.sleep(5); } catch (InterruptedException e) { }
        // Returns at most 441 bytes every 5 ms, about 88,200 bytes a second, which matches 16-bit
        // mono audio at 44,100 Hz.
        return Math.min(size, 441);
      }
    });
    app = AppHost.start();
    explore = (ExploreFragment) app.getFragmentManager().findFragmentByTag("FileSearchFragment");
  }

  @After
  public void tearDown() {
    ShadowAudioRecord.clearSource();
    // Removes the Mv folder that mvFolder creates, so that each test starts without it.
    new ProcessManager(-1, app).deleteFile(AppPaths.exploreDir + "Mv");
  }

  /** What the explore dialog shows in an area (view_top, view_mid, view_bottom). */
  private View area(int id) {
    return ((ViewGroup) explore.getView().findViewById(id)).getChildAt(0);
  }

  private void menu(int item) {
    explore.main_btn.performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    ShadowLooper.idleMainLooper();
  }

  /** Taps the row called name in an explorer list, or ticks it. */
  private static void tap(View list, String name, boolean tick) {
    ExpandableListView rows = list.findViewById(R.id.list_explore);
    ExpandableListAdapter adapter = rows.getExpandableListAdapter();
    // Only group 0 is searched; a name that is not there fails the test instead of being skipped.
    for (int i = 0; i < adapter.getChildrenCount(0); i++) {
      if (((FileHolder) adapter.getChild(0, i)).name.equals(name)) {
        if (tick) {
          adapter.getChildView(0, i, false, null, rows).findViewById(R.id.selection_files).performClick();
        } else {
          // Position i + 1 skips the group header at flat position 0.
          rows.performItemClick(null, i + 1, i);
        }
        ShadowLooper.idleMainLooper();
        return;
      }
    }
    fail("no row " + name);
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  private static int image(ImageButton button) {
    // The resource id of the button's current drawable, used to tell its on and off icons apart.
    return shadowOf(button.getDrawable()).getCreatedFromResId();
  }

  private static void sample(String name, File to) throws Exception {
    // Copies a sample from the Media folder under a new name, overwriting any earlier copy.
    Files.copy(new File(AppPaths.exploreDir, "Media/" + name).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** The song has ended in the preview: the MV maker shows [output video, voice, background]. */
  private void assertMvMakerHas(File video, String voiceName) {
    CreateMVView mv = (CreateMVView) area(R.id.view_bottom);
    assertTrue(area(R.id.view_mid) instanceof ProcessControlView);
    assertEquals(video.getAbsolutePath(), text(mv, R.id.music_path));
    assertEquals(AppPaths.voiceDir + voiceName, text(mv, R.id.voice_path));
    assertEquals(video.getAbsolutePath(), text(mv, R.id.bg_path));
    // A voice file longer than its 44-byte header holds some recorded audio.
    assertTrue(new File(AppPaths.voiceDir, voiceName).length() > 44);
  }

  @Test
  public void karaokeMp4RecordedToItsEndIsCopiedAndOpensTheMvMaker() throws Exception {
    tap(area(R.id.view_bottom), "Media", false);
    // A plain video brings up no karaoke panel; only karaoke_song_one.mp4 does.
    tap(area(R.id.view_bottom), "dance_party_video.mp4", false);
    assertFalse(area(R.id.view_mid) instanceof KaraokeControlView);
    tap(area(R.id.view_bottom), "karaoke_song_one.mp4", false);
    KaraokeControlView panel = (KaraokeControlView) area(R.id.view_mid);
    // The mic button toggles between its on and off icons.
    panel.micButton.performClick();
    assertEquals(R.drawable.mic_icon_turn_on, image(panel.micButton));
    panel.micButton.performClick();
    assertEquals(R.drawable.mic_icon, image(panel.micButton));

    // Recording copies the song into outputDir; the test waits until the copy reaches the source's
    // size, then lets 4 s of looper time pass for the song's end.
    panel.recordButton.performClick();
    assertEquals(R.drawable.record_icon_pressed, image(panel.recordButton));
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    File copy = new File(AppPaths.outputDir, "karaoke_song_one.mp4");
    long size = new File(AppPaths.exploreDir, "Media/karaoke_song_one.mp4").length();
    Media.await(() -> copy.length() == size, 10_000);
    ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

    assertEquals(R.drawable.record_icon_nomar, image(panel.recordButton));
    assertMvMakerHas(copy, "karaoke_song_one.wav");
    // The voice picker opens in MyVoice, where the recording is.
    area(R.id.view_bottom).findViewById(R.id.choose_voice_btn).performClick();
    ShadowLooper.idleMainLooper();
    // The voice picker reuses the "FileSearchFragment" tag, so it is looked up anew.
    View picker = app.getFragmentManager().findFragmentByTag("FileSearchFragment").getView();
    // Ticked rather than tapped, since a tap would open or play the file.
    tap(((ViewGroup) picker.findViewById(R.id.view_bottom)).getChildAt(0), "karaoke_song_one.wav", true);
  }

  /** The start menu's voice search, answered with words. */
  private ListView voiceSearch(String words) {
    menu(R.id.add_2);
    menu(R.id.add_4);
    Intent asked = shadowOf(app).getNextStartedActivityForResult().intent;
    shadowOf(app).receiveResult(asked, Activity.RESULT_OK, new Intent()
        .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(words))));
    return (ListView) area(R.id.view_bottom);
  }

  @Test
  public void youtubeKaraokeRecordedToItsEndIsDownloadedAndOpensTheMvMaker() throws Exception {
    ListView list = voiceSearch("karaoke one");
    // The search results arrive over the network, so the test allows up to 20 s.
    Media.await(() -> list.getChildCount() == 1, 20_000);
    // The row gets the site's 160x120 thumbnail; the two-day gate from the first start
    // ("timeSetup") keeps its download button hidden.
    View row = list.getChildAt(0);
    ImageView thumbnail = row.findViewById(R.id.video_icon);
    // Waits until the bitmap decoded from the downloaded thumbnail is 160 pixels wide.
    Media.await(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 160, 20_000);
    assertEquals(View.GONE, row.findViewById(R.id.btn_download).getVisibility());
    list.performItemClick(null, 0, 0);
    ShadowLooper.idleMainLooper();
    ((KaraokeControlView) area(R.id.view_mid)).recordButton.performClick();
    // The copy is named after the video's title, with spaces, and its size is checked against the
    // local sample karaoke_song_one.mp4.
    File video = new File(AppPaths.outputDir, "karaoke song one.mp4");
    long size = new File(AppPaths.exploreDir, "Media/karaoke_song_one.mp4").length();
    Media.await(() -> video.length() == size, 20_000);
    ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

    assertMvMakerHas(video, "karaoke song one.wav");
  }

  /** Makes the folder Mv under the explorer's root with a voice as the app records it (44-byte header). */
  private File mvFolder() throws Exception {
    File dir = new File(AppPaths.exploreDir, "Mv");
    dir.mkdirs();
    // -bitexact leaves ffmpeg's encoder tag out of the file, so the WAV header stays at 44 bytes.
    Media.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=300:duration=3", "-bitexact", dir + "/voice.wav");
    return dir;
  }

  /** The start menu's MV maker, given music, the voice and backgrounds from the folder Mv, then create. */
  private CreateMVView createMv(String music, String... backgrounds) {
    menu(R.id.add_3);
    CreateMVView mv = (CreateMVView) area(R.id.view_bottom);
    pick(mv, R.id.choose_music_btn, music);
    pick(mv, R.id.choose_voice_btn, "voice.wav");
    pick(mv, R.id.choose_bg_btn, backgrounds);
    mv.findViewById(R.id.create_mv_btn).performClick();
    // The status text changes at once, before the looper has run any posted work.
    assertEquals("Creating the MV...", text(mv, R.id.inf_text));
    ShadowLooper.idleMainLooper();
    return mv;
  }

  private void pick(CreateMVView mv, int button, String... names) {
    mv.findViewById(button).performClick();
    ShadowLooper.idleMainLooper();
    View picker = app.getFragmentManager().findFragmentByTag("FileSearchFragment").getView();
    View list = ((ViewGroup) picker.findViewById(R.id.view_bottom)).getChildAt(0);
    // Each picker opens at the root, so Mv is opened first, then each name is ticked, then Apply
    // is pressed.
    tap(list, "Mv", false);
    for (String name : names) {
      tap(list, name, true);
    }
    picker.findViewById(R.id.btnApply).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Waits for the run's end (the explorer back in the list area), collecting what setInf showed. */
  private List<String> awaitMv(CreateMVView mv) throws InterruptedException {
    List<String> shown = new ArrayList<>();
    // Records each distinct status text seen while polling; a message that comes and goes between
    // two polls is not caught. The run counts as done once the explorer is back in view_bottom,
    // with up to 60 s allowed.
    Media.await(() -> {
      if (!shown.contains(text(mv, R.id.inf_text))) shown.add(text(mv, R.id.inf_text));
      return area(R.id.view_bottom) instanceof ExploreListView;
    }, 60_000);
    return shown;
  }

  @Test
  public void mvMakerMakesTheMvFromAVideoOrImagesShowingProgressThenTheMvFolder() throws Exception {
    File dir = mvFolder();
    sample("karaoke_song_two.mp4", new File(dir, "Song.mp4"));
    sample("dance_party_video.mp4", new File(dir, "dance.mp4"));
    Media.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:size=160x120", "-frames:v", "1", dir + "/a.jpg");
    Media.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:size=160x120", "-frames:v", "1", dir + "/b.jpg");

    List<String> shown = awaitMv(createMv("Song.mp4", "dance.mp4"));
    // A video background goes through the videoMute step; at the end the status returns to its
    // starting prompt.
    assertTrue(shown.toString(), shown.contains("Step 3/4 videoMute"));
    assertEquals("Click on the following steps to create the MV", shown.get(shown.size() - 1));
    ExpandableListAdapter rows = ((ExpandableListView) area(R.id.view_bottom).findViewById(R.id.list_explore)).getExpandableListAdapter();
    // After the run the explorer opens at mvDir.
    assertEquals(new File(AppPaths.mvDir).getAbsolutePath(), ((FileGroup) rows.getGroup(0)).getDescription());
    List<String> names = new ArrayList<>();
    for (int i = 0; i < rows.getChildrenCount(0); i++) names.add(((FileHolder) rows.getChild(0, i)).name);
    assertTrue(names.toString(), names.contains("song_mv.mp4"));
    String probe = "ffprobe -v error -show_entries stream=codec_type,width,height -of csv=p=0 " + AppPaths.mvDir + "song_mv.mp4";
    // ffprobe prints one line per stream: the video keeps dance.mp4's 160x120 size, and there is
    // an audio stream.
    assertEquals("video,160,120\naudio", Media.run(probe.split(" ")));

    shown = awaitMv(createMv("Song.mp4", "a.jpg", "b.jpg"));
    assertTrue(shown.toString(), shown.contains("Step 3/4 allImageToVideo"));
    // Image backgrounds go through allImageToVideo and produce a 720x720 video, written to the
    // same song_mv.mp4.
    assertEquals("video,720,720\naudio", Media.run(probe.split(" ")));

    // Under a second of voice per image: each image is shown 30 s.
    Media.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=1.5", "-bitexact", dir + "/voice.wav");
    awaitMv(createMv("Song.mp4", "a.jpg", "b.jpg"));
  }

  @Test
  public void mvMakerCancelAndAFailingStepShowAnUnknownErrorAndLeaveCreateFree() throws Exception {
    File dir = mvFolder();
    sample("karaoke_song_two.mp4", new File(dir, "Cancel.mp4"));
    // testsrc produces video only, so silent.mp4 has no audio stream to use as music.
    Media.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2", dir + "/silent.mp4");

    CreateMVView mv = createMv("Cancel.mp4", "Cancel.mp4");
    ((ProcessControlView) area(R.id.view_mid)).cancelButton.performClick();
    Media.await(() -> text(mv, R.id.inf_text).equals("An unknown error occurred"), 30_000);
    assertFalse(new File(AppPaths.mvDir, "cancel_mv.mp4").exists());

    CreateMVView failing = createMv("silent.mp4", "Cancel.mp4");
    Media.await(() -> text(failing, R.id.inf_text).equals("An unknown error occurred"), 30_000);
    // After a failure the create button starts a new run, which fails again in the same way.
    failing.findViewById(R.id.create_mv_btn).performClick();
    assertEquals("Creating the MV...", text(failing, R.id.inf_text));
    Media.await(() -> text(failing, R.id.inf_text).equals("An unknown error occurred"), 30_000);
  }
}

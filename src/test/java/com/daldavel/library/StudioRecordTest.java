/*
 * Robolectric tests that run real recording, photo and karaoke jobs of the studio and check the
 * files they write with ffprobe and ffmpeg through Media.run. Background work runs on real threads
 * here, so until alternates between running one main-looper task and sleeping until a condition
 * holds or 20 s pass. A usual path is start, then addPlaying to set up a segment playing a chosen
 * file, record to answer the stop-time dialog, Apply, a wait for the Record button text to come
 * back, and a probe of the newest file in AppConfig.recordFolder. pick drives the file picker
 * dialog, which takes the "FileSearchFragment" tag also used by the setup and explore dialogs.
 */
package com.daldavel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.camera.show.editor.media.AddViewDialogFragment;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.fragment.ExploreFragment;
import com.galmenix.files.main.Media;
import com.photo.slide.show.mask.R;
import com.solsavia.apk.explorer.default_.AppConfig;
import com.solsavia.apk.explorer.default_.AppPaths;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The studio's record, photo and karaoke buttons, and the studio opened from menu item add_8. */
@RunWith(RobolectricTestRunner.class)
public class StudioRecordTest {

  /**
   * Set by start; each test calls it first.
   */
  private SplashActivity activity;
  private View studio;

  /** Starts the program; the studio is the one in groupViewContainer. */
  private void start() throws Exception {
    activity = AppHost.start();
    studio = activity.getFragmentManager().findFragmentById(R.id.groupViewContainer).getView();
  }

  private static void idle() {
    // Runs every task due now on the main looper without moving its clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper's tasks one by one, waiting for background work, until done. */
  private static void until(Callable<Boolean> done) throws Exception {
    // A 20 s wall-clock cap: on timeout the loop just ends and the assertions that follow report
    // what is missing.
    long end = System.currentTimeMillis() + 20000;
    while (!done.call() && System.currentTimeMillis() < end) {
      // When the looper is idle the remaining work is on other threads, so the loop sleeps 20 ms;
      // otherwise it runs a single task and checks the condition again.
      if (shadowOf(Looper.getMainLooper()).isIdle()) {
        Thread.sleep(20);
      } else {
        shadowOf(Looper.getMainLooper()).runOneTask();
      }
    }
    // A final idle drains whatever the last task posted.
    idle();
  }

  private static void menu(View button, int item) {
    button.performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    idle();
  }

  private static int find(ExpandableListView list, String name) {
    int child = 0;
    // The picker's files are the children of group 0; the index of the first child whose
    // FileHolder name matches is returned.
    while (!((FileHolder) list.getExpandableListAdapter().getChild(0, child)).name.equals(name)) {
      child++;
    }
    return child;
  }

  private static void open(ExpandableListView list, String name) {
    int child = find(list, name);
    // The flat position is child + 1 because the group header comes first: child 2 is at flat
    // position 3.
    list.performItemClick(null, child + 1, child);
  }

  /**
   * In the open picker: opens the folders, ticks the file named last and applies. Only pending
   * fragment work runs, not the main looper, so a job the pick starts is still running after it.
   */
  private void pick(String... path) {
    DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("FileSearchFragment");
    ExpandableListView list = picker.getView().findViewById(R.id.list_explore);
    for (int i = 0; i < path.length - 1; i++) {
      open(list, path[i]);
    }
    int file = find(list, path[path.length - 1]);
    // getChildView builds a row wired to the adapter, so its selection_files box can be ticked
    // without a laid-out list.
    list.getExpandableListAdapter().getChildView(0, file, false, null, new FrameLayout(activity))
        .findViewById(R.id.selection_files).performClick();
    picker.getView().findViewById(R.id.btnApply).performClick();
    // Only fragment work runs here; the main looper is not idled, so a job started by Apply keeps
    // running.
    activity.getFragmentManager().executePendingTransactions();
  }

  /**
   * Adds a segment from the studio's menu and, in its setup, adds the file at path with the addFile
   * item, plays the first of fileList and closes the setup.
   */
  private void addPlaying(int segment, int addFile, int fileList, String... path) {
    menu(studio.findViewById(R.id.main_btn), segment);
    AdapterView<?> strip = studio.findViewById(R.id.screen_list_view);
    // As in the other tests, the row is built through the adapter; position 0 assumes the new
    // segment is the first in the strip.
    strip.getAdapter().getView(0, null, strip).findViewById(R.id.setup_icon).performClick();
    idle();
    View setup = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("FileSearchFragment")).getView();
    menu(setup.findViewById(R.id.menu_btn), addFile);
    pick(path);
    ((AdapterView<?>) setup.findViewById(fileList)).performItemClick(null, 0, 0);
    setup.findViewById(R.id.cancel_btn).performClick();
    idle();
  }

  private static void press(View button) {
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    idle();
    // No idle after the release: the caller idles or reads the result itself.
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
  }

  private static String probe(File file, String entries) throws Exception {
    // With csv=p=0 ffprobe prints bare values one per line, so the stream types of a file with
    // both come back as "video\naudio".
    return Media.run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath());
  }

  /** Clicks Record and answers the stop-time dialog: auto copy music as given, 1 s more, 2 s less. */
  private DialogFragment record(boolean autoCopy) {
    studio.findViewById(R.id.btnRecord).performClick();
    idle();
    DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("showTimeStopFragment");
    View view = dialog.getView();
    assertEquals("Set the recording stop time", ((TextView) view.findViewById(R.id.title)).getText().toString());
    if (autoCopy) {
      // Auto copy starts off; one click turns it on.
      view.findViewById(R.id.set_auto_add_music).performClick();
    }
    assertEquals("Auto copy music: " + (autoCopy ? "ON" : "OFF"), ((TextView) view.findViewById(R.id.inf_auto_add_music)).getText().toString());
    // One step up and two down leave the stop time one second shorter: with a 4 s video, 4 + 1 - 2
    // = 3 s.
    press(view.findViewById(R.id.inc_adjust_duration));
    press(view.findViewById(R.id.dec_adjust_duration));
    press(view.findViewById(R.id.dec_adjust_duration));
    return dialog;
  }

  private File newest(String folder) {
    // The newest file is chosen by last-modified time, starting from the first in the listing.
    File[] files = new File(folder).listFiles();
    File last = files[0];
    for (File file : files) {
      last = file.lastModified() > last.lastModified() ? file : last;
    }
    return last;
  }

  @Test
  public void recordStopsAtTheStopTimeAndGetsTheMusicOfTheMediaSegmentsVideo() throws Exception {
    start();
    // A media segment playing a 4 s video: the stop time starts at its length.
    addPlaying(R.id.add_mediatranferview, R.id.add_file_video, R.id.video_file_view, "Media", "dance_party_video.mp4");

    DialogFragment dialog = record(true);
    assertEquals("Recorder stoped: 00:03 = 3 s", ((TextView) dialog.getView().findViewById(R.id.dur_text)).getText().toString());
    dialog.getView().findViewById(R.id.btnApply).performClick();
    idle();
    Button button = studio.findViewById(R.id.btnRecord);
    assertFalse(dialog.isAdded());
    // While running, the button counts elapsed time in green from "00:00"; it turns back to
    // "Record" in white when stopped.
    assertEquals("00:00", button.getText().toString());
    assertEquals(Color.GREEN, button.getCurrentTextColor());

    until(() -> button.getText().toString().equals("Record"));
    assertEquals(Color.WHITE, button.getCurrentTextColor());
    File recording = newest(AppConfig.recordFolder);
    // The recording must last the 3 s stop time to within 0.2 s.
    assertEquals(3.0, Double.parseDouble(probe(recording, "format=duration")), 0.2);
    until(() -> ShadowToast.showedToast("All finish"));
    // With auto copy on, a job after the recording writes "[karaoke]-" plus the recording's name
    // into the output folder and toasts "All finish".
    File output = new File(AppConfig.outputFolder, "[karaoke]-" + recording.getName());
    // The recording's picture and the video's 880 Hz tone, as long as the recording.
    assertEquals("video\naudio", probe(output, "stream=codec_type"));
    assertEquals(3.0, Double.parseDouble(probe(output, "format=duration")), 0.2);
    assertTrue(Media.run("ffmpeg", "-i", output.getPath(), "-af", "astats", "-f", "null", "-").contains("Zero crossings rate: 0.03"));
  }

  @Test
  public void recordingOfAnImageSegmentShowsItsImage() throws Exception {
    start();
    File png = new File(AppPaths.localDir, "green.png");
    // ffmpeg's lavfi source writes one 64x36 frame of a flat colour as the image file.
    Media.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=0x20C040:size=64x36", "-frames:v", "1", png.getPath());
    addPlaying(R.id.add_bitmaptranferview, R.id.add_file, R.id.list_image_view, png.getName());

    // No stop time is left from the video case; the recording runs until the button is clicked
    // again after 3 s.
    record(false).getView().findViewById(R.id.btnApply).performClick();
    idle();
    Thread.sleep(3000);
    Button button = studio.findViewById(R.id.btnRecord);
    button.performClick();
    until(() -> button.getText().toString().equals("Record"));
    File recording = newest(AppConfig.recordFolder);
    assertEquals(3.0, Double.parseDouble(probe(recording, "format=duration")), 0.3);
    // The centre pixel of every frame, so that one black frame fails.
    File centres = new File(recording.getParent(), "centres.rgb");
    // crop=2:2 takes the centre 2x2 block and scales it to one pixel, so rgb24 raw video gives 3
    // bytes per frame.
    Media.run("ffmpeg", "-v", "error", "-y", "-i", recording.getPath(), "-vf", "crop=2:2,scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", centres.getPath());
    byte[] rgb = Files.readAllBytes(centres.toPath());
    centres.delete();
    // At least 40 frames must have been written.
    assertTrue(rgb.length >= 3 * 40);
    for (int i = 0; i < rgb.length; i += 3) {
      String at = "frame " + i / 3;
      // Each channel must lie within 12 of the image colour's components.
      assertEquals(at, 0x20, rgb[i] & 0xFF, 12);
      assertEquals(at, 0xC0, rgb[i + 1] & 0xFF, 12);
      assertEquals(at, 0x40, rgb[i + 2] & 0xFF, 12);
    }
  }

  @Test
  public void secondPressStopsTheRecordingAndKaraokeButtonGivesItAVideosSound() throws Exception {
    start();
    // A stop time set in a cancelled dialog is not kept: the next one shows 0 s and records until stopped.
    View first = record(false).getView();
    // After record's own presses, one more step up before Cancel; the second dialog still shows 0
    // s.
    press(first.findViewById(R.id.inc_adjust_duration));
    first.findViewById(R.id.btnCancel).performClick();
    idle();
    studio.findViewById(R.id.btnRecord).performClick();
    idle();
    View second = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("showTimeStopFragment")).getView();
    assertEquals("Recorder stoped: 00:00 = 0 s", ((TextView) second.findViewById(R.id.dur_text)).getText().toString());
    View apply = second.findViewById(R.id.btnApply);
    // The time from Apply to the second click is the length the recording must have, to within
    // 0.25 s.
    long began = System.nanoTime();
    apply.performClick();
    idle();
    Thread.sleep(1500);
    Button button = studio.findViewById(R.id.btnRecord);
    button.performClick();
    double recorded = (System.nanoTime() - began) / 1e9;
    until(() -> button.getText().toString().equals("Record"));
    File recording = newest(AppConfig.recordFolder);
    assertEquals(recorded, Double.parseDouble(probe(recording, "format=duration")), 0.25);

    studio.findViewById(R.id.create_video_kar_btn).performClick();
    assertEquals("Choose a video without music", ShadowToast.getTextOfLatestToast());
    idle();
    // The pickers open in MyRecord and in DCIM.
    pick(recording.getName());
    assertEquals("Select a video to copy music", ShadowToast.getTextOfLatestToast());
    // The first pick chooses the recording to be given sound; ".." then goes up a folder to reach
    // Media for the music source.
    pick("..", "Media", "karaoke_song_two.mp4");
    assertEquals("Processing add music", ShadowToast.getTextOfLatestToast());
    // A second job while this one runs.
    studio.findViewById(R.id.create_video_kar_btn).performClick();
    activity.getFragmentManager().executePendingTransactions();
    pick(recording.getName());
    pick("..", "Media", "karaoke_song_one.mp4");
    assertEquals("Cannot process at this time", ShadowToast.getTextOfLatestToast());

    TextView status = studio.findViewById(R.id.inf_status);
    StringBuilder shown = new StringBuilder();
    // The status text is appended on every check, so the "Step 1/1 videoAddAudio" shown during the
    // job is caught even though the label is empty once it ends.
    until(() -> shown.append(status.getText()).length() > 0 && ShadowToast.showedToast("All finish"));
    assertTrue(shown.toString(), shown.toString().startsWith("Step 1/1 videoAddAudio"));
    assertEquals("", status.getText().toString());
    File output = new File(AppConfig.outputFolder, "[karaoke]-" + recording.getName());
    assertEquals("video\naudio", probe(output, "stream=codec_type"));
  }

  @Test
  public void takePhotoSavesTheDrawnFrameAndToastsItsPath() throws Exception {
    start();
    studio.findViewById(R.id.take_photo_btn).performClick();
    // The photo job toasts the saved file's path, which is read back from the toast.
    until(() -> ShadowToast.getLatestToast() != null);
    File photo = new File(ShadowToast.getTextOfLatestToast());
    assertEquals(new File(AppConfig.imageFolder), photo.getParentFile());
    byte[] jpeg = Files.readAllBytes(photo.toPath());
    Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    // Integer division: a width of 1280 must give a height of 720.
    assertEquals(frame.getWidth() * 9 / 16, frame.getHeight());
  }

  @Test
  public void menuItemAdd8OpensTheStudioFullScreenAndPausesThePreview() throws Exception {
    start();
    ExploreFragment explore = (ExploreFragment) activity.getFragmentManager().findFragmentByTag("FileSearchFragment");
    ExpandableListView files = explore.getView().findViewById(R.id.list_explore);
    open(files, "Media");
    idle();
    // About one tap in nine shows an ad instead of playing: tap again, as the toast says.
    do {
      // Toasts are reset before each tap so that the check sees only that tap's toast.
      ShadowToast.reset();
      open(files, "dance_party_video.mp4");
      idle();
    } while (ShadowToast.showedToast("Please select again"));

    menu(explore.main_btn, R.id.add_8);
    AddViewDialogFragment dialog = (AddViewDialogFragment) activity.getFragmentManager().findFragmentByTag("FileSearchFragment");
    assertTrue(dialog.getDialog().isShowing());
    // The studio dialog's window must carry the FLAG_FULLSCREEN bit.
    assertTrue((dialog.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    assertNotNull(dialog.getView().findViewById(R.id.btnRecord));
    // The "pause" toast shows the preview was paused when the studio opened.
    assertTrue(ShadowToast.showedToast("pause"));

    // Back closes the studio dialog and leaves the explore dialog showing.
    dialog.getDialog().onBackPressed();
    idle();
    assertFalse(dialog.isAdded());
    assertTrue(explore.getDialog().isShowing());
  }
}

/*
 * Drives the studio screen of the launched activity through its four segment kinds (media player,
 * camera, image list and slide show) under Robolectric, by clicking real views and popup menu
 * items and then checking player state, button icons, text colours and pixels of the segment's
 * source bitmap. Each test starts the activity with AppHost.start(), adds one segment with add(),
 * which stores its preview view in editor, and feeds it files through pick(). Private state is
 * read by reflection, and pixel reads take AppConstants.LOCK because drawing threads also work on
 * that bitmap. Time is simulated on the main looper, so waits idle it for fixed spans; real sleeps
 * are used only where a background thread must run. The @After method turns the segment off so its
 * drawing threads end before the next test.
 */
package com.daldavel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import com.camera.show.editor.media.AddViewDialogFragment;
import com.camera.show.editor.media.EffectPreviewView;
import com.camera.show.editor.media.MediaItem;
import com.camera.show.editor.media.MediaTransferPanel;
import com.camera.show.editor.media.MotionItem;
import com.camera.show.editor.media.NamedId;
import com.camera.show.editor.media.RecorderProcessDialog;
import com.camera.show.editor.media.ScreenAdapter;
import com.galmenix.files.common.FileHolder;
import com.galmenix.files.fragment.FileSearchFragment;
import com.galmenix.files.main.Media;
import com.photo.slide.show.mask.R;
import com.solsavia.apk.explorer.default_.AppConstants;
import com.solsavia.apk.explorer.default_.AppPaths;
import com.solsavia.apk.explorer.default_.EffectOptions;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Items 4-7 of issue 10: the studio's media, camera, image and slides segments, from SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class StudioSegmentsTest {
  /**
   * Set at the start of every test; strip(), fragment() and add() read its fragment manager, so
   * they must not run before it is assigned.
   */
  private SplashActivity activity;
  /**
   * Set by add() from the first strip item; while it is null, removeSegment() does nothing.
   */
  private EffectPreviewView editor;
  /**
   * Files copied or generated here are the ones the picker lists, and pick() matches them by bare
   * file name.
   */
  private final File local = new File(AppPaths.localDir);

  /**
   * Runs the main looper tasks that are already due, without moving the clock forward.
   */
  private static void idle() {
    ShadowLooper.idleMainLooper();
  }

  /** Animations run only as the clock moves (the choreographer is paused), a frame each 100 ms. */
  private static void frames(int ms) {
    // With the choreographer paused, frame callbacks fire only as idleFor advances the clock, so
    // the step count sets how many frames are drawn. For example, frames(1500) runs 15 steps; any
    // value that is not a multiple of 100 is rounded up, so frames(150) advances 200 ms.
    ShadowChoreographer.setPaused(true);
    for (int t = 0; t < ms; t += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /**
   * getDeclaredField finds only fields declared on exactly this class, not inherited ones, so the
   * caller must pass the class that declares the field.
   */
  private static Object field(Object of, Class<?> type, String name) throws Exception {
    Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(of);
  }

  /**
   * Returns the resource id the button's drawable was created from; the view must be an ImageView
   * or the cast fails.
   */
  private static int icon(View button) {
    return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
  }

  /**
   * The click opens a PopupMenu, and the chosen item is passed straight to its listener instead of
   * clicking a menu row; idle() then runs whatever the handler posted.
   */
  private static void popup(View button, int item) {
    button.performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    idle();
  }

  /**
   * Scans every fragment and keeps the last match rather than stopping at the first, so a
   * later-added fragment of the type wins; the result is null when none is present.
   */
  private <T> T fragment(Class<T> type) {
    T found = null;
    for (Fragment f : activity.getFragmentManager().getFragments()) {
      found = type.isInstance(f) ? type.cast(f) : found;
    }
    return found;
  }

  /**
   * The segment strip is the Gallery inside the studio fragment hosted in groupViewContainer.
   */
  private ScreenAdapter strip() {
    AddViewDialogFragment studio = (AddViewDialogFragment) activity.getFragmentManager().findFragmentById(R.id.groupViewContainer);
    return (ScreenAdapter) ((Gallery) studio.getView().findViewById(R.id.screen_list_view)).getAdapter();
  }

  /** Adds a segment from the studio's add menu, gives it its surface and opens its control view. */
  private View add(int item) {
    AddViewDialogFragment studio = (AddViewDialogFragment) activity.getFragmentManager().findFragmentById(R.id.groupViewContainer);
    popup(studio.getView().findViewById(R.id.main_btn), item);
    // Reads the segment at position 0, so each test adds exactly one segment.
    editor = strip().items.get(0).editor;
    // Builds a fresh row view for item 0, because getView with a null convertView binds its click
    // handlers; clicking setup_icon opens the segment's control dialog.
    strip().getView(0, null, new FrameLayout(activity)).findViewById(R.id.setup_icon).performClick();
    idle();
    // The same container id is looked up inside the dialog's view, not the studio's, giving the
    // segment's own controls.
    return fragment(RecorderProcessDialog.class).getView().findViewById(R.id.groupViewContainer);
  }

  /** Selects the named file in the picker the segment opened and applies it. */
  private void pick(View controls, int item, String name) {
    // The menu item opens a FileSearchFragment, which fragment() then finds.
    popup(controls.findViewById(R.id.menu_btn), item);
    FileSearchFragment picker = fragment(FileSearchFragment.class);
    ExpandableListAdapter list = ((ExpandableListView) picker.getView().findViewById(R.id.list_explore)).getExpandableListAdapter();
    // Only group 0 of the picker list is searched; every child whose name matches is selected, and
    // when none matches, apply still runs with nothing selected.
    for (int i = 0; i < list.getChildrenCount(0); i++) {
      if (((FileHolder) list.getChild(0, i)).name.equals(name)) {
        list.getChildView(0, i, false, null, new FrameLayout(activity)).findViewById(R.id.selection_files).performClick();
      }
    }
    picker.getView().findViewById(R.id.btnApply).performClick();
    idle();
    // Apply must close the picker, or the next pick would find the old fragment.
    assertFalse(picker.isAdded());
  }

  private int source(int x, int y) throws Exception {
    // The read is made under AppConstants.LOCK, so it cannot overlap code that draws into
    // sourceBitmap while holding the same lock.
    synchronized (AppConstants.LOCK) {
      return ((Bitmap) field(editor, EffectPreviewView.class, "sourceBitmap")).getPixel(x, y);
    }
  }

  private boolean waveDrawn() {
    synchronized (AppConstants.LOCK) {
      // Polled through Media.await in the media test, under the same lock as source().
      return Media.showsGreen(ReflectionHelpers.getField(editor, "sourceBitmap"));
    }
  }

  /** The segment leaves the stage and its surface goes, which stops the image and slides drawing threads. */
  @After
  public void removeSegment() {
    if (editor != null) {
      // A fresh row for item 0 carries the turn-off handler, just as the setup handler is reached
      // in add().
      strip().getView(0, null, new FrameLayout(activity)).findViewById(R.id.turnoff_icon).performClick();
    }
  }

  @Test
  public void mediaSegmentPlaysThePickedVideoAndAudioFiles() throws Exception {
    activity = AppHost.start();
    File video = new File(local, "clip.mp4");
    // REPLACE_EXISTING lets a rerun overwrite the copy left by a previous run.
    Files.copy(new File("target/video-samples/dance_party_video.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
    AppHost.tellMediaPlayer(video);
    File song = new File(local, "tone.mp3");
    // ffmpeg's lavfi sine source makes a 3 s tone, which the repeat check below relies on.
    Media.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=3", song.getPath());
    AppHost.tellMediaPlayer(song);
    // Android's Visualizer needs RECORD_AUDIO, and the waveform check later reads from it, so the
    // grant comes before the segment is added.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    View controls = add(R.id.add_mediatranferview);
    MediaTransferPanel panel = (MediaTransferPanel) editor;
    pick(controls, R.id.add_file_video, "clip.mp4");
    // Both files go through the same video menu item, so the list should then hold two entries.
    pick(controls, R.id.add_file_video, "tone.mp3");
    Gallery files = controls.findViewById(R.id.video_file_view);
    assertEquals(2, files.getCount());

    files.performItemClick(null, 0, 0);
    // After 1.5 s of simulated play the bar should sit near 250. Since 750 stands for 3/4 (3 s of
    // the 4 s clip), 250 is a quarter, about 1 s, matching the 00:01 label within the tolerance of
    // 10.
    ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    assertEquals(video.getPath(), panel.getCurrentPathVideo());
    assertTrue(panel.getMediaPlayer().isPlaying());
    assertEquals(R.drawable.media_stop_icon, icon(controls.findViewById(R.id.play_btn)));
    assertEquals("00:01 00:04", ((TextView) controls.findViewById(R.id.has_played)).getText() + " "
        + ((TextView) controls.findViewById(R.id.duration)).getText());
    SeekBar bar = controls.findViewById(R.id.seekbar);
    assertEquals(250, bar.getProgress(), 10);
    controls.findViewById(R.id.play_btn).performClick();
    assertFalse(panel.getMediaPlayer().isPlaying());
    assertEquals(R.drawable.media_play_icon, icon(controls.findViewById(R.id.play_btn)));
    controls.findViewById(R.id.play_btn).performClick();
    assertTrue(panel.getMediaPlayer().isPlaying());

    // Dragging the seek bar to 3/4 seeks to 3 s of the 4 s video.
    SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
    seek.onStartTrackingTouch(bar);
    seek.onProgressChanged(bar, 750, true);
    seek.onStopTrackingTouch(bar);
    idle();
    // The position may differ from 3000 ms by up to 50 ms.
    assertEquals(3000, panel.getMediaPlayer().getCurrentPosition(), 50);
    // A later tap that leaves the thumb where it is does not seek.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    int at = panel.getMediaPlayer().getCurrentPosition();
    seek.onStartTrackingTouch(bar);
    seek.onStopTrackingTouch(bar);
    idle();
    // About 500 ms after the 3000 ms seek, at is near 3500. If releasing the unmoved thumb seeked
    // again to its 750 mark, the position would drop back to about 3000, below at.
    assertTrue(panel.getMediaPlayer().getCurrentPosition() >= at);

    // The current file is shown in green in the list, and follows next and previous.
    controls.findViewById(R.id.next_btn).performClick();
    idle();
    assertEquals(song.getPath(), panel.getCurrentPathVideo());
    assertTrue(panel.getMediaPlayer().isPlaying());
    // The playing mp3 draws its waveform, in green, from the Visualizer's captures.
    Media.await(() -> waveDrawn(), 3000);
    // Entries that are not current are drawn in LTGRAY.
    assertEquals(Color.LTGRAY, ((TextView) files.getChildAt(0).findViewById(R.id.title1)).getCurrentTextColor());
    assertEquals(Color.GREEN, ((TextView) files.getChildAt(1).findViewById(R.id.title1)).getCurrentTextColor());
    controls.findViewById(R.id.previous_btn).performClick();
    idle();
    assertEquals(video.getPath(), panel.getCurrentPathVideo());
    assertEquals(Color.GREEN, ((TextView) files.getChildAt(0).findViewById(R.id.title1)).getCurrentTextColor());

    // A finished file goes on to the next one; with repeat on, the same one plays again.
    ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
    assertEquals(song.getPath(), panel.getCurrentPathVideo());
    controls.findViewById(R.id.repeat_btn).performClick();
    assertEquals(R.drawable.media_repeat_icon_on, icon(controls.findViewById(R.id.repeat_btn)));
    // 3.5 s outlasts the 3 s tone, so without repeat it would have advanced; with repeat on, the
    // same file must be current and playing.
    ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
    assertEquals(song.getPath(), panel.getCurrentPathVideo());
    assertTrue(panel.getMediaPlayer().isPlaying());

    popup(controls.findViewById(R.id.menu_btn), R.id.set_mute);
    assertEquals(0f, shadowOf(panel.getMediaPlayer()).getLeftVolume(), 0f);

    controls.findViewById(R.id.shuffle_btn).performClick();
    assertEquals(R.drawable.media_shuffle_icon_on, icon(controls.findViewById(R.id.shuffle_btn)));
    Set<String> played = new HashSet<>();
    // With shuffle on, 30 presses of next must reach both files; with two files the set can hold
    // no more than 2.
    for (int i = 0; i < 30; i++) {
      controls.findViewById(R.id.next_btn).performClick();
      played.add(panel.getCurrentPathVideo());
    }
    assertEquals(2, played.size());
    // Mute holds for the files that play after it.
    assertEquals(0f, shadowOf(panel.getMediaPlayer()).getLeftVolume(), 0f);

    // Cleared while the second file is current, then one file added: repeat plays that one.
    controls.findViewById(R.id.shuffle_btn).performClick();
    files.performItemClick(null, 1, 1);
    popup(controls.findViewById(R.id.menu_btn), R.id.clear_file_video);
    assertEquals(0, files.getCount());
    pick(controls, R.id.add_file_video, "tone.mp3");
    // With one file in the list and repeat still on, next must stay on that file.
    controls.findViewById(R.id.next_btn).performClick();
    assertEquals(song.getPath(), panel.getCurrentPathVideo());
    // The delete button sits on the row view the Gallery already shows.
    files.getChildAt(0).findViewById(R.id.delete_item_btn).performClick();
    idle();
    assertEquals(0, files.getCount());
  }

  @Test
  public void cameraSegmentOpensTheBackCameraSwitchesFacesAndAddsAMotion() throws Exception {
    activity = AppHost.start();
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    View controls = add(R.id.add_cameratranferview);
    // The camera field is declared on the concrete segment class, so the runtime class is passed
    // to field().
    Camera backCamera = (Camera) field(editor, editor.getClass(), "camera");
    // Camera id 0 is the back camera that the segment opens first.
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    assertTrue(shadowOf(backCamera).isPreviewing());
    // The camera's frames reach the segment.
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    // (160, 90) is the centre of the 320 by 180 source bitmap; after 200 ms the preview frames
    // must have filled it.
    assertEquals(Color.GRAY, source(160, 90));

    // Switching faces must release the back camera and open id 1 with a running preview.
    popup(controls.findViewById(R.id.menu_btn), R.id.front_face);
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    assertTrue(shadowOf(backCamera).isReleased());
    Camera frontCamera = (Camera) field(editor, editor.getClass(), "camera");
    assertTrue(shadowOf(frontCamera).isPreviewing());
    popup(controls.findViewById(R.id.menu_btn), R.id.back_face);
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    assertTrue(shadowOf(frontCamera).isReleased());
    // Reopening the back camera must not have shown the camera-unavailable toast.
    assertFalse("Camera is not available".equals(ShadowToast.getTextOfLatestToast()));

    // The motion list group stays hidden until the first motion is added.
    assertEquals(View.GONE, controls.findViewById(R.id.group_list_image).getVisibility());
    popup(controls.findViewById(R.id.menu_btn), R.id.add_adjust_motion);
    assertEquals(1, ((Gallery) controls.findViewById(R.id.list_image_view)).getCount());
    assertEquals(View.VISIBLE, controls.findViewById(R.id.group_list_image).getVisibility());
  }

  @Test
  public void imageSegmentAddsImagesGifsBackgroundsAndATitleAndFitsOrStretches() throws Exception {
    activity = AppHost.start();
    // App assets are copied into the local folder so that the picker lists them as ordinary files.
    for (String asset : new String[] {"bg/bg1.png", "bg/bg2.jpg", "gif-image/anim1.gif"}) {
      File from = new File("src/main/assets/" + asset);
      Files.copy(from.toPath(), new File(local, from.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    View controls = add(R.id.add_bitmaptranferview);
    for (String name : new String[] {"bg1.png", "bg2.jpg", "anim1.gif"}) {
      pick(controls, R.id.add_file, name);
    }
    // These three menu items add two asset GIFs, two asset images and one text title, giving 8
    // entries in all with the 3 picked files.
    popup(controls.findViewById(R.id.menu_btn), R.id.add_bg_image_motion);
    popup(controls.findViewById(R.id.menu_btn), R.id.add_bg_image);
    popup(controls.findViewById(R.id.menu_btn), R.id.add_title_image);
    Gallery list = controls.findViewById(R.id.list_image_view);
    StringBuilder items = new StringBuilder();
    for (int i = 0; i < list.getCount(); i++) {
      MotionItem item = (MotionItem) list.getAdapter().getItem(i);
      assertTrue(item.getThumbnail() != null);
      // Each entry appends its tag, its file's bare name and its title. The expected string
      // requires an empty title on file items and an empty file name on the text item.
      items.append(item.tag).append(' ').append(new File(item.fileName).getName()).append(item.title).append(", ");
    }
    assertEquals("f_image-f_file bg1.png, f_image-f_file bg2.jpg, f_movie-f_file anim1.gif, "
        + "f_movie-f_asset anim1.gif, f_movie-f_asset anim2.gif, f_image-f_asset bg1.png, f_image-f_asset bg2.jpg, "
        + "f_image-f_text Karaoke video editor, ", items.toString());

    // The title is edited in edit_inf: selecting it shows its text, a tap applies the new one.
    EditText edit = controls.findViewById(R.id.edit_inf);
    // Position 7 is the eighth entry, the text title.
    list.setSelection(7);
    idle();
    assertEquals(View.VISIBLE, edit.getVisibility());
    assertEquals("Karaoke video editor", edit.getText().toString());
    edit.setText("My title");
    // Tapping the selected title applies the edited text and confirms it with a toast.
    list.performItemClick(null, 7, 7);
    idle();
    assertEquals("My title", ((MotionItem) list.getAdapter().getItem(7)).title);
    assertEquals("\"My title\" have been apply", ShadowToast.getTextOfLatestToast());

    // The square image fits on white, or is stretched over the 16:9 view.
    int color = BitmapFactory.decodeFile(new File(local, "bg1.png").getPath()).getPixel(0, 0);
    list.performItemClick(null, 0, 0);
    idle();
    assertEquals(View.GONE, edit.getVisibility());
    assertEquals(Color.WHITE, source(5, 90));
    assertEquals(color, source(160, 90));
    // Stretching fills the whole width, so x=5 takes the image colour and the button shows the
    // small-screen icon; a second tap goes back to fitting.
    controls.findViewById(R.id.scale_btn).performClick();
    assertEquals(color, source(5, 90));
    assertEquals(R.drawable.media_small_screen_icon, icon(controls.findViewById(R.id.scale_btn)));
    controls.findViewById(R.id.scale_btn).performClick();
    assertEquals(Color.WHITE, source(5, 90));

    // The GIF background plays: its frames reach the view from the drawing thread (its colour band moves).
    list.performItemClick(null, 3, 3);
    Set<Integer> shown = new HashSet<>();
    // Each round advances 50 ms of simulated time and sleeps 20 ms of real time, giving the
    // drawing thread time to post a frame; it stops once 3 colours are seen, or after 300 rounds.
    for (int i = 0; i < 300 && shown.size() < 3; i++) {
      ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
      shown.add(source(160, 146));
    }
    // bg1's colour may linger from the previous selection, so it is dropped; at least 2 other
    // colours then prove the frames change.
    shown.remove(color);
    assertTrue(shown.toString(), shown.size() >= 2);

    // A GIF that cannot be read is listed without a thumbnail.
    Files.write(new File(local, "broken.gif").toPath(), "not a gif".getBytes());
    pick(controls, R.id.add_file, "broken.gif");
    assertEquals(9, list.getCount());

    popup(controls.findViewById(R.id.menu_btn), R.id.clear_list_image);
    assertEquals(0, list.getCount());
    assertEquals(View.GONE, controls.findViewById(R.id.group_list_image).getVisibility());
  }

  private void assertNeitherSlide() throws Exception {
    // Samples every 8 px: 40 columns by 23 rows gives 920 points. A count below 920 for each
    // colour means neither slide covers the whole frame, as during a transition.
    int red = 0;
    int blue = 0;
    for (int x = 0; x < 320; x += 8) {
      for (int y = 0; y < 180; y += 8) {
        int p = source(x, y);
        red += Color.alpha(p) == 255 && Color.red(p) > 200 && Color.blue(p) < 60 ? 1 : 0;
        blue += Color.alpha(p) == 255 && Color.blue(p) > 200 && Color.red(p) < 60 ? 1 : 0;
      }
    }
    assertTrue(red + " " + blue, red < 920 && blue < 920);
  }

  private boolean slideIs(String color) throws Exception {
    // Checks only the centre pixel; any value other than "red" is tested as blue.
    int p = source(160, 90);
    return color.equals("red") ? Color.red(p) > 200 && Color.blue(p) < 60 : Color.blue(p) > 200 && Color.red(p) < 60;
  }

  @Test
  public void slidesSegmentTransitionsEverySlideAndPlaysPausesRepeatsAndClears() throws Exception {
    activity = AppHost.start();
    for (String color : new String[] {"red.png", "blue.jpg"}) {
      // The colour name is the file name before the dot, producing a 32 by 18 single-frame red.png
      // and blue.jpg.
      Media.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=" + color.split("\\.")[0] + ":s=32x18", "-frames:v", "1", local + "/" + color);
    }
    View controls = add(R.id.add_image_slide_view);
    pick(controls, R.id.add_file, "red.png");
    pick(controls, R.id.add_file, "blue.jpg");
    // The border item adds two asset borders and the title item one text entry, giving 5 slides.
    popup(controls.findViewById(R.id.menu_btn), R.id.add_bg_border);
    popup(controls.findViewById(R.id.menu_btn), R.id.add_title_image);
    Gallery slides = controls.findViewById(R.id.list_image_slide_view);
    StringBuilder items = new StringBuilder();
    for (int i = 0; i < slides.getCount(); i++) {
      MediaItem item = (MediaItem) slides.getAdapter().getItem(i);
      items.append(item.label).append(' ').append(new File(item.path).getName()).append(item.title).append(", ");
    }
    assertEquals("f_image-f_file red.png, f_image-f_file blue.jpg, f_image-f_asset border1.png, "
        + "f_image-f_asset border2.png, f_image-f_text Karaoke video editor, ", items.toString());

    // Each of the 33 transitions chosen for the first slide is set on it and previewed into the next.
    MediaItem first = (MediaItem) slides.getAdapter().getItem(0);
    // The effect button on a freshly built row for slide 0 opens the fragment tagged
    // ChooserEffectFragment.
    slides.getAdapter().getView(0, null, slides).findViewById(R.id.image_effect).performClick();
    idle();
    Fragment chooser = activity.getFragmentManager().findFragmentByTag("ChooserEffectFragment");
    ExpandableListView effects = chooser.getView().findViewById(R.id.listViewFind);
    // Clicking flat position 0 expands group 0; its children then follow the group row, so child c
    // sits at flat position 1 + c.
    effects.performItemClick(null, 0, 0);
    assertTrue(effects.isGroupExpanded(0));
    Set<Integer> chosen = new HashSet<>();
    for (int c = 0; c < effects.getExpandableListAdapter().getChildrenCount(0); c++) {
      effects.performItemClick(null, 1 + c, c);
      int id = ((NamedId) effects.getExpandableListAdapter().getChild(0, c)).getId();
      assertEquals(id, first.transitionRes);
      chosen.add(id);
      // 1.5 s after choosing, the preview must be mid-transition, and the further 1.7 s lets it
      // finish before the next effect is chosen.
      frames(1500);
      assertNeitherSlide();
      frames(1700);
    }
    // Every one of the 33 choices must be distinct, and together they must cover all of
    // EffectOptions.TRANSITION_IDS.
    assertEquals(33, chosen.size());
    for (int id : EffectOptions.TRANSITION_IDS) {
      assertTrue(chosen.contains(id));
    }
    chooser.getView().findViewById(R.id.close_dialog).performClick();
    idle();

    // Main and effect durations of the first slide, in seconds on their bars.
    View durations = controls.findViewById(R.id.group_slide_duration);
    // dur_main points the shared duration bar at slide 0's main duration, where one bar step
    // equals one second: progress 1 gives 1000 ms and the label 00:01.
    slides.getAdapter().getView(0, null, slides).findViewById(R.id.dur_main).performClick();
    ((SeekBar) durations.findViewById(R.id.adjust_duration)).setProgress(1);
    assertEquals(1000, first.mainDuration);
    assertEquals("00:01", ((TextView) durations.findViewById(R.id.dur_text)).getText().toString());
    // dur_effect retargets the same bar, so progress 2 sets a 2000 ms effect duration.
    slides.getAdapter().getView(0, null, slides).findViewById(R.id.dur_effect).performClick();
    ((SeekBar) durations.findViewById(R.id.adjust_duration)).setProgress(2);
    assertEquals(2000, first.effectDuration);

    // Play holds the first slide 1 s, then its transition runs 2 s into the second.
    controls.findViewById(R.id.play_btn_slide).performClick();
    assertEquals(R.drawable.media_stop_icon, icon(controls.findViewById(R.id.play_btn_slide)));
    // Timeline: a 1 s hold on red, then a 2 s transition ending at 3 s. At 0.5 s red shows, at 2 s
    // neither slide fills the frame, and at 3.5 s blue shows.
    frames(500);
    assertTrue(slideIs("red"));
    frames(1500);
    assertNeitherSlide();
    frames(1500);
    assertTrue(slideIs("blue"));
    // Pause stays on the second slide.
    controls.findViewById(R.id.play_btn_slide).performClick();
    assertEquals(R.drawable.media_play_icon, icon(controls.findViewById(R.id.play_btn_slide)));
    // Twelve paused seconds must leave the second slide in place.
    frames(12000);
    assertTrue(slideIs("blue"));

    // Without repeat the show stops after the last slide, and play shows it again from the first.
    controls.findViewById(R.id.play_btn_slide).performClick();
    // 42 s is enough for the show to run past its last slide and stop, restoring the play icon.
    frames(42000);
    assertEquals(R.drawable.media_play_icon, icon(controls.findViewById(R.id.play_btn_slide)));
    controls.findViewById(R.id.play_btn_slide).performClick();
    frames(500);
    assertEquals(R.drawable.media_stop_icon, icon(controls.findViewById(R.id.play_btn_slide)));
    assertTrue(slideIs("red"));
    // With repeat the last slide goes on to the first again.
    slides.performItemClick(null, 4, 4);
    controls.findViewById(R.id.repeat_btn_slide).performClick();
    assertEquals(R.drawable.media_repeat_icon_on, icon(controls.findViewById(R.id.repeat_btn_slide)));
    controls.findViewById(R.id.play_btn_slide).performClick();
    frames(13500);
    assertEquals(R.drawable.media_stop_icon, icon(controls.findViewById(R.id.play_btn_slide)));
    assertTrue(slideIs("blue"));

    // An open duration editor keeps to its slide when a slide before it is deleted.
    MediaItem border2 = (MediaItem) slides.getAdapter().getItem(3);
    // The duration editor is opened on border2 at index 3; deleting index 2 shifts border2 to
    // index 2, yet the bar must still write to border2, giving 4000 ms.
    slides.getAdapter().getView(3, null, slides).findViewById(R.id.dur_main).performClick();
    slides.getAdapter().getView(2, null, slides).findViewById(R.id.delete_item_btn).performClick();
    ((SeekBar) durations.findViewById(R.id.adjust_duration)).setProgress(4);
    assertEquals(4000, border2.mainDuration);

    // Clearing must empty the list and hide the slide list group.
    popup(controls.findViewById(R.id.menu_btn), R.id.clear_file);
    assertEquals(0, slides.getCount());
    assertEquals(View.GONE, controls.findViewById(R.id.group_list_slide_image).getVisibility());
  }
}

/*
 * Robolectric tests of the studio: its add menu, the segment strip (a Gallery backed by
 * ScreenAdapter), the setup dialog of a segment, presets kept through PresetDatabase, the slider
 * controls with their ± buttons and the motion list. Each test calls start first; it fills the
 * fields that every helper reads: the studio view, the stage (the first child of view_top, which
 * holds one view per segment) and the strip. Helpers drain the main looper before reading views
 * because clicks post their work. ± buttons react to touch events, so press sends a down and an up
 * with a looper pass between. Most slider, button and label ids are built by name at run time and
 * resolved with getIdentifier.
 */
package com.daldavel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.camera.show.editor.media.PresetDatabase;
import com.camera.show.editor.media.RecorderProcessDialog;
import com.camera.show.editor.media.ScreenAdapter;
import com.camera.show.editor.media.ScreenItem;
import com.photo.slide.show.mask.R;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Issue 10, items 1-3: the studio's add menu, its segment strip and a segment's control view. */
@RunWith(RobolectricTestRunner.class)
public class StudioControlsTest {

  /**
   * These fields are null until start runs; every helper but the static ones depends on them.
   */
  private SplashActivity activity;
  private View studio;
  /**
   * The stage's children are in the same order as the strip's items, so tests compare them index
   * by index.
   */
  private ViewGroup stage;
  private Gallery strip;

  private void start() throws Exception {
    activity = AppHost.start();
    studio = activity.getFragmentManager().findFragmentById(R.id.groupViewContainer).getView();
    // The stage is not found by its own id but as the first child of view_top.
    stage = (ViewGroup) ((ViewGroup) studio.findViewById(R.id.view_top)).getChildAt(0);
    strip = (Gallery) studio.findViewById(R.id.screen_list_view);
  }

  /** Picks an item of the studio's add menu. */
  private void add(int item) {
    // Clicking main_btn creates the popup; ShadowPopupMenu keeps it, and its listener is called
    // with the item directly, bypassing the popup's views.
    studio.findViewById(R.id.main_btn).performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    // Idling finishes the transactions and posted adds the item started.
    ShadowLooper.idleMainLooper();
  }

  private ScreenAdapter segments() {
    return (ScreenAdapter) strip.getAdapter();
  }

  private View row(int position, int id) {
    // Gallery lays out rows only after a looper pass, and getChildAt counts from the first visible
    // row: with first visible position 1, position 2 is child 1.
    ShadowLooper.idleMainLooper();
    return strip.getChildAt(position - strip.getFirstVisiblePosition()).findViewById(id);
  }

  private RecorderProcessDialog setup(int position) {
    row(position, R.id.setup_icon).performClick();
    ShadowLooper.idleMainLooper();
    // The setup dialog takes the tag "FileSearchFragment", so it is looked up by that tag.
    return (RecorderProcessDialog) activity.getFragmentManager().findFragmentByTag("FileSearchFragment");
  }

  /** One step of a ± button: pressed and released as a finger does. */
  private static void press(View button) {
    // All times, coordinates and meta state are zero; the idle between down and up lets handlers
    // posted on down run before the release.
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    ShadowLooper.idleMainLooper();
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    ShadowLooper.idleMainLooper();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static SeekBar bar(View root, int id) {
    return (SeekBar) root.findViewById(id);
  }

  @Test
  public void addMenuPutsEachSegmentOnStageAndStrip() throws Exception {
    start();
    add(R.id.add_mediatranferview);
    // Without the CAMERA permission it is asked for and nothing is added.
    studio.findViewById(R.id.main_btn).performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.add_cameratranferview));
    // The camera item asks for CAMERA through a permission request, which the shadow records, and
    // the strip still holds only the media segment.
    assertEquals("android.permission.CAMERA", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    assertEquals(1, segments().getCount());
    // Once the permission is granted, the same item adds the camera segment.
    shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
    add(R.id.add_cameratranferview);
    add(R.id.add_bitmaptranferview);
    add(R.id.add_image_slide_view);

    String[] names = {"media", "camera", "image", "slides"};
    String[] classes = {"MediaTransferPanel", "CameraTransferView", "ImageTransferView", "ImageSlideTransferView"};
    assertEquals(4, segments().getCount());
    assertEquals(4, stage.getChildCount());
    for (int i = 0; i < 4; i++) {
      ScreenItem item = segments().getItemAt(i);
      // A title is the type name, CR LF and the item id; the stage view carries the same id, which
      // ties each strip row to its stage view.
      assertEquals(names[i] + "\r\n" + item.id, item.title);
      assertEquals(classes[i], stage.getChildAt(i).getClass().getSimpleName());
      assertEquals(item.id, stage.getChildAt(i).getId());
      if (i < 3) {
        // Row titles are read for the first three positions only; the fourth is covered by the
        // title and stage checks above.
        assertEquals(item.title, ((TextView) row(i, R.id.title1)).getText().toString());
      }
    }
  }

  @Test
  public void stripTogglesRecordingRemovesAndOpensSetup() throws Exception {
    start();
    add(R.id.add_mediatranferview);
    add(R.id.add_bitmaptranferview);
    ImageView icon = (ImageView) row(0, R.id.image_icon);
    // Drawables are compared by the resource they were made from; the "on" icon marks a segment
    // allowed to be recorded.
    assertEquals(R.drawable.icon_screen_media_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
    // Each click flips that flag and toasts; the row is fetched again afterwards through row,
    // which idles and reads the current child.
    icon.performClick();
    assertEquals("Not allow this screen recording", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.icon_screen_media, shadowOf(((ImageView) row(0, R.id.image_icon)).getDrawable()).getCreatedFromResId());
    row(0, R.id.image_icon).performClick();
    assertEquals("Allow this screen recording", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.icon_screen_media_on, shadowOf(((ImageView) row(0, R.id.image_icon)).getDrawable()).getCreatedFromResId());

    // Setup: the dialog shows the segment's control view; Cancel, close and Back dismiss it.
    int[] closers = {R.id.cancel_btn, R.id.close_dialog, 0};
    for (int closer : closers) {
      RecorderProcessDialog dialog = setup(1);
      assertTrue(dialog.getDialog().isShowing());
      // The title is "Setup image " followed by the segment's id.
      assertEquals("Setup image " + segments().getItemAt(1).id, ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
      ViewGroup group = (ViewGroup) dialog.getView().findViewById(R.id.groupViewContainer);
      assertNotNull(group.findViewById(R.id.spinner_type_file));
      // Progress is the scale times 100 and is applied live: 200 gives 2 on the stage view at
      // index 1.
      bar(group, R.id.scaleX).setProgress(200);
      assertEquals(2f, stage.getChildAt(1).getScaleX(), 0f);
      if (closer != 0) {
        dialog.getView().findViewById(closer).performClick();
      } else {
        dialog.getDialog().onBackPressed();
      }
      ShadowLooper.idleMainLooper();
      // isAdded false shows the fragment was removed, not just its window hidden.
      assertFalse(dialog.isAdded());
    }

    // The turn-off icon takes the segment off strip and stage.
    int id = segments().getItemAt(0).id;
    row(0, R.id.turnoff_icon).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1, segments().getCount());
    assertEquals(1, stage.getChildCount());
    assertNull(stage.findViewById(id));
    // With the media segment gone, the image segment has moved to position 0 and its row shows its
    // own title.
    assertEquals("image\r\n" + segments().getItemAt(0).id, ((TextView) row(0, R.id.title1)).getText().toString());
  }

  @Test
  public void presetsSaveSaveAsAndDeleteThroughTheDatabase() throws Exception {
    start();
    add(R.id.add_bitmaptranferview);
    View panel = setup(0).getView();
    Spinner presets = (Spinner) panel.findViewById(R.id.spinner_type_file);
    // At first the spinner lists only the default preset.
    assertEquals(1, presets.getCount());
    // Save with only the default there saves as a new preset, which gets picked.
    bar(panel, R.id.adjust_value_1).setProgress(150);
    panel.findViewById(R.id.btn_save).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("adjustment: 1", presets.getSelectedItem());
    assertEquals("copy value from data: adjustment: 1", ShadowToast.getTextOfLatestToast());
    // A second PresetDatabase on the same context reads what the panel wrote, so the values are
    // checked in storage and not only in the views.
    PresetDatabase data = new PresetDatabase(activity);
    assertEquals(150, data.loadPreset("adjustment: 1").brightness);

    // With "adjustment: 1" now selected, Save overwrites it: the contrast read back is 40.
    bar(panel, R.id.adjust_value_2).setProgress(40);
    panel.findViewById(R.id.btn_save).performClick();
    assertEquals("adjustment: 1 have been saved", ShadowToast.getTextOfLatestToast());
    assertEquals(40, data.loadPreset("adjustment: 1").contrast);

    // Save As adds the next number and selects it: "adjustment: 2".
    panel.findViewById(R.id.btn_save_as).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("adjustment: 2", presets.getSelectedItem());
    assertEquals(Arrays.asList("default: 0", "adjustment: 1", "adjustment: 2"), Arrays.asList(data.listPresetNames()));

    // Picking a preset copies its values into the sliders and labels.
    bar(panel, R.id.adjust_value_1).setProgress(10);
    presets.setSelection(1);
    ShadowLooper.idleMainLooper();
    assertEquals(150, bar(panel, R.id.adjust_value_1).getProgress());
    assertEquals("Adjust Brightness: 150", text(panel, R.id.text_adjust_value_1));

    // Delete removes the selected preset, and the spinner drops from 3 entries to 2.
    panel.findViewById(R.id.btn_delete).performClick();
    assertEquals("adjustment: 1 have been delete", ShadowToast.getTextOfLatestToast());
    assertEquals(Arrays.asList("default: 0", "adjustment: 2"), Arrays.asList(data.listPresetNames()));
    assertEquals(2, presets.getCount());
    // Save as numbers past the names still stored.
    panel.findViewById(R.id.btn_save_as).performClick();
    assertEquals(Arrays.asList("default: 0", "adjustment: 2", "adjustment: 3"), Arrays.asList(data.listPresetNames()));

    // The default stays.
    presets.setSelection(0);
    // The default sits at index 0; Save and Delete refuse it and the three names stay.
    ShadowLooper.idleMainLooper();
    panel.findViewById(R.id.btn_save).performClick();
    assertEquals("Cannot save the default adjustment", ShadowToast.getTextOfLatestToast());
    panel.findViewById(R.id.btn_delete).performClick();
    assertEquals("Cannot delete the default adjustment", ShadowToast.getTextOfLatestToast());
    assertEquals(3, data.listPresetNames().length);
  }

  @Test
  public void everySliderMovesWithItsButtonsAndResetRestoresThem() throws Exception {
    start();
    add(R.id.add_bitmaptranferview);
    View editor = stage.getChildAt(0);
    View panel = setup(0).getView();
    // 27 controls: the mode, adjustments 1 to 19 and seven transform axes; each row is the button
    // suffix, the seek bar id and the label id.
    String[][] controls = new String[27][];
    controls[0] = new String[] {"mode", "mode_adjust", "text_mode_adjust"};
    for (int i = 1; i <= 19; i++) {
      controls[i] = new String[] {"adjust_" + i, "adjust_value_" + i, "text_adjust_value_" + i};
    }
    String[] axes = {"tx", "translationX", "ty", "translationY", "sx", "scaleX", "sy", "scaleY", "rx", "rotationX", "ry", "rotationY", "rz", "rotationZ"};
    for (int i = 0; i < 7; i++) {
      // For i = 0 this gives buttons inc_value_tx and dec_value_tx, bar translationX and label
      // text_translationX.
      controls[20 + i] = new String[] {"value_" + axes[2 * i], axes[2 * i + 1], "text_" + axes[2 * i + 1]};
    }
    for (String[] control : controls) {
      SeekBar seek = bar(panel, id(control[1]));
      int start = seek.getProgress();
      // The step is up unless the bar is at its maximum, then down, so one move is always
      // possible; the opposite button then must bring it back to the start.
      int step = start < seek.getMax() ? 1 : -1;
      press(panel.findViewById(id((step > 0 ? "inc_" : "dec_") + control[0])));
      assertEquals(control[1], start + step, seek.getProgress());
      String label = text(panel, id(control[2]));
      // Most labels end with ": value"; others show an arrow or "Effect ON" instead.
      assertTrue(label, label.endsWith(": " + (start + step)) || label.contains("<-") || label.equals("Effect ON"));
      press(panel.findViewById(id((step > 0 ? "dec_" : "inc_") + control[0])));
      assertEquals(control[1], start, seek.getProgress());
    }
    // Scale 250 gives 2.5, rotationZ 90 gives a rotation of 90 degrees, and adjust_value_8 is the
    // clip top.
    bar(panel, R.id.scaleX).setProgress(250);
    bar(panel, R.id.rotationZ).setProgress(90);
    bar(panel, R.id.adjust_value_8).setProgress(30);
    assertEquals(2.5f, editor.getScaleX(), 0f);
    assertEquals(90f, editor.getRotation(), 0f);
    assertEquals("Clip top: 30", text(panel, R.id.text_adjust_value_8));

    // Reset puts scaleX back to 100 (scale 1) and zeroes the rotation and the clip, both in the
    // bars and on the stage view.
    panel.findViewById(R.id.btnReset).performClick();
    assertEquals(100, bar(panel, R.id.scaleX).getProgress());
    assertEquals("Rotation Z: 0", text(panel, R.id.text_rotationZ));
    assertEquals("Clip top: 0", text(panel, R.id.text_adjust_value_8));
    assertEquals(1f, editor.getScaleX(), 0f);
    assertEquals(0f, editor.getRotation(), 0f);
  }

  @Test
  public void motionListSavesAppliesTimesDeletesAndPlays() throws Exception {
    start();
    add(R.id.add_mediatranferview);
    View editor = stage.getChildAt(0);
    View panel = setup(0).getView();
    View motions = panel.findViewById(R.id.group_list_image);
    // The motion list is hidden until a motion exists.
    assertEquals(View.GONE, motions.getVisibility());
    panel.findViewById(R.id.menu_btn).performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    // add_animator in the panel's menu adds one motion, which shows the list.
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.add_animator));
    ShadowLooper.idleMainLooper();
    assertEquals(View.VISIBLE, motions.getVisibility());
    Gallery list = (Gallery) panel.findViewById(R.id.list_image_view);
    assertEquals(1, list.getCount());

    SeekBar moveX = bar(panel, R.id.translationX);
    // translationX at 100 is saved as the start pose; 500 with adjust_value_19 at 200 is saved as
    // the end pose.
    moveX.setProgress(100);
    motion(list, R.id.image_start_save).performClick();
    assertEquals("adjust start saved", ShadowToast.getTextOfLatestToast());
    moveX.setProgress(500);
    bar(panel, R.id.adjust_value_19).setProgress(200);
    motion(list, R.id.image_end_save).performClick();
    assertEquals("adjust end saved", ShadowToast.getTextOfLatestToast());
    motion(list, R.id.image_start_value).performClick();
    assertEquals(100, moveX.getProgress());
    // adjust_value_19 goes back to 255, the value it had when the start pose was saved.
    assertEquals(255, bar(panel, R.id.adjust_value_19).getProgress());
    // The view's translation is the progress minus the editor's width, so a progress equal to the
    // width leaves the view at rest.
    assertEquals(100 - editor.getWidth(), editor.getTranslationX(), 0f);
    motion(list, R.id.image_end_value).performClick();
    assertEquals("Move X: 500", text(panel, R.id.text_translationX));

    motion(list, R.id.image_set_fade).performClick();
    ImageView fade = (ImageView) motion(list, R.id.image_set_fade);
    // A click on the fade icon toggles the fade; the checked drawable shows it is set.
    assertEquals(R.drawable.icon_checked_set, shadowOf(fade.getDrawable()).getCreatedFromResId());

    // Each duration label opens its seek bar with ± buttons in seconds: main 5 s -> 3 s,
    // effect 5 s -> 2 s, repeat 0 s -> 1 s.
    ViewGroup durations = (ViewGroup) panel.findViewById(R.id.group_duration);
    // Each row holds the label to click, the button to press and how many presses; the value shows
    // as mm:ss both in the duration panel and on the motion row's label.
    int[][] steps = {{R.id.dur_start, R.id.dec_adjust_duration, 2}, {R.id.dur_end, R.id.dec_adjust_duration, 3}, {R.id.dur_repeat, R.id.inc_adjust_duration, 1}};
    String[] shown = {"00:03", "00:02", "00:01"};
    for (int i = 0; i < 3; i++) {
      motion(list, steps[i][0]).performClick();
      for (int n = 0; n < steps[i][2]; n++) {
        press(durations.findViewById(steps[i][1]));
      }
      assertEquals(shown[i], text(durations, R.id.dur_text));
      assertEquals(shown[i], text(motion(list, steps[i][0]), steps[i][0]));
    }
    // The panel hides itself 7.5 s after the last touch.
    ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
    assertEquals(0, durations.getChildCount());

    // Play: the start pose, 3 s held, 2 s of motion to the end pose, the fade out, then stop.
    // A frame comes each time the clock is moved on, so the motion can be seen on its way.
    ShadowChoreographer.setPaused(true);
    panel.findViewById(R.id.play_btn_motion).performClick();
    ImageButton play = (ImageButton) panel.findViewById(R.id.play_btn_motion);
    assertEquals(R.drawable.media_stop_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
    assertEquals(100, moveX.getProgress());
    // After 3 s held, 4.5 s is 1.5 s into the 2 s motion, so the bar sits between 100 and 500; by
    // 9.5 s the motion and the fade are over and the play icon is back.
    frames(4500);
    assertTrue(moveX.getProgress() > 100 && moveX.getProgress() < 500);
    frames(5000);
    assertEquals(500, moveX.getProgress());
    assertEquals(0, bar(panel, R.id.adjust_value_19).getProgress());
    assertEquals(R.drawable.media_play_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
    // Picking the motion in the list plays it alone, over 3 s.
    list.performItemClick(list.getChildAt(0), 0, 0);
    frames(1500);
    assertTrue(moveX.getProgress() > 100 && moveX.getProgress() < 500);

    // Deleting the only motion empties the list and hides the group again.
    motion(list, R.id.delete_item_btn).performClick();
    assertEquals(0, list.getCount());
    assertEquals(View.GONE, motions.getVisibility());
  }

  private static void frames(int ms) {
    // A length that is not a multiple of 100 rounds up: 150 ms runs two steps, 200 ms.
    for (int t = 0; t < ms; t += 100) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
  }

  private static View motion(Gallery list, int id) {
    ShadowLooper.idleMainLooper();
    // The first row is always read; these tests hold one motion at most.
    return list.getChildAt(0).findViewById(id);
  }

  private int id(String name) {
    // getIdentifier returns 0 for a name that is not an id in the package.
    return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
  }
}

/*
 * Robolectric tests of the activity's start screen and of how it comes back after the process
 * ends. The first test builds the activity, drains the main looper so posted fragment work has
 * run, then checks the studio fragment in groupViewContainer, the explore dialog found by the tag
 * "FileSearchFragment" with its four areas, and the eight items of that dialog's popup menu. The
 * second test chains calls to restore, each of which saves a controller's state into a bundle,
 * builds a new activity from it and checks that only the studio and the explore dialog came back,
 * whatever dialog had been open. menu and setupSlides open popups by clicking a button, then fire
 * the latest shadow popup menu's listener directly.
 */
package com.daldavel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.PopupMenu;
import com.camera.show.editor.media.ActionDialog;
import com.camera.show.editor.media.AddViewDialogFragment;
import com.camera.show.editor.media.EffectChooserDialog;
import com.camera.show.editor.media.ImageSlideTransferView;
import com.camera.show.editor.media.ScreenAdapter;
import com.galmenix.files.fragment.ExploreFragment;
import com.galmenix.files.fragment.FileSearchFragment;
import com.galmenix.files.view.ExploreListView;
import com.photo.slide.show.mask.R;
import com.solsavia.apk.explorer.default_.MediaPreviewFragment;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The Robolectric runner supplies the Android framework and its shadows, so activities, fragments
 * and popup menus run inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

  @Test
  public void startShowsTheStudioAndTheExploreDialogWithItsFourAreas() {
    // setup() drives create, start, resume and visible; idling the main looper afterwards runs
    // work the activity posted, such as showing the dialog, before the fragment lookups below.
    SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    ShadowLooper.idleMainLooper();

    Fragment studio = activity.getFragmentManager().findFragmentById(R.id.groupViewContainer);
    assertTrue(studio instanceof AddViewDialogFragment);
    assertNotNull(studio.getView());

    // Other dialogs later take the tag "FileSearchFragment" (the setup dialog, the file picker),
    // so this cast holds only while the explore dialog is the one holding it.
    ExploreFragment explore = (ExploreFragment) activity.getFragmentManager().findFragmentByTag("FileSearchFragment");
    assertTrue(explore.getDialog().isShowing());
    View root = explore.getView();
    // The preview is a child fragment, so it is found through the explore fragment's child
    // manager, not the activity's.
    assertTrue(explore.getChildFragmentManager().findFragmentById(R.id.view_top) instanceof MediaPreviewFragment);
    assertTrue(((ViewGroup) root.findViewById(R.id.view_bottom)).getChildAt(0) instanceof ExploreListView);
    assertEquals(1, ((ViewGroup) root.findViewById(R.id.view_mid)).getChildCount());
    assertEquals(1, ((ViewGroup) root.findViewById(R.id.view_ads)).getChildCount());

    // main_btn is a field of the fragment and is clicked directly; ShadowPopupMenu then holds the
    // popup that the click showed.
    explore.main_btn.performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    int[] items = {R.id.add_1, R.id.add_2, R.id.add_3, R.id.add_4, R.id.add_5, R.id.add_6, R.id.add_7, R.id.add_8};
    // The size is compared first so that an extra item fails as well as a missing one.
    assertEquals(items.length, menu.getMenu().size());
    for (int id : items) {
      assertNotNull(menu.getMenu().findItem(id));
    }
  }

  /** Saves the state as the system does before it ends the process, then starts from it. */
  private static ActivityController<SplashActivity> restore(ActivityController<SplashActivity> from) {
    Bundle state = new Bundle();
    from.saveInstanceState(state);
    // setup(state) hands the bundle to onCreate and onRestoreInstanceState, so the new activity
    // sees only what was saved, as after the process was ended.
    ActivityController<SplashActivity> to = Robolectric.buildActivity(SplashActivity.class).setup(state);
    ShadowLooper.idleMainLooper();
    // The screen is built anew: the studio and the explore dialog with its preview, nothing else.
    List<Fragment> fragments = to.get().getFragmentManager().getFragments();
    // Exactly two fragments, studio first and explore second: a stop-time, effect-chooser or
    // picker dialog open at save time must not be rebuilt.
    assertEquals(2, fragments.size());
    assertTrue(fragments.get(0) instanceof AddViewDialogFragment);
    ExploreFragment explore = (ExploreFragment) fragments.get(1);
    assertTrue(explore.getDialog().isShowing());
    // The preview child fragment must again have a view, which shows child fragments were
    // recreated and attached.
    assertNotNull(explore.getChildFragmentManager().findFragmentById(R.id.view_top).getView());
    // The new controller is returned so that the next step acts on the restored activity.
    return to;
  }

  private static void menu(View button, int item) {
    button.performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    // The listener is called with the item itself, so the popup's views never need to be laid out
    // or touched.
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    // Idling lets the fragment transactions started by the item run before the caller looks for
    // the result.
    ShadowLooper.idleMainLooper();
  }

  /** Adds a slides segment to the studio and opens its setup dialog; returns the segment. */
  private static ImageSlideTransferView setupSlides(SplashActivity activity) {
    // The studio is found by container id, since the tag is held by the explore dialog.
    AddViewDialogFragment studio = (AddViewDialogFragment) activity.getFragmentManager().findFragmentById(R.id.groupViewContainer);
    menu(studio.getView().findViewById(R.id.main_btn), R.id.add_image_slide_view);
    ScreenAdapter strip = (ScreenAdapter) ((Gallery) studio.getView().findViewById(R.id.screen_list_view)).getAdapter();
    // The row view is built fresh through the adapter with a throwaway parent, so the Gallery does
    // not have to lay out children; the row's setup_icon listener opens the segment's setup
    // dialog.
    strip.getView(0, null, new FrameLayout(activity)).findViewById(R.id.setup_icon).performClick();
    ShadowLooper.idleMainLooper();
    // Position 0 assumes the slides segment just added is the first item in the strip.
    return (ImageSlideTransferView) strip.items.get(0).editor;
  }

  @Test
  public void restoreAfterTheProcessEndedStartsAgainWhateverDialogWasOpen() {
    // The first restore starts from a fresh activity with no extra dialog open.
    ActivityController<SplashActivity> controller = restore(Robolectric.buildActivity(SplashActivity.class).setup());

    // The studio opened from the menu, with its stop-time dialog.
    SplashActivity activity = controller.get();
    // add_8 on the explore menu opens the studio as a dialog under the same tag; that dialog's
    // Record button is then clicked.
    menu(((ExploreFragment) activity.getFragmentManager().findFragmentByTag("FileSearchFragment")).main_btn, R.id.add_8);
    ((DialogFragment) activity.getFragmentManager().findFragmentByTag("FileSearchFragment")).getView().findViewById(R.id.btnRecord).performClick();
    ShadowLooper.idleMainLooper();
    // Record must have shown the stop-time dialog before the state is saved, so the restore proves
    // it is not rebuilt.
    assertTrue(activity.getFragmentManager().findFragmentByTag("showTimeStopFragment") instanceof ActionDialog);
    controller = restore(controller);

    // A segment's setup dialog with the effect chooser over it.
    activity = controller.get();
    // The effect chooser is opened by calling the segment view's method directly rather than
    // through a button.
    setupSlides(activity).showEffectChooser(0);
    ShadowLooper.idleMainLooper();
    assertTrue(activity.getFragmentManager().findFragmentByTag("ChooserEffectFragment") instanceof EffectChooserDialog);
    controller = restore(controller);

    // A segment's setup dialog with the file picker over it.
    activity = controller.get();
    setupSlides(activity);
    // The setup dialog now holds the "FileSearchFragment" tag; its groupViewContainer holds the
    // segment's controls, including the menu button.
    View controls = activity.getFragmentManager().findFragmentByTag("FileSearchFragment").getView().findViewById(R.id.groupViewContainer);
    menu(controls.findViewById(R.id.menu_btn), R.id.add_file);
    // After add_file the file picker has taken the tag, replacing the setup dialog under it.
    assertTrue(activity.getFragmentManager().findFragmentByTag("FileSearchFragment") instanceof FileSearchFragment);
    // The last controller is not kept; the checks inside restore are the assertion.
    restore(controller);
  }
}

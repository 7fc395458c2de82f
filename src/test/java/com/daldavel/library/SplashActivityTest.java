package com.daldavel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import com.camera.show.editor.media.AddViewDialogFragment;
import com.galmenix.files.fragment.ExploreFragment;
import com.galmenix.files.view.ExploreListView;
import com.photo.slide.show.mask.R;
import com.solsavia.apk.explorer.default_.MediaPreviewFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

  @Test
  public void startShowsTheStudioAndTheExploreDialogWithItsFourAreas() {
    SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    ShadowLooper.idleMainLooper();

    Fragment studio = activity.getFragmentManager().findFragmentById(R.id.groupViewContainer);
    assertTrue(studio instanceof AddViewDialogFragment);
    assertNotNull(studio.getView());

    ExploreFragment explore = (ExploreFragment) activity.getFragmentManager().findFragmentByTag("FileSearchFragment");
    assertTrue(explore.getDialog().isShowing());
    View root = explore.getView();
    assertTrue(explore.getChildFragmentManager().findFragmentById(R.id.view_top) instanceof MediaPreviewFragment);
    assertTrue(((ViewGroup) root.findViewById(R.id.view_bottom)).getChildAt(0) instanceof ExploreListView);
    assertEquals(1, ((ViewGroup) root.findViewById(R.id.view_mid)).getChildCount());
    assertEquals(1, ((ViewGroup) root.findViewById(R.id.view_ads)).getChildCount());

    explore.main_btn.performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    int[] items = {R.id.add_1, R.id.add_2, R.id.add_3, R.id.add_4, R.id.add_5, R.id.add_6, R.id.add_7, R.id.add_8};
    assertEquals(items.length, menu.getMenu().size());
    for (int id : items) {
      assertNotNull(menu.getMenu().findItem(id));
    }
  }
}
